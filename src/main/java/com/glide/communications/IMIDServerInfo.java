/*
 * Operations for a named MID Server: fetching credentials and posting affinities, both returning
 * DOM Documents, and updating a public key with a boolean result.
 */
package com.glide.communications;

import org.w3c.dom.Document;

public interface IMIDServerInfo
{
    public Document getMIDServerCredentials(String midServerName);

    public Document postMIDServerAffinities(String midServerUser, String midServerName, String affinityId,
        String affinityInputs, String affinityValUserName, String affinityValPassword);

    public boolean updatePublicKey(String midServerUser, String publicKey, String keyType);
}
