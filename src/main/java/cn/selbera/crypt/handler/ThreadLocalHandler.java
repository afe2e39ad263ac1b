/*
 * Keeps one string per thread, so a marker set while decrypting a request can be read when
 * encrypting its response.
 */
package cn.selbera.crypt.handler;

import org.springframework.stereotype.Component;

@Component
public class ThreadLocalHandler {

    public static ThreadLocal<String> tokenContext=new ThreadLocal<>();

    public static void set(String token){
        tokenContext.set(token);
    }
    public static String get(){
        return tokenContext.get();
    }
}
