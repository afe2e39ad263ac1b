/*
 * Runs the example application in global mode with both required flags on, the request ciphertext
 * field renamed to secret and the response wrapper field set to data. It then checks that the
 * unannotated /plain endpoint is still decrypted and that its answer is encrypted and wrapped.
 */
package cn.selbera.crypt;

import static cn.selbera.crypt.CryptAnnotationTest.BODY;
import static cn.selbera.crypt.CryptAnnotationTest.KEY;
import static cn.selbera.crypt.secret.implement.AesEcbAlgorithmHttpInputMessage.aesDecrypt;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.selbera.crypt.example.ExampleApplication;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(classes = ExampleApplication.class, properties = {"crypt.global-enable=true", "crypt.decryption-required=true",
        "crypt.encryption-required=true", "crypt.encryption-string-name=secret", "crypt.response-filter-encrypt-json-field=data"})
@AutoConfigureMockMvc
class GlobalModeTest {

    @Autowired
    private MockMvc mvc;

    @Test
    void decryptsUnannotatedRequestAndWrapsEncryptedAnswer() throws Exception {
        String answer = mvc.perform(post("/plain").contentType(MediaType.APPLICATION_JSON).content(CryptAnnotationTest.encrypted("secret")))
                .andReturn().getResponse().getContentAsString();
        // The answer is an object whose data value is the encrypted answer as a JSON string
        // literal. Parsing data as a String removes the quotes, leaving Base64 that decrypts to
        // BODY.
        String data = JSON.parseObject(answer).getString("data");
        assertThat(aesDecrypt(JSON.parseObject(data, String.class), KEY)).isEqualTo(BODY);
    }
}
