/*
 * Holds the string keys that link an algorithm implementation to annotations and configuration;
 * each advice uses the implementation whose getBinding() equals the chosen key, such as the
 * annotations' default AES_ECB.
 */
package cn.selbera.crypt.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 加密算法
 */
public class AlgorithmConstant {

    //默认的算法
    public static final String DEFAULT_ALGORITHM = "RSA";

    public static final String RSA = "RSA";

    public static final String AES = "AES";

    //aes算法，加密模式是ECB的
    public static final String AES_ECB = "AES_ECB";

    //DES算法
    public static final String DES = "DES";

    public static final String BASE64 = "BASE64";

    public static Map<String, Boolean> cacheRequest = new HashMap<>(16);
}
