package com.github.galverex.commons.lang.util.encrypt;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>Description: MD5Util</p>
 */
public class MD5Util {

    /**
     * Salts by plain concatenation of content then password and returns the 32-character lowercase
     * hex MD5 digest.
     */
    public static String md5(String content, String password) {
        return DigestUtils.md5Hex(content + password);
    }

    public static boolean check(String content, String password, String md5) {
        String md5Temp = md5(content, password);
        // Case-insensitive, so an uppercase stored digest still matches; a null md5 yields false.
        if (StringUtils.equalsIgnoreCase(md5, md5Temp)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Prints 32, then false, since the check hashes different inputs.
     */
    public static void main(String[] args) {
        String md5 = md5("{s}", "abc");
        System.out.println(md5.length());
        boolean b = check("{sssssssss}", "abcdefg123", md5);
        System.out.println(b);
    }

}
