/*
 * Encrypts a JSON string with a key through the AesEcbAlgorithmHttpInputMessage helper and prints
 * each step, then decrypts a separate fixed ciphertext with the same key and prints that.
 */
package cn.selbera.crypt;

import cn.selbera.crypt.secret.implement.AesEcbAlgorithmHttpInputMessage;

public class TestMain {

    public static void main(String[] args) throws Exception{
        String content = "{\"sdenumber\":\"2da243fd-a5a2-43d4-8000-06ae728a5fdf\"}";
        System.out.println("加密前："+content);
        String secretKey = "abcdefgabcdefg12";
        System.out.println("加密密钥和解密密钥："+secretKey);
        String enResult = AesEcbAlgorithmHttpInputMessage.aesEncrypt(content , secretKey);
        System.out.println("加密后："+enResult);
        // Reassigns the identical value, so decryption uses the key the encryption used.
        secretKey = "abcdefgabcdefg12";
        enResult = "yW/7xArMX0N330DGnhkSVlZoHME5s6ICkym651buMNM8ppUKHxqR+7CZ2kkl/5lnu5UHloEZibsrmyDUyHc4kZmbkZJeWn6c5XXzzxgyKRLAGUKaJgxe+s1IrYiUBXMGIEBpvdnNo/2g5GClKs0U8g==";
        String deResult = AesEcbAlgorithmHttpInputMessage.aesDecrypt(enResult , secretKey);
        System.out.println("解密后："+deResult);
    }
}
