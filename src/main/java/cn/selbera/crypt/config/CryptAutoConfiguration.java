package cn.selbera.crypt.config;

import cn.selbera.crypt.filter.MyResponseFilter;
import cn.selbera.crypt.handler.ParameterDecryptionAdvice;
import cn.selbera.crypt.handler.ResponseEncryptionAdvice;
import cn.selbera.crypt.secret.implement.AesEcbAlgorithmHttpInputMessage;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * @Description 自动配置：引入jar包的应用无需扫描cn.selbera.crypt即可获得加解密功能
 */
@Configuration
@EnableConfigurationProperties(CryptProperties.class)
@Import({ParameterDecryptionAdvice.class, ResponseEncryptionAdvice.class, MyResponseFilter.class, AesEcbAlgorithmHttpInputMessage.class})
public class CryptAutoConfiguration {
}
