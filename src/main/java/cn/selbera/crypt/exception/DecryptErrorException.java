/*
 * Unchecked error that wraps a failure of the chosen algorithm to decrypt the request field.
 */
package cn.selbera.crypt.exception;

/**
 * @Description 解密出错
 */
public class DecryptErrorException extends RuntimeException{


    public DecryptErrorException(String message){
        super(message);
    }
}
