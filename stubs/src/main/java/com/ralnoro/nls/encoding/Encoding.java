/*
 * Stand-in for the platform Encoding: maps the compute server's encoding names to Java charset names.
 */
package com.ralnoro.nls.encoding;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public final class Encoding {

    private Encoding() {
    }

    /** The Java charset name of a server encoding (Java knows most server names as aliases). */
    public static String getJavaEncoding(String serverEncoding) throws UnsupportedEncodingException {
        String name = serverEncoding.trim();
        if (name.equalsIgnoreCase("wlatin1")) {
            return "windows-1252";
        }
        if (Charset.isSupported(name)) {
            return Charset.forName(name).name();
        }
        throw new UnsupportedEncodingException(serverEncoding);
    }
}
