/*
 * Provides the endpoints the tests call. Each one returns the parsed request map, so a test can
 * compare the answer with what it sent. The endpoints differ only in their annotations: default
 * decryption with whole-answer encryption, optional decryption, single-field encryption, and an
 * unannotated endpoint that is processed only in global mode.
 */
package cn.selbera.crypt.example;

import cn.selbera.crypt.annotation.Decryption;
import cn.selbera.crypt.annotation.Encryption;

import java.util.Map;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 示例接口，都返回收到的请求体
 */
@RestController
public class ExampleController {

    /**
     * 请求体中params字段解密，返回结果整体加密
     */
    @Decryption
    @Encryption
    @PostMapping("/echo")
    public Map<String, Object> echo(@RequestBody Map<String, Object> body) {
        return body;
    }

    /**
     * 缺少params字段时直接放行
     */
    @Decryption(required = false)
    @Encryption
    @PostMapping("/optional")
    public Map<String, Object> optional(@RequestBody Map<String, Object> body) {
        return body;
    }

    /**
     * 只加密返回结果的data字段
     */
    @Decryption
    @Encryption(decryptionStringName = "data")
    @PostMapping("/field")
    public Result field(@RequestBody Map<String, Object> body) {
        // code stays plain in the answer, while data holds the request map that @Encryption
        // replaces with ciphertext.
        Result result = new Result();
        result.data = body;
        return result;
    }

    /**
     * 没有注解，全局模式下才解密、加密
     */
    @PostMapping("/plain")
    public Map<String, Object> plain(@RequestBody Map<String, Object> body) {
        return body;
    }

    /**
     * data is typed as Object, so it can hold the request map before encryption.
     */
    public static class Result {
        public String code = "0000";
        public Object data;
    }
}
