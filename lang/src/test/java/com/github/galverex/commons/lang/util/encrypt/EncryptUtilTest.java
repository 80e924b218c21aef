/*
 * Tests the AES-128 helper both ways in Base64 and hex text. It checks that a wrong password
 * raises MicroserviceException, whose message reaches the console while the password does not. It
 * also checks MD5 signing and verification.
 */
package com.github.galverex.commons.lang.util.encrypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.galverex.commons.lang.exception.MicroserviceException;
import com.github.galverex.commons.lang.util.StringUtil;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * The extension injects CapturedOutput into any test method that declares it, holding what the
 * test wrote to the console.
 */
@ExtendWith(OutputCaptureExtension.class)
class EncryptUtilTest {

    private static final String CONTENT = "订单 order-42";

    @Test
    void aesRoundTripsInBase64AndHex() {
        String base64 = AES128EncryptUtil.encrypt(CONTENT, "p@ss", true);
        String hex = AES128EncryptUtil.encrypt(CONTENT, "p@ss", false);
        // Exactly 32 lowercase hex digits is 16 bytes, one AES block for this short content.
        assertTrue(hex.matches("[0-9a-f]{32}"), hex);
        // both forms carry the same cipher text
        assertArrayEquals(Base64.decodeBase64(base64), StringUtil.hexStringToBytes(hex));
        assertEquals(CONTENT, AES128EncryptUtil.decrypt(base64, "p@ss", true));
        // Uppercasing the input shows that hex decryption ignores letter case.
        assertEquals(CONTENT, AES128EncryptUtil.decrypt(hex.toUpperCase(), "p@ss", false));
    }

    @Test
    void aesDecryptWithWrongPasswordFailsWithoutLoggingIt(CapturedOutput output) {
        String base64 = AES128EncryptUtil.encrypt(CONTENT, "p@ss", true);
        MicroserviceException e = assertThrows(MicroserviceException.class,
                () -> AES128EncryptUtil.decrypt(base64, "Zq9wrong", true));
        assertTrue(output.getOut().contains(e.getMessage()), output.getOut());
        // Only a prefix of the wrong password is searched for, so even a partly logged password
        // fails the test.
        assertFalse(output.getOut().contains("Zq9w"), output.getOut());
    }

    @Test
    void md5SignsAndChecks() {
        String md5 = MD5Util.md5("a", "bc");
        // The expected value is the MD5 digest of "abc", so the two parts are hashed joined in
        // order.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5);
        // Check accepts an uppercase digest.
        assertTrue(MD5Util.check("a", "bc", md5.toUpperCase()));
        assertFalse(MD5Util.check("a", "bd", md5));
    }
}
