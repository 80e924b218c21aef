/*
 * Converts between byte arrays and hex strings with Commons Codec, turning a decoding failure into
 * a logged MicroserviceException.
 */
package com.github.galverex.commons.lang.util;

import com.github.galverex.commons.lang.exception.MicroserviceException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringUtil {

    private static final Logger log = LoggerFactory.getLogger(StringUtil.class);

    /**
     * 字节数组转为十六进制字符串，每个字节两位小写字符
     */
    public static String bytes2HexString(byte[] bytes) {
        // For example, bytes {1, 2} give 0102, and an empty array gives an empty string.
        return Hex.encodeHexString(bytes);
    }

    /**
     * 十六进制字符串转为字节数组，大小写均可；奇数长度或非十六进制字符抛出MicroserviceException
     */
    public static byte[] hexStringToBytes(String hexString) {
        try {
            // Fails for input such as abc (odd length) or zz. The whole input string is put into
            // both the log message and the exception.
            return Hex.decodeHex(hexString);
        } catch (DecoderException e) {
            String error = String.format("Convert hex string to bytes failed, hex string is [%s].", hexString);
            log.error(error, e);
            throw new MicroserviceException(error, e);
        }
    }
}
