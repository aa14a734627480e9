/*
 * Subclass of Apache's SSLSocketFactory that adds nothing of its own: its one constructor passes
 * the given KeyStore straight to the superclass as the trust store, so certificate checks follow
 * the parent's behaviour for that store.
 */
package com.welmerex.exmobi.mam.sdk.net;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSL 套接字工厂的类型，HttpUtil.doHttps 以它为参数；请求用的是系统校验证书的工厂。
 */
public class TrustAllSSLSocketFactory extends SSLSocketFactory {

	public TrustAllSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);
	}
}
