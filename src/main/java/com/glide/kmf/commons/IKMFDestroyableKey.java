package com.glide.kmf.commons;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKey;

/**
 * This is Marker interface used for proxying all Keys that needs to be implemented by the KMFDestroyable version of the keys.
 * We need to create the proxy for crypto key, private key and public key at the same time since many methods in crypto lib does a cast of the key
 * object to which the key instances must extend multiple more properties of the key
 * Create a class cast exception if the same class does not extend these keys, so both public/private and crypto key should be divided as a key class here.
 */
public interface IKMFDestroyableKey extends SecretKey, PrivateKey, PublicKey
{
}
