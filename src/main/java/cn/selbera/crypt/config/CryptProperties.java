/*
 * Holds the settings bound from properties under the crypt prefix, which Spring Boot fills through
 * these setters once CryptAutoConfiguration enables them. The fields form four groups: switches
 * for global mode and for annotation handling, algorithm names that select an implementation by
 * its binding, the field names used to find ciphertext in requests and responses, and the charset
 * and AES key. GlobalModeTest sets several of them with hyphenated names such as
 * crypt.global-enable, which relaxed binding maps onto these camel-case fields.
 */
package cn.selbera.crypt.config;

import cn.selbera.crypt.constant.AlgorithmConstant;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * @Description 加解密配置参数，前缀为crypt
 */
@ConfigurationProperties(prefix = "crypt")
public class CryptProperties {

    /**
     * 是否全局开启
     */
    private boolean globalEnable = false;

    /**
     * 全局开启时，是否所有返回结果都要加密
     */
    private boolean encryptionRequired = false;

    /**
     * 全局开启时，是否所有请求体都要解密
     */
    private boolean decryptionRequired = false;

    /**
     * 是否支持请求体解密（Decryption注解）
     */
    private boolean parameterDecryption = true;

    /**
     * 是否支持返回结果加密（Encryption注解）
     */
    private boolean responseEncryption = true;

    /**
     * 全局加密时，MyResponseFilter将返回体包装在该JSON字段中，为空时不包装
     */
    private String responseFilterEncryptJsonField;

    /**
     * 默认的绑定算法
     */
    private String bind = AlgorithmConstant.AES_ECB;

    /**
     * 解密使用的绑定算法，为空时使用bind
     */
    private String decryptBind;

    /**
     * 加密使用的绑定算法，为空时使用bind
     */
    private String encryptBind;

    /**
     * 在请求参数中，加密字符的字段名称
     */
    private String encryptionStringName = "params";

    /**
     * 返回结果中需要加密的字段名称，为空时加密整个返回结果
     */
    private String decryptionStringName = "";

    /**
     * 请求体的字符集
     */
    private String charset = "UTF-8";

    /**
     * AES密钥
     */
    private String secretKey;

    public boolean isGlobalEnable() {
        return globalEnable;
    }

    public void setGlobalEnable(boolean globalEnable) {
        this.globalEnable = globalEnable;
    }

    public boolean isEncryptionRequired() {
        return encryptionRequired;
    }

    public void setEncryptionRequired(boolean encryptionRequired) {
        this.encryptionRequired = encryptionRequired;
    }

    public boolean isDecryptionRequired() {
        return decryptionRequired;
    }

    public void setDecryptionRequired(boolean decryptionRequired) {
        this.decryptionRequired = decryptionRequired;
    }

    public boolean isParameterDecryption() {
        return parameterDecryption;
    }

    public void setParameterDecryption(boolean parameterDecryption) {
        this.parameterDecryption = parameterDecryption;
    }

    public boolean isResponseEncryption() {
        return responseEncryption;
    }

    public void setResponseEncryption(boolean responseEncryption) {
        this.responseEncryption = responseEncryption;
    }

    public String getResponseFilterEncryptJsonField() {
        return responseFilterEncryptJsonField;
    }

    public void setResponseFilterEncryptJsonField(String responseFilterEncryptJsonField) {
        this.responseFilterEncryptJsonField = responseFilterEncryptJsonField;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    /**
     * Null unless configured, since the field has no initializer.
     */
    public String getDecryptBind() {
        return decryptBind;
    }

    public void setDecryptBind(String decryptBind) {
        this.decryptBind = decryptBind;
    }

    /**
     * Null unless configured, like decryptBind.
     */
    public String getEncryptBind() {
        return encryptBind;
    }

    public void setEncryptBind(String encryptBind) {
        this.encryptBind = encryptBind;
    }

    /**
     * Names the request field that carries ciphertext. GlobalModeTest sets it to secret and sends
     * {"secret":"..."}. The default is params.
     */
    public String getEncryptionStringName() {
        return encryptionStringName;
    }

    public void setEncryptionStringName(String encryptionStringName) {
        this.encryptionStringName = encryptionStringName;
    }

    public String getDecryptionStringName() {
        return decryptionStringName;
    }

    public void setDecryptionStringName(String decryptionStringName) {
        this.decryptionStringName = decryptionStringName;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * Null unless configured. AesEcbAlgorithmHttpInputMessage reads it on every call and uses its
     * UTF-8 bytes as the key, so those bytes must number 16, 24 or 32 for AES.
     */
    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
