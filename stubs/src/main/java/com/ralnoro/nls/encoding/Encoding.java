/*
 * Stand-in for the platform Encoding: maps the compute server's encoding names to Java charset names.
 */
package com.ralnoro.nls.encoding;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public final class Encoding {
    private static final Map<String, String> JAVA_NAMES = new HashMap<String, String>();

    static {
        JAVA_NAMES.put("utf-8", "UTF-8");
        JAVA_NAMES.put("utf8", "UTF-8");
        JAVA_NAMES.put("latin1", "ISO-8859-1");
        JAVA_NAMES.put("latin9", "ISO-8859-15");
        JAVA_NAMES.put("wlatin1", "windows-1252");
        JAVA_NAMES.put("us-ascii", "US-ASCII");
        JAVA_NAMES.put("shift-jis", "Shift_JIS");
        JAVA_NAMES.put("euc-cn", "GB2312");
        JAVA_NAMES.put("euc-kr", "EUC-KR");
    }

    private Encoding() {
    }

    /** The Java charset name of a server encoding; a name Java knows itself passes through. */
    public static String getJavaEncoding(String serverEncoding) throws UnsupportedEncodingException {
        String name = JAVA_NAMES.get(serverEncoding.trim().toLowerCase());
        if (name != null) {
            return name;
        }
        if (Charset.isSupported(serverEncoding.trim())) {
            return Charset.forName(serverEncoding.trim()).name();
        }
        throw new UnsupportedEncodingException(serverEncoding);
    }
}
