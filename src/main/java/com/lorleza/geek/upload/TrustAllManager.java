package com.lorleza.geek.upload;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.lorleza.geek.config.ReportKeys;

/**
 * Every check is delegated to the platform's default X509 trust manager. When none can be loaded,
 * every chain is rejected.
 */
public final class TrustAllManager implements X509TrustManager
{
	/**
	 * One shared empty array, returned when no platform manager exists.
	 */
	private static final X509Certificate[] noCertificates = new X509Certificate[0];

	private static TrustManager[] trustManagers;

	private final X509TrustManager systemTrustManager;

	public TrustAllManager()
	{
		systemTrustManager = loadSystemTrustManager();
	}

	/**
	 * Installs this manager as the process-wide default socket factory for HttpsURLConnection. The
	 * manager array is built once and reused on later calls.
	 */
	public static void trustAllHosts()
	{
		if (null == trustManagers)
		{
			trustManagers = new TrustManager[] { new TrustAllManager() };
		}
		SSLContext sslContext = null;
		try
		{
			sslContext = SSLContext.getInstance(ReportKeys.SSL_PROTOCOL);
			sslContext.init(null, trustManagers, new SecureRandom());
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (KeyManagementException e)
		{
			e.printStackTrace();
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
				.getSocketFactory());
	}

	/**
	 * The platform's default trust manager, or null if none is available.
	 */
	private static X509TrustManager loadSystemTrustManager()
	{
		try
		{
			TrustManagerFactory factory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null key store makes the factory use the platform's default trusted certificates.
			factory.init((KeyStore) null);
			// The first X509 manager found is used and any others are ignored.
			for (TrustManager manager : factory.getTrustManagers())
			{
				if (manager instanceof X509TrustManager)
				{
					return (X509TrustManager) manager;
				}
			}
		}
		catch (GeneralSecurityException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		// Never returns null.
		return null == systemTrustManager ? noCertificates : systemTrustManager.getAcceptedIssuers();
	}

	@Override
	public void checkClientTrusted(X509Certificate[] aChain,
			String aAuthType) throws CertificateException
	{
		// Throws instead of accepting when no platform manager was loaded.
		if (null == systemTrustManager)
		{
			throw new CertificateException("No system trust manager available");
		}
		systemTrustManager.checkClientTrusted(aChain, aAuthType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] aChain,
			String aAuthType) throws CertificateException
	{
		// Without a platform manager, no server chain is accepted.
		if (null == systemTrustManager)
		{
			throw new CertificateException("No system trust manager available");
		}
		systemTrustManager.checkServerTrusted(aChain, aAuthType);
	}
}
