package com.drametro.mobile.mobius_enterprise.app_lms;

import java.util.regex.Pattern;

/**
 * Tells whether a text holds HTML markup (a tag or an entity), so that it is shown through
 * Html.fromHtml rather than as plain text.
 */
public class DetectHtml {

    private static final Pattern HTML = Pattern.compile(
            "(<\\s*[a-zA-Z][a-zA-Z0-9]*(\\s[^>]*)?/?\\s*>)|(<\\s*/\\s*[a-zA-Z][a-zA-Z0-9]*\\s*>)|(&[a-zA-Z]+;|&#[0-9]+;)");

    public static boolean isHtml(String text) {
        return text != null && HTML.matcher(text).find();
    }
}
