package cn.selbera.crypt.annotation;

import cn.selbera.crypt.constant.AlgorithmConstant;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description 加密注解。可以作用在方法上或类上面。如果作用在类上面，
 * 则该类下所有的方法都将开启加密功能
 * 可以实现的效果：
 * 接口方法返回加密的数据。
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface Encryption {

    /**
     * 加密使用的绑定算法
     */
    String bind() default AlgorithmConstant.AES_ECB;

    /**
     * 返回结果中需要加密的字段名称，为空时加密整个返回结果
     */
    String decryptionStringName() default "";



}
