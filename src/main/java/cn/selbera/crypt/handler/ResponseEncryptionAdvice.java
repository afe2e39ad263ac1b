/*
 * Encrypts controller return values before Spring MVC writes them, either the whole value or one
 * named field. Like the decryption advice, it keeps the injected algorithm implementations after
 * rejecting duplicate bindings. supports filters on the global settings or on an Encryption
 * annotation found on the method or its class. beforeBodyWrite then resolves the binding and field
 * name. When global enable is off, it encrypts only if the current thread carries the
 * "request_crypt" marker from ParameterDecryptionAdvice and the method has @Decryption. Binding
 * failures propagate as BindingException and other failures as EncryptErrorException.
 */
package cn.selbera.crypt.handler;

import cn.selbera.crypt.annotation.Decryption;
import cn.selbera.crypt.annotation.Encryption;
import cn.selbera.crypt.config.CryptProperties;
import cn.selbera.crypt.exception.BindingException;
import cn.selbera.crypt.exception.EncryptErrorException;
import cn.selbera.crypt.secret.BaseAlgorithmHttpInputMessage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.Order;
import org.springframework.http.MediaType;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * @Description 返回体参数加密
 * 如果支持返回参数加密功能，则对返回结果进行加密，否则直接跳过。
 * 配置文件中有对应的配置参数
 * 未全局开启时，通过ThreadLocalHandler判断请求是否已经完成解密操作，只有已解密的请求才对结果进行加密
 */
@Order
@ControllerAdvice
public class ResponseEncryptionAdvice implements ResponseBodyAdvice {


    private static final Logger log = LoggerFactory.getLogger(ResponseEncryptionAdvice.class);

    /**
     * Injected after construction, so it is read only in the advice callbacks and never in the
     * constructor.
     */
    @Resource
    private CryptProperties cryptProperties;

    private final List<BaseAlgorithmHttpInputMessage> list = new ArrayList<>();

    /**
     * 将相应的算法实现类集合进行放入
     */
    public ResponseEncryptionAdvice(List<BaseAlgorithmHttpInputMessage> list) throws BindingException {
        // The injected implementations are checked for duplicate bindings before they are kept.
        this.addAll(list);
    }

    /**
     * Uses the same pairwise duplicate check as the decryption advice; a repeated binding throws
     * before anything is added to the list.
     */
    private void addAll(List<BaseAlgorithmHttpInputMessage> list) throws BindingException {
        for (int index = 0 ; index < list.size() ; index ++){
            String temp = list.get(index).getBinding();
            for (int otherIndex = index + 1 ; otherIndex < list.size() ; otherIndex ++){
                String binding = list.get(otherIndex).getBinding();
                if (temp.equals(binding)){
                    throw new BindingException("The algorithm implements binding value is repeat!please check it exists two value of " + binding);
                }
            }
        }
        this.list.addAll(list);
        log.info("加密类完成初始化加载........");
    }

    /**
     * When global enable and encryption-required are both set, every response is handled.
     * Otherwise responseEncryption must be on, and Encryption must be found on the method or,
     * failing that, on its declaring class.
     */
    @Override
    public boolean supports(MethodParameter methodParameter, Class aClass) {
        //全局开启且要求加密时全部加密，否则只有具有加密注解的，才可以执行相应的加密功能
        log.info("进入到需要加密的响应类.....");
        if (cryptProperties.isGlobalEnable() && cryptProperties.isEncryptionRequired()){
            return true;
        }
        if (!cryptProperties.isResponseEncryption()){
            return false;
        }
        Encryption encryption = methodParameter.getMethodAnnotation(Encryption.class);
        if (encryption == null){
            encryption = methodParameter.getContainingClass().getAnnotation(Encryption.class);
        }
        if (encryption != null){
            log.info("需要进行加密操作，但是需要注意入参是否包含加密字段........");
        }else{
            log.info("不需要进行加密操作........");
        }
        return Objects.nonNull(encryption);
    }

    @Override
    public Object beforeBodyWrite(Object o, MethodParameter methodParameter, MediaType mediaType, Class aClass, ServerHttpRequest serverHttpRequest, ServerHttpResponse serverHttpResponse) {
        // A null body has nothing to encrypt and is written as null.
        if (o == null){
            return null;
        }
        log.info("...加密前对象类型:" + o.getClass().getSimpleName());
        // The binding and field name start from properties, with encryptBind taking precedence
        // over bind when it is not blank. Both are replaced by the annotation's values when an
        // annotation is found, so an annotation with an empty decryptionStringName encrypts the
        // whole body even if the properties name a field.
        String bind = StringUtils.isBlank(cryptProperties.getEncryptBind()) ? cryptProperties.getBind() : cryptProperties.getEncryptBind();
        String decryptionStringName = cryptProperties.getDecryptionStringName();
        Class<?> targetClass = methodParameter.getContainingClass();
        Decryption decryption = methodParameter.getMethodAnnotation(Decryption.class);
        Encryption encryption = methodParameter.getMethodAnnotation(Encryption.class);
        if (encryption == null){
            encryption = targetClass.getAnnotation(Encryption.class);
        }
        if (Objects.nonNull(encryption)){
            bind = encryption.bind();
            decryptionStringName = encryption.decryptionStringName();
        }
        try {
            log.info("条件1：" + (Objects.isNull(encryption) && cryptProperties.isGlobalEnable() && Objects.equals(cryptProperties.isEncryptionRequired(), false)));
            log.info("条件2：" + (!cryptProperties.isGlobalEnable() && (!Objects.equals(ThreadLocalHandler.get(),"request_crypt") || Objects.isNull(decryption))));
            // Skips encryption in two cases. The first is: no Encryption annotation, global enable
            // on and encryption not required. The second is: global enable off and either the
            // thread lacks the "request_crypt" marker or the method lacks @Decryption. Example:
            // with global off and a method that has both annotations on a thread marked by
            // decryption, neither case holds and encryption proceeds.
            if ((Objects.isNull(encryption) && cryptProperties.isGlobalEnable() && Objects.equals(cryptProperties.isEncryptionRequired(), false)) || (!cryptProperties.isGlobalEnable() && (!Objects.equals(ThreadLocalHandler.get(),"request_crypt") || Objects.isNull(decryption)))){
                log.info("不满足需要加密的情况");
                return o;
            }
            //找到对应的算法加密
            for (BaseAlgorithmHttpInputMessage message: list) {
                String binding = message.getBinding();
                // Bindings are unique, so at most one implementation handles the body.
                if (bind.equals(binding)){
                    //只加密指定字段的情况
                    if (StringUtils.isNotBlank(decryptionStringName)){
                        // A String result is parsed as a JSON map; when the map holds the field,
                        // only that value is serialised, encrypted and put back. For example,
                        // {"data":{"id":1}} becomes {"data": ciphertext of {"id":1}}, returned as
                        // a JSON string. Otherwise control falls through to the reflective lookup.
                        if (o instanceof String){
                            Map resultMap = JSON.parseObject(o.toString(), Map.class);
                            if (Objects.nonNull(resultMap) && Objects.nonNull(resultMap.get(decryptionStringName))){
                                Object obj = resultMap.get(decryptionStringName);
                                String encrypt = message.encrypt(JSON.toJSONString(obj));
                                resultMap.put(decryptionStringName, encrypt);
                                return JSON.toJSONString(resultMap);
                            }
                        }
                        // Finds the named field reflectively, searching superclasses through
                        // ReflectionUtils, and encrypts the JSON form of its value.
                        Field dataField = ReflectionUtils.findField(o.getClass(), decryptionStringName);
                        dataField.setAccessible(true);
                        Object dataObject = dataField.get(o);
                        String encrypt = message.encrypt(JSON.toJSONString(dataObject));
                        log.info("加密后的字符串信息........" + encrypt);
                        // If the field's type cannot hold a String, such as Integer or a nested
                        // object, the object is converted to a JSONObject and the field is
                        // replaced there, leaving o unchanged. For String, CharSequence or Object
                        // fields, the ciphertext is written into o itself.
                        if (!dataField.getType().isAssignableFrom(String.class)){
                            //字段放不下密文时，返回替换了该字段的JSON对象
                            JSONObject result = (JSONObject) JSON.toJSON(o);
                            result.put(decryptionStringName, encrypt);
                            return result;
                        }
                        dataField.set(o, encrypt);
                        return o;
                    }else{
                        // Without a field name, the whole body is serialised to JSON and the
                        // ciphertext string replaces it.
                        String encrypt = message.encrypt(JSON.toJSONString(o));
                        log.info("加密后的字符串信息........" + encrypt);
                        return encrypt;
                    }
                }
            }
            // Reached only when no implementation has the resolved binding.
            String methodName = Objects.requireNonNull(methodParameter.getMethod()).getName();
            String targetClassName = targetClass.getSimpleName();
            throw new BindingException("Unable to find a binding object of encryption,targetClass is " + targetClassName + ",method is " + methodName);
        }catch (BindingException e){
            throw e;
        }catch (Exception e){
            e.printStackTrace();
            throw new EncryptErrorException("encrypt error for " + targetClass.getSimpleName() + " ,current algorithm is " + bind);
        }
    }
}
