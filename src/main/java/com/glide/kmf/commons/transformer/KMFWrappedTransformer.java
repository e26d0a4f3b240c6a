package com.glide.kmf.commons.transformer;

import com.glide.kmf.commons.util.bytes.KMFByteArrayConsumer;
import com.glide.kmf.commons.util.bytes.KMFIdentifierUtil;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps two transformers in a nested manner. The outer transformer is started before and finished after the inner one, while the content
 * itself is passed only through the inner transformer, both writing to the same output.
 */
public class KMFWrappedTransformer
    implements IKMFTransformer
{
  private static final Logger CLASS_LOG = LoggerFactory.getLogger(KMFWrappedTransformer.class);

  /**
   * This is the outermost layer
   */
  private final IKMFTransformer fOuter;

  /**
   * The inner layer that processes the content
   */
  private final IKMFTransformer fInner;

  /**
   * Creates a transformer that nests the inner transformer within the outer one.
   *
   * @param aOuter - The outer transformer
   * @param aInner - The inner transformer
   */
  KMFWrappedTransformer(final IKMFTransformer aOuter, final IKMFTransformer aInner)
  {
    fOuter = Objects.requireNonNull(aOuter, "Outer transformer provided to WrappedTransformer cannot be null");
    fInner = Objects.requireNonNull(aInner, "Inner transformer provided to WrappedTransformer cannot be null");
    if (CLASS_LOG.isDebugEnabled())
    {
      CLASS_LOG.debug("class={}, method=constructor, outer={}, inner={}", this.getClass().getSimpleName(), fOuter.getClass().getSimpleName(),
          fInner.getClass().getSimpleName());
    }
  }

  @Override
  public void start(final KMFByteArrayConsumer aOutput)
  {
    if (CLASS_LOG.isDebugEnabled())
    {
      CLASS_LOG.debug("class={}, method=start, operation=begin, output={}", this.getClass().getSimpleName(),
          KMFIdentifierUtil.generateId(aOutput.toString()));
    }
    // The outer starts first, so its opening output precedes anything from the inner, and both
    // write to the same aOutput.
    fOuter.start(aOutput);
    fInner.start(aOutput);
  }

  @Override
  public void content(final byte[] aInput, final int aOffset, final int aLength, final KMFByteArrayConsumer aOutput)
  {
    if (CLASS_LOG.isDebugEnabled())
    {
      CLASS_LOG.debug("class={}, method=content, operation=begin, input={}, offset={}, length={}, output={}", this.getClass().getSimpleName(),
          KMFIdentifierUtil.generateId(aInput), aOffset, aLength, KMFIdentifierUtil.generateId(aOutput.toString()));
    }
    // Content bypasses the outer transformer. The outer contributes only what its start and finish
    // emit.
    fInner.content(aInput, aOffset, aLength, aOutput);
  }

  @Override
  public void finish(final KMFByteArrayConsumer aOutput)
  {
    if (CLASS_LOG.isDebugEnabled())
    {
      CLASS_LOG.debug("class={}, method=finish, operation=begin, output={}", this.getClass().getSimpleName(),
          KMFIdentifierUtil.generateId(aOutput.toString()));
    }
    // The inner finishes first, so the outer's closing output comes after all inner output,
    // mirroring start.
    fInner.finish(aOutput);
    fOuter.finish(aOutput);
  }

  @Override
  public void destroy()
  {
    // Clear the residual keys in the transformers
    fInner.destroy();
    // Inner is cleared before outer. An exception from the inner skips the outer.
    fOuter.destroy();
  }

  @Override
  public String toString()
  {
    return super.toString() + " (" + fOuter + " [" + fInner + "])";
  }
}
