package com.glide.kmf.commons;

import com.glide.util.StringUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Contains metadata information for the KMF key. The metadata is needed for creating the Destroyable Private, Destroyable Public and Crypto key in the client that needs all the attributes of the crypto parameters
 */
public class KMFKeyMetadata implements Serializable
{
  /**
   * KMF algorithm of the key, for example AES, RSA or EC
   */
  @SerializedName("alg")
  private String fAlg;
  /**
   * KMF mode of operation for AES keys. It is "None" if the KMF Algorithm is not AES or no mode was given
   */
  @SerializedName("mode")
  private String fMode;
  /**
  * KMF padding represents the encryption padding for the key
  */
  @SerializedName("padding")
  private String fPadding;
  /**
   * The Hashing algorithm would be used as the params while creating OAEPParameterSpec while encrypting the key using RSA
   */
  @SerializedName("hashing_alg")
  private String fHashingAlg;
  /**
   * The type of the key which would be secret, private or public, This helps the KMFKeyProvider to construct different key types i.e Destroyables
   */
  @SerializedName("key_type")
  private int fKeyType;
  /**
   * The cipher spec will be used while creating Cipher Algorithm + Mode + Padding
   */
  @SerializedName("cipher_spec")
  private String fCipherSpecification;
  /**
   * KeySize represents the size of the key that was used to create the key
   */
  @SerializedName("kmf_size")
  private int fKeySize;
  /**
   * TypeId of the key
   */
  @SerializedName("type_id")
  private String fTypeId;
  /**
   * KeyId of the key used
   */
  @SerializedName("key_id")
  private String fKeyId;
  /**
   * Represents whether the key is equality preserving or not
   */
  @SerializedName("equality_preserving")
  private boolean fIsEqualityPreserving;
  /**
   * Expiration time of the KMF Keys
   */
  @SerializedName("expiration_time")
  private String fExpirationTime;

  /**
   * Creates a KMF Key metadata which will be used to create the crypto key
   *
   * @param aAlg The algorithm of the key
   * @param aMode The Mode of operation to be used
   * @param aPadding The padding to be used
   * @param aHashingAlg The digest to use, for example, SHA256 SHA1 or MD5
   * @param aKeySize The size of the key
   * @param aKeyId The keyId of the key
   * @param aKeyType The type of the key
   * @param aTypeId The type id of the key which can be same as KeyId of the key
   */
  public KMFKeyMetadata(final String aAlg, final String aMode, final String aPadding, final String aHashingAlg, int aKeySize, final String aKeyId, final int aKeyType, final String aTypeId)
  {
    // Not equality preserving, and uses the same default expiration string as the overload below.
    this(aAlg, aMode, aPadding, aHashingAlg, aKeySize, aKeyId, aKeyType, aTypeId, false, "2229-12-30 23:59:59");
  }

  /**
   * Creates a KMF Key metadata which will be used to create the crypto key
   *
   * @param aAlg The algorithm of the key
   * @param aMode The Mode of operation to be used
   * @param aPadding The padding to be used
   * @param aHashingAlg The digest to use, for example, SHA256 SHA1 or MD5
   * @param aKeySize The size of the key
   * @param aKeyId The keyId of the key
   * @param aKeyType The type of the key
   * @param aTypeId The type id of the key which can be same as KeyId of the key
   * @param aIsEqualityPreserving Flag to indicate whether the key is equality preserving or not
   */
  public KMFKeyMetadata(final String aAlg, final String aMode, final String aPadding, final String aHashingAlg, int aKeySize, final String aKeyId, final int aKeyType, final String aTypeId, boolean aIsEqualityPreserving)
  {
    // Same default expiration string as the first constructor.
    this(aAlg, aMode, aPadding, aHashingAlg, aKeySize, aKeyId, aKeyType, aTypeId, aIsEqualityPreserving, "2229-12-30 23:59:59");
  }

  /**
   * Creates a KMF Key metadata which will be used to create the crypto key
   *
   * @param aAlg The algorithm of the key
   * @param aMode The Mode of operation to be used
   * @param aPadding The padding to be used
   * @param aHashingAlg The digest to use, for example, SHA256 SHA1 or MD5
   * @param aKeySize The size of the key
   * @param aKeyId The keyId of the key
   * @param aKeyType The type of the key
   * @param aTypeId The type id of the key which can be same as KeyId of the key
   * @param aIsEqualityPreserving Flag to indicate whether the key is equality preserving or not
   * @param aExpTime The expiration time of the key
   */
  public KMFKeyMetadata(final String aAlg, final String aMode, final String aPadding, final String aHashingAlg, int aKeySize, final String aKeyId, final int aKeyType, final String aTypeId, boolean aIsEqualityPreserving, String aExpTime)
  {
    // Mode and padding must be set before the cipher specification, because getCipherSpecification
    // reads the fields rather than its arguments.
    fAlg = aAlg;
    // For example ("AES", null) gives "None", and ("RSA", "CBC") also gives "None", since only AES
    // keeps a mode.
    fMode = getKMFModeFromAlgoAndMode(aAlg, aMode);
    // Takes the raw aMode, not the normalized fMode. Either works here, because only a CBC mode
    // changes the result.
    fPadding = getKMFPaddingFromAlgoAndMode(aAlg, aMode, aPadding);
    fHashingAlg = aHashingAlg;
    fKeyType = aKeyType;
    fTypeId = aTypeId;
    fKeySize = aKeySize;
    // For example AES with GCM gives "AES/GCM/NOPADDING", RSA with no padding gives
    // "RSA/None/OAEPWithSHA1AndMGF1Padding", and EC gives "ECIES". This value is only derived
    // here; later setters on alg, mode or padding leave it unchanged.
    fCipherSpecification = getCipherSpecification(fAlg, fMode, fPadding, fKeySize);
    fKeyId = aKeyId;
    fIsEqualityPreserving = aIsEqualityPreserving;
    fExpirationTime = aExpTime;
  }

  /**
   * Get the cipher spec for the key. EC keys always use ECIES, other keys are described as algorithm/mode/padding
   *
   * @param aAlgorithm The algorithm of the key
   * @param aKeySize The size of the key
   * @return Cipher specification for the provided algorithm
   */
  private String getCipherSpecification(final String aAlgorithm, final String aMode, final String aPad, final int aKeySize)
  {
    // EC ignores mode and padding entirely, whatever case the algorithm name uses.
    if ("EC".equalsIgnoreCase(aAlgorithm))
    {
      return "ECIES";
    }
    // Joins the current fields, so a field left null appears as "null" in the result.
    return String.join("/", fAlg, fMode, fPadding);
  }

  /**
   * Get the mode for the KMF param based on Algorithm & Mode, currently KMF Supports ONLY AES Mode if Algo is not AES KMF will return None as mode.
   *
   * @param aAlgo The algorithm of the KMF key
   * @param aMode The mode of the key request
   * @return Mode of operation.
   */
  private String getKMFModeFromAlgoAndMode(final String aAlgo, final String aMode)
  {
    if ("AES".equalsIgnoreCase(aAlgo))
    {
      // When StringUtil.nil reports the mode as nil, the literal "None" is stored instead.
      return StringUtil.nil(aMode) ? "None" : aMode;
    }
    return "None";
  }

  /**
   * Get the KMF Padding based on Cipher Algorithm & Mode. RSA keys keep the given padding, AES/CBC uses PKCS7 and everything else uses no padding
   *
   * @param aAlgo The algorithm of the key request<code>"RSA", "AES", "EC"</code>
   * @param aMode The mode of the key request<code>"ECB","CFB","OFB","CBC"</code>
   * @return Encryption Padding for the key.
   */
  private String getKMFPaddingFromAlgoAndMode(final String aAlgo, final String aMode, String aPadding)
  {
    if ("RSA".equalsIgnoreCase(aAlgo))
    {
      // RSA keeps any given padding and otherwise defaults to OAEP with SHA-1 and MGF1.
      return StringUtil.nil(aPadding) ? KMFEncryptionPadding.OAEP_SHA1_MGF1.getPadding() : aPadding;
    }
    else if ("AES".equalsIgnoreCase(aAlgo) && KMFAESEncryptionMode.CBC.name().equalsIgnoreCase(aMode))
    {
      return KMFEncryptionPadding.PKCS7.getPadding();
    }
    // Covers EC, AES in any non-CBC mode such as GCM or ECB, and any unknown algorithm.
    return KMFEncryptionPadding.NOPADDING.getPadding();
  }

  /**
   * Returns the Cipher Specification of the KMF key
   *
   * @return Cipher Spec
   */
  public String getCipherSpecification()
  {
    return fCipherSpecification;
  }

  /**
   * Return the keysize of the KMF key
   *
   * @return The keySize
   */
  public int getKeySize()
  {
    return fKeySize;
  }

  /**
   * Get the KeyId for the KMFKeyMetadata
   *
   * @return The keyId of the key
   */
  public String getKeyId()
  {
    return fKeyId;
  }

  /**
   * Returns the Algorithm of the KMF key.
   * @return The Algorithm of the KMF key
   */
  public String getAlg()
  {
    return fAlg;
  }

  /**
   * Returns the mode of the KMF Key. None is used when Algo is not AES
   * @return The mode of operation for the KMF Key
   */
  public String getMode()
  {
    return fMode;
  }

  /**
   * Returns the padding of the KMF Key.
   * @return The Encryption Padding for the KMF Key
   */
  public String getPadding()
  {
    return fPadding;
  }

  /**
   * Returns the Hashing algorithm for the KMF Key. The possible values of Hashing Algorithm are <code>"SHA1", "SHA256"</code>. The Hashing Algorithm will only applies for RSA Algorithm
   * @return The Hashing Algorithm for the KMF Key
   */
  public String getHashingAlg()
  {
    return fHashingAlg;
  }

  /**
   * Returns the key type of the KMF Key
   * @return The key type of the KMF key
   */
  public int getKeyType()
  {
    return fKeyType;
  }

  /**
   * Get the type id of the KMF key
   *
   * @return The typeId of the key
   */
  public String getTypeId()
  {
    return fTypeId;
  }

  /**
   * Setter method to set the keyId toe the Key Metadata
   *
   * @param aKeyId The keyId to be set
   */
  public void setKeyId(final String aKeyId)
  {
    fKeyId = aKeyId;
  }

  /**
   * Setter to set the algorithm of the key
   *
   * @param aAlg The algorithm of the KMF Key
   */
  public void setAlg(final String aAlg)
  {
    fAlg = aAlg;
  }

  /**
   * Setter to set the mode of the key
   *
   * @param aMode The Mode of the KMF key
   */
  public void setMode(final String aMode)
  {
    // Stored as given; "None" is not substituted, and the cipher specification is not rebuilt.
    fMode = aMode;
  }

  /**
   * Setter to set the padding of the key
   *
   * @param aPadding The padding for the KMF key
   */
  public void setPadding(final String aPadding)
  {
    fPadding = aPadding;
  }

  /**
   * Setter to set the Hashing algorithm for the KmfKey that is used only for RSA.
   * @param aHashingAlg The hashing algorithm to be set for the Key Metadata
   */
  public void setHashingAlg(final String aHashingAlg)
  {
    fHashingAlg = aHashingAlg;
  }

  /**
   * Setter to set the Key type of the KMF Key
   * @param aKeyType The type of the key, <code>1 for Public, 2 for Private and 3 for Secret</code>
   */
  public void setKeyType(int aKeyType)
  {
    // KMFKeyWrapper accepts only 1, 2 or 3 when building a key from bytes. Any other value fails
    // there.
    fKeyType = aKeyType;
  }

  /**
   * Setter to set the Cipher Specification of the KMF key
   *
   * @param aCipherSpecification Cipher Spec
   */
  public void setCipherSpecification(final String aCipherSpecification)
  {
    // Overrides the derived value. Nothing checks it against alg, mode or padding.
    fCipherSpecification = aCipherSpecification;
  }

  /**
   * Setter to set the KeySize of the KMF key
   */
  public void setKeySize(final int aKeySize)
  {
    fKeySize = aKeySize;
  }

  /**
   * Setter to set the TypeId of the KMF key
   */
  public void setTypeId(final String aTypeId)
  {
    this.fTypeId = aTypeId;
  }

  /**
   * To get the flag value to specify whether the key is equality preserving
   *
   * @return true - equality preserving key, false - not equality preserving
   */
  public boolean isEqualityPreserving()
  {
    return fIsEqualityPreserving;
  }

  /**
   * Set the value for <code>fIsEqualityPreserving</code> once it is created
   * @param aFlag Whether the key is equality preserving
   */
  public void setEqualityPreserving(boolean aFlag)
  {
    fIsEqualityPreserving = aFlag;
  }

  /**
   * Get Key expiration time
   *
   * @return expiration time of the Key
   */
  public String getExpirationTime()
  {
    return fExpirationTime;
  }

  /**
   * Set the expiration time of the Key
   *
   * @param aExpTime The expiration time of the key
   */
  public void setExpirationTime(final String aExpTime)
  {
    fExpirationTime = aExpTime;
  }
}
