/*
 * Joins three strings and a boolean into one string, with the boolean written as true or false.
 */
package com.dralanix.uniwebview;

// 依次拼接三个字符串和一个布尔值。
public abstract class BooleanStringBuilder {
    /**
     * A null a throws NullPointerException in the StringBuilder constructor, while a null b or c
     * appends the text null.
     */
    public static String concat(String a, String b, String c, boolean d) {
        return new StringBuilder(a).append(b).append(c).append(d).toString();
    }
}
