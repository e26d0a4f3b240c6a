package com.glide.kmf.commons;

import java.util.Optional;

/**
 * KMF key source which is responsible for retrieving key metadata and key bytes for the given kid
 */
public interface IKMFKeySource
{

  /**
   * Returns the KMF Key based on the given kid
   *
   * @param aKeyId The kid used to look up the key
   * @return KeyData, if there is no key for the given kid, it will return an empty optional
   */
  Optional<KMFKeyWrapper> getKeyById(String aKeyId);
}
