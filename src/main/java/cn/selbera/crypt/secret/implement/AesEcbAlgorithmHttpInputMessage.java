/*
 * Implements the AES_ECB binding. encrypt and decrypt pass the key from CryptProperties to static
 * helpers, and the key is read again on every call. Encryption turns UTF-8 text into Base64
 * ciphertext and decryption reverses it, so aesDecrypt(aesEncrypt(s, k), k) returns s.
 */
package cn.selbera.crypt.secret.implement;

import cn.selbera.crypt.config.CryptProperties;
import cn.selbera.crypt.constant.AlgorithmConstant;
import cn.selbera.crypt.secret.BaseAlgorithmHttpInputMessage;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.annotation.Resource;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * @Description AES算法，加密模式是ECB的，使用配置参数crypt.secret-key作为密钥
 */
public class AesEcbAlgorithmHttpInputMessage extends BaseAlgorithmHttpInputMessage {

    /**
     * Injected only when the class is created as a Spring bean. On an instance made with new it
     * stays null, and encrypt or decrypt then throws NullPointerException.
     */
    @Resource
    private CryptProperties cryptProperties;

    @Override
    public String getBinding() {
        return AlgorithmConstant.AES_ECB;
    }

    @Override
    public String encrypt(String content) throws Exception {
        return aesEncrypt(content, cryptProperties.getSecretKey());
    }

    @Override
    public String decrypt(String content) throws Exception {
        return aesDecrypt(content, cryptProperties.getSecretKey());
    }

    /**
     * AES/ECB/PKCS5Padding加密，返回Base64字符串
     */
    public static String aesEncrypt(String content, String secretKey) throws Exception {
        byte[] result = cipher(Cipher.ENCRYPT_MODE, secretKey).doFinal(content.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(result);
    }

    /**
     * 解密Base64字符串
     */
    public static String aesDecrypt(String content, String secretKey) throws Exception {
        // Malformed Base64 makes decode throw IllegalArgumentException. A wrong key or altered
        // ciphertext normally fails in doFinal with BadPaddingException.
        byte[] result = cipher(Cipher.DECRYPT_MODE, secretKey).doFinal(Base64.getDecoder().decode(content));
        return new String(result, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String secretKey) throws Exception {
        // A new Cipher is built and initialised on each call, so no Cipher object is shared
        // between calls.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The 16-character test key gives 16 bytes, which is AES-128. Any other length makes init
        // throw InvalidKeyException.
        cipher.init(mode, new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
