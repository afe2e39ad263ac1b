/*
 * Unchecked error raised when decryption is required but the named request field is missing or
 * empty.
 */
package cn.selbera.crypt.exception;

public class ParameterBodyIsNullException extends RuntimeException{

    public ParameterBodyIsNullException(String message){
        super(message);
    }
}
