/*
 * Decrypts JSON request bodies before Spring MVC converts them into @RequestBody arguments. The
 * constructor takes the algorithm implementations and rejects duplicate bindings. supports decides
 * for each parameter whether beforeBodyRead runs. beforeBodyRead takes the binding and field name
 * from the Decryption annotation, or else from CryptProperties, decrypts that field, and returns a
 * new message of the matching implementation's class that carries the plaintext. When it decrypts,
 * it marks the current thread with "request_crypt" through ThreadLocalHandler, and
 * ResponseEncryptionAdvice reads that marker to decide whether to encrypt the reply.
 */
package cn.selbera.crypt.handler;

import cn.selbera.crypt.annotation.Decryption;
import cn.selbera.crypt.config.CryptProperties;
import cn.selbera.crypt.exception.BindingException;
import cn.selbera.crypt.exception.DecryptErrorException;
import cn.selbera.crypt.exception.EncryptionStringNameIsNullException;
import cn.selbera.crypt.exception.ParameterBodyIsNullException;
import cn.selbera.crypt.secret.BaseAlgorithmHttpInputMessage;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonInputMessage;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.servlet.mvc.method.annotation.RequestBodyAdvice;

/**
 * @Description 请求体参数解密 <br/>
 * 在 {@link cn.selbera.crypt.annotation.Decryption} 注解的基础上，如果存在该注解则使用 {@link Decryption#bind()}
 * 否则使用配置参数： {@link CryptProperties#getDecryptBind()}，为空时使用 {@link CryptProperties#getBind()}
 */
@Order(1)
@ControllerAdvice(annotations = Controller.class)
public class ParameterDecryptionAdvice implements RequestBodyAdvice {


    private static final Logger log = LoggerFactory.getLogger(ParameterDecryptionAdvice.class);

    /**
     * Injected after construction, so it is read only in the advice callbacks and never in the
     * constructor or init.
     */
    @Resource
    private CryptProperties cryptProperties;

    /**
     * 保存解密算法的类
     */
    private final List<BaseAlgorithmHttpInputMessage> decryptionList = new ArrayList<>(8);

    /**
     * 将相应的算法实现类集合进行放入
     */
    public ParameterDecryptionAdvice(List<BaseAlgorithmHttpInputMessage> list) throws BindingException {
        // The injected implementations are checked for duplicate bindings before they are kept.
        this.init(list);
    }

    /**
     * Compares every pair of bindings; for [AES, RSA, AES], index 0 against index 2 throws before
     * addAll, so decryptionList is either filled completely or left empty.
     */
    private void init(List<BaseAlgorithmHttpInputMessage> list) throws BindingException {
        for (int index = 0 ; index < list.size() ; index ++){
            String temp = list.get(index).getBinding();
            for (int otherIndex = index + 1 ; otherIndex < list.size() ; otherIndex ++){
                String binding = list.get(otherIndex).getBinding();
                if (temp.equals(binding)){
                    throw new BindingException("The algorithm implements binding value is repeat!please check it exists two value of " + binding);
                }
            }
        }
        decryptionList.addAll(list);
        log.info("解密类完成初始化加载........");
    }

    @Override
    public boolean supports(
            MethodParameter methodParameter,
            Type targetType,
            Class<? extends HttpMessageConverter<?>> converterType) {
        //全局开启且要求解密时全部解密，否则只处理带有解密注解和RequestBody的接口
        if (cryptProperties.isGlobalEnable() && cryptProperties.isDecryptionRequired()){
            return true;
        }
        if(!cryptProperties.isParameterDecryption()){
            return false;
        }
        Decryption decryption = methodParameter.getMethodAnnotation(Decryption.class);
        RequestBody requestBody = methodParameter.getParameterAnnotation(RequestBody.class);
        log.info("是否拥有解密注解:" + decryption + "。是否拥有requestBody：" + requestBody);
        boolean flag = Objects.nonNull(decryption) && Objects.nonNull(requestBody);
        if (flag){
            log.info("需要进行解密操作........");
        }else{
            log.info("不需要进行解密操作........");
        }
        return flag;
    }

    /**
     * Resolves the settings in this order: decryptBind if it is not blank, else bind, plus the
     * field name and required flag from properties. Each of these is then replaced by the
     * Decryption annotation's value when an annotation is present. An annotation with an empty
     * encryptionStringName throws EncryptionStringNameIsNullException before any body is read.
     */
    @Override
    public HttpInputMessage beforeBodyRead(
            HttpInputMessage inputMessage,
            MethodParameter parameter,
            Type targetType,
            Class<? extends HttpMessageConverter<?>> converterType)
            throws RuntimeException, IOException {
        InputStream body = inputMessage.getBody();
        //如果body为空，则直接放行
        if (StringUtils.isBlank(body.toString())){
            return inputMessage;
        }
        //获取更加细化的解密算法
        String bind = StringUtils.isBlank(cryptProperties.getDecryptBind()) ? cryptProperties.getBind() : cryptProperties.getDecryptBind();
        String encryptionStringName = cryptProperties.getEncryptionStringName();
        boolean required = cryptProperties.isDecryptionRequired();
        String simpleName = parameter.getContainingClass().getSimpleName();
        // The class and method names are used only in exception messages; getMethod() returns null
        // for constructor parameters, which requireNonNull turns into an immediate exception.
        String methodName = Objects.requireNonNull(parameter.getMethod()).getName();
        Decryption decryption = parameter.getMethodAnnotation(Decryption.class);
        Class<?> targetClass = parameter.getContainingClass();
        // Falls back to the declaring class's annotation when the method has none.
        if (decryption == null){
            decryption = targetClass.getAnnotation(Decryption.class);
        }
        //如果存在注解的话，那么针对使用注解的方式
        if (Objects.nonNull(decryption)){
            bind = decryption.bind();
            encryptionStringName = decryption.encryptionStringName();
            required = decryption.required();
            if (StringUtils.isEmpty(encryptionStringName)){
                throw new EncryptionStringNameIsNullException("The annotation Decryption‘s encryptionStringName is empty,please check the method annotation,target method is " + simpleName + "." + methodName);
            }
        }
        //开始向下寻找相应的解密算法
        for (BaseAlgorithmHttpInputMessage baseDecryption: decryptionList){
            // Bindings are unique after init, so at most one entry matches, and the body stream is
            // consumed only inside that match.
            if (baseDecryption.getBinding().equals(bind)){
                //获取字符串的参数体。如果参数不存在且不是可选的话，那么抛出异常信息
                String encryptData = IOUtils.toString(body, cryptProperties.getCharset());
                JSONObject jsonObject = JSONObject.parseObject(encryptData);
                String encryptString = jsonObject.getString(encryptionStringName);
                // When the field is missing or empty, required throws; otherwise the already
                // consumed text is wrapped in a new stream, so Jackson still reads the original
                // JSON.
                if (required && StringUtils.isEmpty(encryptString)){
                    throw new ParameterBodyIsNullException("request body is null");
                }else if(!required && StringUtils.isEmpty(encryptString)){
                    //这时候，表示不需要解密，则将已读取的请求体直接放行即可
                    return new MappingJacksonInputMessage(IOUtils.toInputStream(encryptData, cryptProperties.getCharset()), inputMessage.getHeaders());
                }
                //这时候，表示该请求需要进行解密操作
                ThreadLocalHandler.set("request_crypt");
                String decrypt = "";
                try {
                    // Any exception from the algorithm is printed and rethrown as
                    // DecryptErrorException that names the ciphertext and the binding.
                    decrypt = baseDecryption.decrypt(encryptString);
                    log.info("解密完成........");
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new DecryptErrorException("decrypt error for String " + encryptString + " ,current algorithm is " + bind);
                }
                // The plaintext is encoded with the same configured charset that was used to read
                // the body.
                InputStream inputStream = IOUtils.toInputStream(decrypt, cryptProperties.getCharset());
                //创建相应的实例化
                try {
                    // A new instance of the matched implementation's class is created for each
                    // request through its no-argument constructor, so the shared instance in
                    // decryptionList never holds request headers or body. If creating it fails,
                    // the exception is printed and the loop continues, ending at the
                    // BindingException below.
                    BaseAlgorithmHttpInputMessage baseAlgorithmHttpInputMessage = baseDecryption.getClass().newInstance();
                    baseAlgorithmHttpInputMessage.setHeaders(inputMessage.getHeaders());
                    baseAlgorithmHttpInputMessage.setBody(inputStream);
                    return baseAlgorithmHttpInputMessage;
                } catch (Exception e) {
                   e.printStackTrace();
                }
            }
        }
        // Reached when no implementation has the resolved binding.
        throw new BindingException("Unable to find a binding object of decryption,targetClass is " + simpleName + ",method is " + methodName);
    }

    @Override
    public Object afterBodyRead(
            Object body,
            HttpInputMessage inputMessage,
            MethodParameter parameter,
            Type targetType,
            Class<? extends HttpMessageConverter<?>> converterType) {
        // Decryption already happened in beforeBodyRead, so the converted object is returned as
        // is.
        return body;
    }

    @Override
    public Object handleEmptyBody(
            Object body,
            HttpInputMessage inputMessage,
            MethodParameter parameter,
            Type targetType,
            Class<? extends HttpMessageConverter<?>> converterType) {
        // An empty body is passed through unchanged.
        return body;
    }
}
