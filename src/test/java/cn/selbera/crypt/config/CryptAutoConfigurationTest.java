/*
 * Starts a web context with the auto-configuration plus a second AesEcbAlgorithmHttpInputMessage
 * bean. The test expects startup to fail with BindingException as the root cause, since two
 * implementations then claim the same AES_ECB binding.
 */
package cn.selbera.crypt.config;

import static org.assertj.core.api.Assertions.assertThat;

import cn.selbera.crypt.exception.BindingException;
import cn.selbera.crypt.secret.implement.AesEcbAlgorithmHttpInputMessage;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;

class CryptAutoConfigurationTest {

    @Test
    void repeatedBindingIsRefusedAtStart() {
        new WebApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(CryptAutoConfiguration.class))
                .withBean("secondAesEcb", AesEcbAlgorithmHttpInputMessage.class)
                .run(context -> assertThat(context).getFailure().hasRootCauseInstanceOf(BindingException.class));
    }
}
