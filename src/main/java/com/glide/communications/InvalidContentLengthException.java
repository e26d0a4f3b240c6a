package com.glide.communications;

/**
 * Thrown when a Content-Length header does not match the actual length of the body
 */
public class InvalidContentLengthException extends RuntimeException
{
    private static final long serialVersionUID = 1L;
    /**
     * -1 means no size, but the only constructor always overwrites it.
     */
    private long fActualSize = -1;

    /**
     * Unchecked, so methods that throw it need not declare it.
     */
    public InvalidContentLengthException(long actualSize)
    {
        super("Incorrect Content-Length field: Acutal Content-Length: " + actualSize);
        fActualSize = actualSize;
    }

    /**
     * @return the actualSize
     */
    public long getActualSize()
    {
        return fActualSize;
    }
}
