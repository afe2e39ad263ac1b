package cn.selbera.crypt.annotation;

import cn.selbera.crypt.constant.AlgorithmConstant;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description 解密注解。作用在方法上，该方法的请求体将进行解密。
 * 解密一般是和RequestBody配合使用的。
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface Decryption {

    /**
     * 解密使用的绑定算法
     */
    String bind() default AlgorithmConstant.AES_ECB;

    /**
     * 是否必须解密，为true时请求中缺少加密字段会抛出异常，
     * 为false时缺少加密字段则直接放行
     */
    boolean required() default true;


    /**
     * 在请求参数中，加密字符的字段名称
     */
    String encryptionStringName() default "params";



}
