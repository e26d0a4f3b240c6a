package com.glide.collections;

/**
 * Indicates that this class has a proper <code>equals()</code>
 * method and that any instance of this class is added to a
 * Collection that can be accessed via a unique key.
 */
public interface IKeyed<T>
{
  /**
   * Returns the key to the stored object
   *
   * @return The key to the stored object
   */
  public T key();
}
