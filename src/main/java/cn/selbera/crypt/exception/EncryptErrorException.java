/*
 * Unchecked error that wraps any failure while encrypting a response, other than a binding
 * failure.
 */
package cn.selbera.crypt.exception;

/**
 * @Description 加密错误
 */
public class EncryptErrorException extends RuntimeException{


    public EncryptErrorException(String message){
        super(message);
    }
}
