package com.ads.control.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class CryptoUtil {

    /** Base64 text, the config's storage and wire format, to the text it encodes. */
    public static String decryptBase64(String text) {
        // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
