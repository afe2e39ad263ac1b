/*
 * Unchecked error raised when algorithm bindings repeat or no implementation matches the requested
 * binding.
 */
package cn.selbera.crypt.exception;

public class BindingException extends RuntimeException{


    public BindingException(String message){
        super(message);
    }
}
