/*
 * Stores arrays of httpclient Cookie objects under string keys; calculateKey derives such a key
 * from an HttpMethod and a user name.
 */
package com.glide.communications;

import org.apache.commons.httpclient.Cookie;

public interface IHttpCookieCache
{
    public void saveCookies(String key, Cookie[] cookies);
    
    public void removeCookies(String key);
    
    public Cookie[] getCookies(String key);
    
    public void clear();
    
    public String calculateKey(org.apache.commons.httpclient.HttpMethod httpMethod, String userName);
}
