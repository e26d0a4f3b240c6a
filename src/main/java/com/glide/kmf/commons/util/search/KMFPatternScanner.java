/*
 * Searches a byte stream, fed in successive buffers, for the first occurrence of any of several
 * patterns, and copies every byte before a match to a consumer while withholding the match itself.
 * Each pattern's matching state lives in fIndices and persists between scan calls, so a match may
 * span buffer boundaries. Trailing bytes that could still begin a match are held back and later
 * written by outputSkippedPartial once they prove not to be part of one. finish flushes them and
 * resets the scanner.
 */
package com.glide.kmf.commons.util.search;

import com.glide.kmf.commons.util.bytes.KMFByteArrayConsumer;
import com.glide.kmf.commons.util.bytes.KMFIdentifierUtil;
import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KMFPatternScanner {

    private static final Logger CLASS_LOG = LoggerFactory.getLogger(KMFPatternScanner.class);
    private final KMFPattern[] fPatterns;
    /**
     * indices[p] is how many leading bytes of pattern p's needle match the most recent input
     * bytes.
     */
    private final int[] fIndices;
    /**
     * The held-back bytes equal the first fLastPartialLength bytes of this needle, so they are
     * rebuilt from it rather than copied from earlier input.
     */
    private KMFPattern fLastPartial;
    private int fLastPartialLength;

    public KMFPatternScanner(KMFPattern... patterns) {
        fPatterns = Objects.requireNonNull(
                patterns,
                "Patterns supplied to the PatternScanner cannot be null");
        Preconditions.checkArgument(patterns.length != 0,
                "Must supply at least one pattern");
        fIndices = new int[fPatterns.length];

        if (CLASS_LOG.isDebugEnabled()) {
            CLASS_LOG.debug(
                    "class={}, method=constructor, patterns={}",
                    getClass().getSimpleName(),
                    Arrays.toString(patterns)
            );
        }
    }

    /**
     * Scans input[offset, offset + length) and stops at the first byte that completes any pattern;
     * consumed is relative to offset, so after a match the caller passes the rest of the buffer
     * back in to keep searching.
     */
    public KMFScanResult scan(
            final byte[] input,
            final int offset,
            final int length,
            final KMFByteArrayConsumer output) {

        if (CLASS_LOG.isDebugEnabled()) {
            CLASS_LOG.debug(
                    "class={}, method=scan, operation=begin, input={}, offset={}, length={}, output={}",
                    getClass().getSimpleName(),
                    KMFIdentifierUtil.generateId(input),
                    offset,
                    length,
                    KMFIdentifierUtil.generateId(output.toString())
            );
        }

        KMFPattern[] patterns = fPatterns;
        int[] indices = fIndices;

        int end = offset + length;

        for (int i = offset; i < end; i++) {
            byte cur = input[i];
            for (int p = 0; p < patterns.length; p++) {
                KMFPattern pattern = patterns[p];
                byte[] needle = pattern.needle();
                int[] failure = pattern.failure();

                int index = indices[p];
                // On a mismatch, fall back through the failure table to the longest shorter prefix
                // that cur can still extend.
                while (index > 0 && needle[index] != cur) {
                    index = failure[index - 1];
                }
                if (needle[index] == cur) {
                    index++;
                    if (index == needle.length) {

                        // Example: needle "abc" with "ab" held from the previous buffer, and this
                        // buffer starting with "c" at offset 0: positionInBuffer is 0,
                        // lengthFromPreviousBuffers is 2, lengthFromThisBuffer is 1, so nothing is
                        // written and consumed is 1.
                        int positionInBuffer = i - offset;

                        int lengthFromPreviousBuffers = Math.max(0, index - 1 - positionInBuffer);
                        int lengthFromThisBuffer = needle.length - lengthFromPreviousBuffers;

                        // Held bytes not covered by the match are written first, in stream order,
                        // then this buffer's bytes up to the match start.
                        outputSkippedPartial(lengthFromPreviousBuffers, output);
                        output(input, offset, positionInBuffer + 1 - lengthFromThisBuffer, output);

                        // All pattern states are reset, so matching restarts from scratch on the
                        // next call.
                        clearMatch();

                        return new KMFScanResult(positionInBuffer + 1, pattern);
                    }
                }
                indices[p] = index;
            }
        }

        // The longest partial match sets how many trailing bytes to withhold; ties go to the
        // earlier pattern, and every shorter partial is a suffix of it.
        KMFPattern partial = patterns[0];
        int partialLength = indices[0];
        for (int i = 1; i < patterns.length; i++) {
            if (indices[i] > partialLength) {
                partial = patterns[i];
                partialLength = indices[i];
            }
        }

        // Example: "ab" held for needle "abc", then buffer "xa": the state falls to 1, so the held
        // "ab" and this buffer's "x" are written and only "a" stays held.
        int lengthFromPreviousBuffers = Math.max(0, partialLength - length);
        int lengthFromThisBuffer = partialLength - lengthFromPreviousBuffers;

        outputSkippedPartial(lengthFromPreviousBuffers, output);
        output(input, offset, length - lengthFromThisBuffer, output);

        fLastPartial = partial;
        fLastPartialLength = partialLength;

        return new KMFScanResult(length, null);
    }

    /**
     * No further input can complete a match, so all held-back bytes are written out, and the
     * scanner is ready for another stream.
     */
    public void finish(KMFByteArrayConsumer output) {

        if (CLASS_LOG.isDebugEnabled()) {
            CLASS_LOG.debug(
                    "class={}, method=finish, operation=begin, output={}",
                    getClass().getSimpleName(),
                    KMFIdentifierUtil.generateId(output.toString())
            );
        }

        outputSkippedPartial(0, output);
        clearMatch();
    }

    private void clearMatch() {
        Arrays.fill(fIndices, 0);
        fLastPartial = null;
        fLastPartialLength = 0;
    }

    private void outputSkippedPartial(final int newLength,
                                      final KMFByteArrayConsumer output) {

        if (CLASS_LOG.isDebugEnabled()) {
            CLASS_LOG.debug(
                    "class={}, method=outputSkippedPartial, operation=begin, newLength={}, output={}",
                    getClass().getSimpleName(),
                    newLength,
                    KMFIdentifierUtil.generateId(output.toString())
            );
        }

        // skipped counts held bytes, from the needle's start, that no longer belong to the current
        // partial or full match; zero also covers a scanner holding nothing.
        int skipped = fLastPartialLength - newLength;
        if (skipped == 0) {
            return;
        }

        if (CLASS_LOG.isDebugEnabled()) {
            CLASS_LOG.debug(
                    "class={}, method=outputSkippedPartial, operation=accept, needle={}, skipped={}",
                    getClass().getSimpleName(),
                    new String(fLastPartial.needle()),
                    skipped
            );
        }

        output.accept(
                fLastPartial.needle(),
                0, skipped);
    }

    private void output(
            final byte[] input,
            final int offset,
            final int length,
            final KMFByteArrayConsumer output) {

        if (CLASS_LOG.isDebugEnabled()) {
            CLASS_LOG.debug(
                    "class={}, method=output, operation=begin, input={}, offset={}, length={}, output={}",
                    getClass().getSimpleName(),
                    KMFIdentifierUtil.generateId(input),
                    offset,
                    length,
                    KMFIdentifierUtil.generateId(output.toString())
            );
        }

        if (length == 0) {
            return;
        }

        output.accept(input, offset, length);
    }
}
