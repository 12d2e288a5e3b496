package com.calrelor.im.droid.presentation.utilities;

/**
 * Base64 for AesUtils' keys, on the platform codec.
 */
public class Base64 {

    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
