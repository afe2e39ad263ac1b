/*
 * Drives the annotated endpoints through MockMvc. Each test builds an AES-encrypted request with
 * the shared KEY and BODY, posts it and checks the answer by decrypting it locally with the same
 * static helpers. Together the tests cover whole-answer encryption, single-field encryption
 * (including an inherited field), logging, optional decryption, byte-exact pass-through and the
 * exception raised on each error path. The nested controller and classes add the endpoints that
 * ExampleController lacks.
 */
package cn.selbera.crypt;

import static cn.selbera.crypt.secret.implement.AesEcbAlgorithmHttpInputMessage.aesDecrypt;
import static cn.selbera.crypt.secret.implement.AesEcbAlgorithmHttpInputMessage.aesEncrypt;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.selbera.crypt.annotation.Decryption;
import cn.selbera.crypt.annotation.Encryption;
import cn.selbera.crypt.constant.AlgorithmConstant;
import cn.selbera.crypt.example.ExampleApplication;
import cn.selbera.crypt.exception.BindingException;
import cn.selbera.crypt.exception.DecryptErrorException;
import cn.selbera.crypt.exception.EncryptionStringNameIsNullException;
import cn.selbera.crypt.exception.ParameterBodyIsNullException;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * ErrorPathController is listed explicitly because ExampleApplication scans only
 * cn.selbera.crypt.example, which does not reach this nested class.
 */
@SpringBootTest(classes = {ExampleApplication.class, CryptAnnotationTest.ErrorPathController.class})
@AutoConfigureMockMvc
class CryptAnnotationTest {

    // Sixteen ASCII characters give a 16-byte AES-128 key. GlobalModeTest reuses it.
    static final String KEY = "abcdefgabcdefg12";

    static final String BODY = "{\"name\":\"bob\"}";

    @Autowired
    private MockMvc mvc;

    // Builds {"<name>":"<Base64 of AES(BODY)>"}. The name varies so a request can match either the
    // default params field or a renamed one such as secret.
    static String encrypted(String name) throws Exception {
        return "{\"" + name + "\":\"" + aesEncrypt(BODY, KEY) + "\"}";
    }

    // Decodes the response as UTF-8 explicitly, whatever charset the response declares, so the
    // non-ASCII checks compare real characters.
    private String send(String path, String body) throws Exception {
        return mvc.perform(post(path).contentType(MediaType.APPLICATION_JSON).content(body))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    @Test
    void decryptsRequestAndEncryptsWholeAnswer() throws Exception {
        String answer = send("/echo", encrypted("params"));
        // The whole answer is a JSON string literal. Parsing it as a String strips the quotes, and
        // decrypting the result must give back BODY exactly.
        assertThat(aesDecrypt(JSON.parseObject(answer, String.class), KEY)).isEqualTo(BODY);
    }

    @Test
    void encryptsOnlyNamedField() throws Exception {
        // Only data is replaced by ciphertext, while the code field of the example Result stays
        // plain "0000".
        Map<?, ?> answer = JSON.parseObject(send("/field", encrypted("params")), Map.class);
        assertThat(answer.get("code")).isEqualTo("0000");
        assertThat(aesDecrypt((String) answer.get("data"), KEY)).isEqualTo(BODY);
    }

    @Test
    void encryptsInheritedFieldOfAnotherType() throws Exception {
        // Here data is declared on the superclass Result and typed as a Map. The answer must still
        // carry it as an encrypted String, so the field lookup has to search superclasses and must
        // not depend on the declared type.
        Map<?, ?> answer = JSON.parseObject(send("/inherited", encrypted("params")), Map.class);
        assertThat(aesDecrypt((String) answer.get("data"), KEY)).isEqualTo(BODY);
    }

    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void plaintextIsNotLogged(CapturedOutput output) throws Exception {
        send("/echo", encrypted("params"));
        // Output is captured for the whole request, and the decrypted body must not appear in any
        // log line.
        assertThat(output.getAll()).doesNotContain(BODY);
    }

    @Test
    void optionalDecryptionPassesPlainBody() throws Exception {
        // With required = false, a body without params passes through, and the answer must come
        // back plain despite @Encryption.
        assertThat(send("/optional", BODY)).isEqualTo(BODY);
    }

    @Test
    void plainRequestAfterEncryptedOneOnSameThreadIsAnsweredPlain() throws Exception {
        // MockMvc runs both requests on the test thread. Whatever marked the first request as
        // decrypted must not carry over, because the second, plain request has to be answered in
        // plain text.
        assertThat(aesDecrypt(JSON.parseObject(send("/optional", encrypted("params")), String.class), KEY)).isEqualTo(BODY);
        assertThat(send("/optional", BODY)).isEqualTo(BODY);
    }

    @Test
    void nonAsciiTextPassesFilterUnchanged() throws Exception {
        // Chinese characters and an accented letter must survive the response filter unchanged.
        String body = "{\"name\":\"中文é\"}";
        assertThat(send("/plain", body)).isEqualTo(body);
        // 0xFF and 0xE9 do not form valid UTF-8, so the filter must copy the raw bytes rather than
        // re-encode them as text.
        assertThat(mvc.perform(get("/bytes")).andReturn().getResponse().getContentAsByteArray()).containsExactly(0xFF, 0xE9);
    }

    @Test
    void errorPathsThrowTheirOwnExceptions() {
        // MockMvc rethrows an unhandled handler exception wrapped in a servlet exception, hence
        // hasCauseInstanceOf. A plain body to /echo has no params field.
        assertThatThrownBy(() -> send("/echo", BODY)).hasCauseInstanceOf(ParameterBodyIsNullException.class);
        assertThatThrownBy(() -> send("/emptyName", encrypted("params"))).hasCauseInstanceOf(EncryptionStringNameIsNullException.class);
        // The params value is Base64 that decryption under KEY rejects.
        assertThatThrownBy(() -> send("/echo", "{\"params\":\"bm90IGEgY2lwaGVydGV4dA==\"}")).hasCauseInstanceOf(DecryptErrorException.class);
        // Only the AES_ECB implementation is imported as a bean, so an RSA binding fails on the
        // request side and, on the next line, on the answer side.
        assertThatThrownBy(() -> send("/unbound", encrypted("params"))).hasCauseInstanceOf(BindingException.class);
        assertThatThrownBy(() -> send("/unboundAnswer", encrypted("params"))).hasCauseInstanceOf(BindingException.class);
    }

    @RestController
    static class ErrorPathController {

        /**
         * An empty field name must be rejected rather than used to look up a field.
         */
        @Decryption(encryptionStringName = "")
        @PostMapping("/emptyName")
        public Map<String, Object> emptyName(@RequestBody Map<String, Object> body) {
            return body;
        }

        @Decryption(bind = AlgorithmConstant.RSA)
        @PostMapping("/unbound")
        public Map<String, Object> unbound(@RequestBody Map<String, Object> body) {
            return body;
        }

        @Decryption
        @Encryption(bind = AlgorithmConstant.RSA)
        @PostMapping("/unboundAnswer")
        public Map<String, Object> unboundAnswer(@RequestBody Map<String, Object> body) {
            return body;
        }

        /**
         * Returns Page, whose data field is inherited, to test field lookup across a class
         * hierarchy.
         */
        @Decryption
        @Encryption(decryptionStringName = "data")
        @PostMapping("/inherited")
        public Page inherited(@RequestBody Map<String, Object> body) {
            Page page = new Page();
            page.data = body;
            return page;
        }

        /**
         * Raw bytes with no crypt annotation, used to check that the filter leaves binary bodies
         * untouched.
         */
        @GetMapping("/bytes")
        public byte[] bytes() {
            return new byte[] {(byte) 0xFF, (byte) 0xE9};
        }
    }

    // Declares data as a Map, unlike ExampleController.Result, where it is an Object.
    static class Result {
        public Map<String, Object> data;
    }

    // Adds a field of its own so that data is inherited rather than declared on the returned
    // class.
    static class Page extends Result {
        public int page = 1;
    }
}
