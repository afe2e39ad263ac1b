/*
 * Defines what an algorithm implementation must provide: a binding name plus string encrypt and
 * decrypt. The same object also serves as an HttpInputMessage whose headers and body are plain
 * settable fields. getHeaders and getBody return whatever was last set, which is null until a
 * setter runs.
 */
package cn.selbera.crypt.secret;

import java.io.InputStream;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;

/**
 * @Description 加解密算法的基类。子类通过 {@link #getBinding()} 绑定算法名称，
 * 同时作为解密后的请求体继续向下传递，因此子类需要保留公共的无参构造方法
 */
public abstract class BaseAlgorithmHttpInputMessage implements HttpInputMessage {

    private HttpHeaders headers;

    private InputStream body;

    /**
     * 绑定的算法名称，见 {@link cn.selbera.crypt.constant.AlgorithmConstant}
     */
    public abstract String getBinding();

    /**
     * Both methods may throw any checked exception, so each caller must handle a bare Exception.
     */
    public abstract String encrypt(String content) throws Exception;

    public abstract String decrypt(String content) throws Exception;

    @Override
    public HttpHeaders getHeaders() {
        return headers;
    }

    public void setHeaders(HttpHeaders headers) {
        this.headers = headers;
    }

    @Override
    public InputStream getBody() {
        return body;
    }

    public void setBody(InputStream body) {
        this.body = body;
    }
}
