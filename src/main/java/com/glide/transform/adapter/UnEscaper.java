package com.glide.transform.adapter;

import com.glide.transform.adapter.exceptions.InvalidEscapeCharacterException;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unescapes characters in strings
 */
class UnEscaper {
    /**
     * Each pair maps the character after a backslash to its replacement. Replacements go through
     * appendReplacement, so the backslash entry holds two backslashes that come out as one.
     */
    private static final String[][] DEFAULT_VALID_ESCAPE_CHARACTERS = {
        {"\\", "\\\\"},
        {"t", "\t"},
        {"r", "\r"},
        {"n", "\n"},

        // For the system line separator
        {"R", System.getProperty("line.separator")},
    };
    private final Map<String, String> fEscapedCharacters;

    private static final Pattern ESCAPED_CHARACTER_PATTERN =
        // Matches anything starting with a backslash.
        // If starting with regular backslash matches and potentially gobbles the first character:
        //      \n
        //      \\
        // Else matches the unicode hex representation
        //      \ uXXXX
        //      \ UXXXX
        //
        Pattern.compile("\\\\(?:[uU]([0-9a-fA-F]{4})|(.))");

    /**
     * Matches an odd run of backslashes at the end of the string, whose last backslash escapes
     * nothing.
     */
    private static final Pattern UNESCAPED_BACKSLASH = Pattern.compile("(?<!\\\\)(?:\\\\\\\\)*\\\\$");

    UnEscaper() {
        this(new String[0][]);
    }

    /**
     * Extra pairs come after the defaults, so a pair with the same key replaces a default. Each
     * pair needs two elements, and its replacement must escape any backslash or dollar sign.
     */
    UnEscaper(String[][] escapedCharacters) {
        // concat the default configs and the extra configs provided by header
        escapedCharacters = concatArrays(DEFAULT_VALID_ESCAPE_CHARACTERS, escapedCharacters);

        // Build a map for fast lookups
        fEscapedCharacters = new HashMap<>(escapedCharacters.length);
        for (String[] characters : escapedCharacters) {
            fEscapedCharacters.put(characters[0], characters[1]);
        }
    }

    private static String[][] concatArrays(String[][] a1, String[][] a2) {
        String[][] product = new String[a1.length + a2.length][];

        System.arraycopy(a1, 0, product, 0, a1.length);
        System.arraycopy(a2, 0, product, a1.length, a2.length);

        return product;
    }

    /**
     * @param string the string to unescape
     * @return returns an string where escape characters have been replaced: "\t" is replaced with tab, "\\"
     * is replaced with \ etc. "\u00A0" is replaced with "Non-breaking space"
     */
    String unescape(String string) throws InvalidEscapeCharacterException {
        // Null gives an empty string, not null.
        if (string == null) {
            return "";
        }

        if (UNESCAPED_BACKSLASH.matcher(string).find()) {
            throw new InvalidEscapeCharacterException("Trailing unescaped backslash at end of string: " + string);
        }

        Matcher matcher = ESCAPED_CHARACTER_PATTERN.matcher(string);
        StringBuffer buffer = new StringBuffer(string.length());

        while (matcher.find()) {
            if (matcher.group(1) != null && !matcher.group(1).isEmpty()) {
                // Four hex digits give one char: 0041 gives "A". Quoting keeps 005C or 0024 from
                // being read as a replacement escape or group reference.
                matcher.appendReplacement(buffer, Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(matcher.group(1), 16)))));
                continue;
            }

            // The dot does not match a line terminator, so a backslash before a newline is copied
            // as written.
            String value = fEscapedCharacters.get(matcher.group(2));

            // Invalid escape sequence:
            if (value == null) {
                // Any unlisted character is rejected, including u or U without four hex digits
                // after it.
                throw new InvalidEscapeCharacterException("You are not allowed to escape: " + matcher.group(2));
            }

            matcher.appendReplacement(buffer, value);
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }
}
