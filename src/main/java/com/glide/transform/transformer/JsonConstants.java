package com.glide.transform.transformer;

/**
 * Class of statics common to this package.
 * Note that there are no publicly accessible constructors and that this is a final class.
 */
public final class JsonConstants {
    /**
     * Dollar sign to initiate paths in JSON queries
     */
    public static final char PATH_TOP_CHAR = '$';
    public static final String PATH_TOP_STRING = "$";

    public static final String WILDCARD = "*";
    /**
     * This evaluates to "$.*", which selects every child of the root.
     */
    public static final String PATH_ALL = PATH_TOP_STRING + '.' + WILDCARD;

    /**
     * JSON path separator.
     */
    public static final String PATH_SEPARATOR = ".";
    /**
     * The dot is escaped for String.split, where a bare "." would match any character.
     */
    public static final String PATH_SEPARATOR_REGEX = "\\.";

    /**
     * The full set of the JSON escape characters.
     */
    public static final String STRING_ESCAPE_CHARS = "\"\\/bfnrt";

    /**
     * Object returned from the parser/generator with an open array.
     */
    public static final Character BEGIN_ARRAY = '[';

    /**
     * Object returned from the parser/generator with a close array
     */
    public static final Character END_ARRAY = ']';

    /**
     * private constructor as it is a final class with only statics
     */
    private JsonConstants() {
    }
}
