/*
 * Checks that AesUtils gives back the same bytes after encrypt then decrypt under a Base64 key,
 * and checks getMd5 against a fixed lowercase hex digest for "abc".
 */
package com.calrelor.im.droid.presentation.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** AES with the key's first 16 bytes as IV, and the MD5 names of cached files. */
@RunWith(RobolectricTestRunner.class)
public class AesUtilsTest {

    @Test
    public void decryptGivesBackWhatEncryptSealed() throws Exception {
        // The 16 ASCII bytes make an AES-128 key, and NO_WRAP keeps line breaks out of the Base64
        // text.
        String key = android.util.Base64.encodeToString("0123456789abcdef".getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
        // Seven bytes, so the padding fills them up to exactly one 16-byte block.
        byte[] text = "tab bar".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = AesUtils.encrypt(key, text);
        assertEquals(16, sealed.length); // one padded block
        assertArrayEquals(text, AesUtils.decrypt(key, sealed));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AesUtils.getMd5("abc"));
    }
}
