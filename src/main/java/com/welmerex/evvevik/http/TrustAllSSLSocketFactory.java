package com.welmerex.evvevik.http;

/**
 * The type of HttpManager's socketFactory field. Nothing sets or uses that field, so the class
 * holds no members; HTTPS goes through the client's default factory.
 */
public class TrustAllSSLSocketFactory {
}
