/*
 * Joins four strings in order into one string.
 */
package com.dralanix.uniwebview;

// 依次拼接四个字符串。
public abstract class UrlStringBuilder {
    /**
     * A null a throws NullPointerException; a null b, c or d appends the text null.
     */
    public static String concat(String a, String b, String c, String d) {
        return new StringBuilder(a).append(b).append(c).append(d).toString();
    }
}
