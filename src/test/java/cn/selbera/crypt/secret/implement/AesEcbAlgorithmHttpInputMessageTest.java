/*
 * Checks the static AES helpers against fixed ciphertext and with a round trip of non-ASCII text.
 */
package cn.selbera.crypt.secret.implement;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class AesEcbAlgorithmHttpInputMessageTest {

    private static final String KEY = "abcdefgabcdefg12";

    @Test
    void decryptsTestMainCiphertextAndRoundTrips() throws Exception {
        String once = AesEcbAlgorithmHttpInputMessage.aesDecrypt("yW/7xArMX0N330DGnhkSVlZoHME5s6ICkym651buMNM8ppUKHxqR+7CZ2kkl/5lnu5UHloEZibsrmyDUyHc4kZmbkZJeWn6c5XXzzxgyKRLAGUKaJgxe+s1IrYiUBXMGIEBpvdnNo/2g5GClKs0U8g==", KEY);
        // The first decryption yields a quoted JSON string. substring(1, length - 1) strips the
        // two quotes, and the Base64 inside is decrypted again, matching two layers of encryption.
        String twice = AesEcbAlgorithmHttpInputMessage.aesDecrypt(once.substring(1, once.length() - 1), KEY);
        assertThat(twice).isEqualTo("{\"error_code\":\"0000\",\"success_count\":\"\",\"error_content\":\"\",\"exception_info\":\"\"}");

        String content = "{\"sdenumber\":\"中文\"}";
        // A round trip with Chinese text shows that both directions use UTF-8.
        assertThat(AesEcbAlgorithmHttpInputMessage.aesDecrypt(AesEcbAlgorithmHttpInputMessage.aesEncrypt(content, KEY), KEY)).isEqualTo(content);
    }
}
