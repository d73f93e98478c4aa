/*
 * Per-request encryption context: each instance captures a millisecond timestamp and a
 * 16-character random string when constructed and derives both its request headers and its AES key
 * and vector from that pair. The static flag encrypt gates everything: while false, the header map
 * is empty and encrypt and decrypt return their input unchanged. The instance methods delegate to
 * the static ones with the captured pair, so headers and payload built from one instance share the
 * same values.
 */
package com.pelnelix.ventures.tools.encrypt;

import java.util.HashMap;
import java.util.Map;

public class TMEncryptBean {
    /**
     * Global switch shared by all instances; it is read on every call, not at construction.
     */
    public static boolean encrypt = false;
    private static final int randomStringLength = 16;
    private String tmTimestamp;
    private String randomString;

    public TMEncryptBean() {
        this.tmTimestamp = String.valueOf(System.currentTimeMillis());
        this.randomString = Encrypt.getRandomString(randomStringLength);
    }

    /**
     * 构建加密header
     */
    public Map<String, String> getEncryptHeader() {
        Map<String, String> encryptMap = new HashMap<>();
        if (encrypt) {
            encryptMap.put("tmencrypt", String.valueOf(1));
            encryptMap.put("tmtimestamp", tmTimestamp);
            encryptMap.put("tmrandomnum", randomString);
            // The key header is MD5(Base64(MD5(timestamp) + random) + random), so the receiving
            // side can check it against the other two headers.
            encryptMap.put("tmencryptkey", getEncryptKey());
        }
        return encryptMap;

    }

    /**
     * 根据时间戳与随机数，获取encryptKey字段值
     * {@link #tmTimestamp}
     * {@link #randomString}
     */
    private String getEncryptKey() {
        return Encrypt.MD5(Encrypt.encryptBASE64(Encrypt.MD5(tmTimestamp) + randomString) + randomString);
    }

    public String encrypt(String sourceData) {
        return encrypt(sourceData, tmTimestamp, randomString);
    }

    public String decrypt(String sourceData) {
        return decrypt(sourceData, tmTimestamp, randomString);
    }


    /**
     * @param sourceData   数据源
     * @param tmTimestamp  TM自定义的时间戳
     * @param tmTRandomNum TM自定义的随机数（位数为16）
     */
    public static String encrypt(String sourceData, String tmTimestamp, String tmTRandomNum) {
        if (!encrypt) {
            return sourceData;
        }
        // Key is the first 16 characters of MD5(Base64(timestamp) + MD5(random)); the vector swaps
        // the roles of the two inputs, giving a 16-character key and vector.
        String key = Encrypt.MD5(Encrypt.encryptBASE64(tmTimestamp) + Encrypt.MD5(tmTRandomNum)).substring(0, 16);
        String vector = Encrypt.MD5(Encrypt.encryptBASE64(tmTRandomNum) + Encrypt.MD5(tmTimestamp)).substring(0, 16);

        return Encrypt.AESEncrypt(sourceData, key, vector);
    }

    /**
     * @param sourceData   数据源
     * @param tmTimestamp  TM自定义的时间戳
     * @param tmTRandomNum TM自定义的随机数（位数为16）
     */
    public static String decrypt(String sourceData, String tmTimestamp, String tmTRandomNum) {
        if (!encrypt) {
            return sourceData;
        }
        // Here the key comes from the timestamp alone, via its Base64 and MD5 forms, and the
        // vector is the first 16 characters of MD5 of the random value.
        String key = Encrypt.MD5(Encrypt.encryptBASE64(tmTimestamp) + Encrypt.MD5(tmTimestamp)).substring(0, 16);
        String vector = Encrypt.MD5(tmTRandomNum).substring(0, 16);
        return Encrypt.AESDecrypt(sourceData, key, vector);

    }

}
