/*
 * Holds one non-empty byte needle with its Knuth-Morris-Pratt failure table, built once in the
 * constructor so the scanner in this package can match the needle one byte at a time across
 * separate buffers. Equality and hashing depend only on the needle's contents.
 */
package com.glide.kmf.commons.util.search;

import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KMFPattern {

    private static final Logger CLASS_LOG = LoggerFactory.getLogger(KMFPattern.class);
    private final byte[] fNeedle;
    /**
     * failure[i] is the length of the longest proper prefix of the needle that is also a suffix of
     * needle[0..i].
     */
    private final int[] fFailure;

    public KMFPattern(final byte[] needle) {
        fNeedle = Objects.requireNonNull(
                needle,
                "The byte pattern (or needle) passed to the KmfPattern cannot be null");
        Preconditions.checkArgument(fNeedle.length != 0,
                "Empty byte pattern passed to KmfPattern");
        // The table is derived from the array as given, so it stays consistent only while the
        // needle's bytes are left unchanged.
        fFailure = computeFailure(fNeedle);

        if (CLASS_LOG.isDebugEnabled()) {
            CLASS_LOG.debug(
                    "class={}, method=constructor, needle={}, fFailure={}",
                    getClass().getSimpleName(),
                    new String(needle),
                    Arrays.toString(fFailure)
            );
        }
    }

    public byte[] needle() {
        return fNeedle;
    }

    int[] failure() {
        return fFailure;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof KMFPattern))
            return false;

        KMFPattern other = (KMFPattern) obj;
        return Arrays.equals(needle(), other.needle());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fNeedle);
    }

    private int[] computeFailure(final byte[] pattern) {
        int[] failure = new int[pattern.length];

        // j is the length of the prefix matched so far; for the needle "abab" the loop yields [0,
        // 0, 1, 2].
        int j = 0;
        for (int i = 1; i < pattern.length; i++) {
            while (j > 0 && pattern[j] != pattern[i]) {
                j = failure[j - 1];
            }
            if (pattern[j] == pattern[i]) {
                j++;
            }
            failure[i] = j;
        }

        return failure;
    }
}
