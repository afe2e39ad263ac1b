/*
 * Unchecked error raised when a Decryption annotation found on the handler names an empty request
 * field to decrypt.
 */
package cn.selbera.crypt.exception;

/**
 * @Description 当`Decryption`注解的encryptionStringName为空时抛出此异常
 */
public class EncryptionStringNameIsNullException extends RuntimeException{

    public EncryptionStringNameIsNullException(String message){
        super(message);
    }

}
