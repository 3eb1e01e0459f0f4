package com.lorvitec.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text decoding.
 */
public class Base64 {

    /**
     * Decodes Base64 text into the UTF-8 string it encodes.
     */
    public static String decode( String encoded ) {
        return new String( java.util.Base64.getMimeDecoder().decode( encoded.trim() ), StandardCharsets.UTF_8 );
    }
}
