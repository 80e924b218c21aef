/*
 * Encrypts and decrypts UTF-8 strings with a 128-bit AES key derived from a password, writing or
 * reading the ciphertext as Base64 or hex text. Both encrypt and decrypt call generateSecretKey
 * with the password, so a round trip depends on the same password yielding the same key. Checked
 * JCE failures are logged and rethrown as MicroserviceException.
 */
package com.github.galverex.commons.lang.util.encrypt;

import com.github.galverex.commons.lang.exception.MicroserviceException;
import com.github.galverex.commons.lang.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.validation.constraints.NotNull;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Description: AES加解密工具类
 * </p>
 */
public class AES128EncryptUtil {

    private static final Logger logger = LoggerFactory.getLogger(AES128EncryptUtil.class);

    /**
     * 生成SecretKey
     *
     * @param password AES加密所使用的密码
     * @return SecretKeySpec
     */
    public static SecretKeySpec generateSecretKey(@NotNull String password) {
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            // The generator is seeded with the password bytes instead of fresh entropy, and
            // KeyGenerator draws the key bits from it.
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            // 随机种子使用byte数组
            random.setSeed(password.getBytes(Charset.forName("utf-8")));
            // 128 fixes the key length at 16 bytes; passing the seeded generator here makes it the
            // source of the key bytes.
            kgen.init(128, random);
            SecretKey secretKey = kgen.generateKey();
            byte[] enCodeFormat = secretKey.getEncoded();
            // Rewraps the raw key bytes as an AES key spec that Cipher.init accepts.
            return new SecretKeySpec(enCodeFormat, "AES");
        } catch (NoSuchAlgorithmException e) {
            String error = "GenerateSecretKey failed.";
            //log error
            logger.error(error, e);
            // convert normal exception to microservice Exception
            throw new MicroserviceException(error, e);
        }
    }

    /**
     * 加密
     *
     * @param content   需要加密的内容
     * @param password  加密密码
     * @param isUseBase64 是否使用BASE64编码结果，否则使用十六进制
     * @return String 加密后的字符串
     */
    public static String encrypt(@NotNull String content, @NotNull String password, boolean isUseBase64) {
        try {
            SecretKeySpec key = generateSecretKey(password);
            // Only the algorithm name is given, so mode and padding are the provider's defaults
            // for AES; decrypt uses the same string so both sides match.
            Cipher cipher = Cipher.getInstance("AES");// 创建密码器
            byte[] byteContent = content.getBytes("utf-8");
            cipher.init(Cipher.ENCRYPT_MODE, key);// 初始化
            byte[] result = cipher.doFinal(byteContent);
            if (isUseBase64) {
                // Unchunked Base64 from commons-codec, suitable as a single-line string.
                return new Base64().encodeToString(result);
            } else {
                return StringUtil.bytes2HexString(result);
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException | InvalidKeyException
                | IllegalBlockSizeException | BadPaddingException e) {
            String error = String.format("Encrypt failed, content is [%s].", content);
            //log error
            logger.error(error, e);
            // convert normal exception to microservice Exception
            throw new MicroserviceException(error, e);
        }
    }

    /**
     * 解密
     *
     * @param content 待解密内容
     * @param password  解密密钥
     * @param isUseBase64 待解密内容是否为BASE64编码，否则为十六进制
     * @return String 解密后的String
     */
    public static String decrypt(@NotNull String content, @NotNull String password, boolean isUseBase64) {
        // Decoding runs outside the try block, so anything it throws escapes without being logged
        // or wrapped.
        byte[] byteContent = null;
        if (isUseBase64) {
            byteContent = new Base64().decode(content);
        } else {
            byteContent = StringUtil.hexStringToBytes(content);
        }
        try {
            SecretKeySpec key = generateSecretKey(password);
            Cipher cipher = Cipher.getInstance("AES");// 创建密码器
            cipher.init(Cipher.DECRYPT_MODE, key);// 初始化
            // Failures here, such as from a mismatched password, are among the checked exceptions
            // caught below.
            byte[] result = cipher.doFinal(byteContent);
            // Decodes as UTF-8 to mirror the encoding applied to the plaintext in encrypt.
            return new String(result, Charset.forName("utf-8"));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException
                | BadPaddingException e) {
            String error = String.format("Decrypt failed, content is [%s].", content);
            //log error
            logger.error(error, e);
            // convert normal exception to microservice Exception
            throw new MicroserviceException(error, e);
        }
    }

}
