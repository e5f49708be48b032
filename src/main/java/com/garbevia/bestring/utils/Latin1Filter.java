package com.garbevia.bestring.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * An [[InputFilter]] that removes all characters above U+00FF.
 * This filter guarantees that an [[EditText]] only contains Latin-1
 * characters.  This filter will modify text that is pasted into the
 * view so that it only contains Latin-1 characters.
 */
public class Latin1Filter implements InputFilter {
    /**
     * Filter the given `source` character sequence, removing any
     * characters with an ordinal value greater than 255. If the
     * input string contains only Latin-1 characters, this method
     * returns null to indicate no modifications should occur.
     *
     * @param source : the original text that has just been
     *               inserted into the view.
     * @param start  : the location of the first character in
     *               `source` that was inserted.
     * @param end    : the location of the first character in
     *               `source` *after* the characters which
     *               were inserted.
     * @param dest   : the current text in the view.
     * @param dstart : the location of the first character in
     *               `dest` that will be overwritten or replaced
     *               by the new text.
     * @param dend   : the location of the first character in
     *               `dest` after the replaced text.
     * @return either null if no modifications need to be made,
     * or a modified String instance that only
     * contains Latin-1 characters.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        StringBuilder buf = new StringBuilder();
        // Steps by code point so a surrogate pair is kept or dropped as a unit; any supplementary
        // character is above 0xFF and is dropped.
        for (int j = start; j < end; ) {
            final int codePoint = Character.codePointAt(source, j);
            final int count = Character.charCount(codePoint);
            if (codePoint <= 0xFF) {
                buf.append(source, j, j + count);
            }
            j += count;
        }
        // Unchanged length means nothing was removed; returning null tells the framework to accept
        // the original input with its spans.
        return buf.length() == (end - start) ? null : buf.toString();
    }

    /**
     * Test whether or not an input string contains any non-Latin-1 characters.
     * This function iterates over the string, checking each character to see
     * if it has an ordinal value greater than 0xFF.
     *
     * @param str a string to be tested
     * @return true if `str` contains a character with an ordinal value
     * that is greater than 0xFF.
     */
    public static boolean containsNonLatin1(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }

        final int len = str.length();
        // Surrogate pairs are read as one code point, so they count as non-Latin-1.
        for (int j = 0; j < len; ) {
            final int codePoint = Character.codePointAt(str, j);
            final int count = Character.charCount(codePoint);
            if (codePoint > 0xFF) {
                return true;
            }
            j += count;
        }
        return false;
    }

    /**
     * Create a copy of the given string that only contains Latin-1
     * characters.  This function does exactly what the [[filter]]
     * method in this class does, except that it does not require
     * a [[Spanned]] object.
     *
     * @param str a string to copy.
     * @return a string consisting of all the characters in `str`
     * that have an ordinal value less than 0x100.
     */
    public static String removeNonLatin1(String str) {
        // Null and empty input are returned as given.
        if (str == null || str.isEmpty()) {
            return str;
        }

        final StringBuilder buf = new StringBuilder();
        final int len = str.length();
        for (int j = 0; j < len; ) {
            final int codePoint = Character.codePointAt(str, j);
            final int count = Character.charCount(codePoint);
            if (codePoint <= 0xFF) {
                buf.append(str, j, j + count);
            }
            j += count;
        }
        return buf.toString();
    }
}
