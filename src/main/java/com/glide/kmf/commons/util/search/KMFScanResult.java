/*
 * Immutable outcome of one scan call: how many bytes of the scanned range were consumed and which
 * pattern matched, if any.
 */
package com.glide.kmf.commons.util.search;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KMFScanResult {

    private static final Logger CLASS_LOG = LoggerFactory.getLogger(KMFScanResult.class);
    private final int fConsumed;
    private final KMFPattern fPattern;

    /**
     * A null pattern means the range was consumed to its end without a match.
     */
    KMFScanResult(int consumed, KMFPattern pattern) {
        fConsumed = consumed;
        fPattern = pattern;

        if (CLASS_LOG.isDebugEnabled()) {
            CLASS_LOG.debug(
                    "class={}, method=constructor, consumed={}, pattern={}",
                    getClass().getSimpleName(),
                    consumed,
                    pattern().isPresent() ? String.valueOf(pattern().get()) : ""
            );
        }
    }

    /**
     * Counted from the scan's offset; on a match it includes the matched bytes.
     */
    public int consumed() {
        return fConsumed;
    }

    public Optional<KMFPattern> pattern() {
        return Optional.ofNullable(fPattern);
    }
}
