/*
 * Gathers static helpers: single-thread executors that each get a fresh thread factory and their
 * own shutdown hook, a trim of an X509 certificate chain to its linked prefix plus an anchor, and
 * a 0-or-1 grouping of HTTP status codes. The chain trim calls the private issuer test once for
 * each adjacent pair it reaches.
 */
package com.crashlytics.android;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

class c_2
{
	/**
	 * a keeps the name, and b and c keep the first two numbers passed to the constructor.
	 */
	public final String a;
	public final int b;
	public final int c;

	public c_2(String name, int first, int second, int third, int fourth)
	{
		this.a = name;
		this.b = first;
		this.c = second;
	}

	public static ExecutorService a(String name)
	{
		// Each call makes a new executor and adds one more runtime shutdown hook bound to it.
		ExecutorService service = Executors.newSingleThreadExecutor(c(name));
		a(name, service);
		return service;
	}

	// Keeps the leading run of certificates where each one issued the previous one,
	// then appends the trust anchor found for the last kept certificate.
	public static X509Certificate[] a(X509Certificate[] chain, aT checker)
		throws CertificateException
	{
		LinkedList<X509Certificate> cleaned = new LinkedList<X509Certificate>();
		// An empty or null chain throws here because chain[0] is read first, and that first
		// certificate is always kept.
		boolean trusted = checker.a(chain[0]);
		cleaned.add(chain[0]);
		int index;
		for (index = 1; index < chain.length; index++)
		{
			if (checker.a(chain[index]))
				trusted = true;
			// chain[index] is tested as issuer of chain[index - 1]. Example: for [leaf, mid,
			// stray], mid signs leaf but stray does not sign mid, so the loop breaks at index 2,
			// mid is the last kept certificate and the anchor is looked up for mid, while stray
			// has already set trusted if checker.a accepted it.
			if (!a(chain[index], chain[index - 1]))
				break;
			cleaned.add(chain[index]);
		}

		X509Certificate anchor = checker.b(chain[index - 1]);
		if (anchor != null)
		{
			cleaned.add(anchor);
			trusted = true;
		}
		if (!trusted)
			throw new CertificateException("Didn't find a trust anchor in chain cleanup!");
		return cleaned.toArray(new X509Certificate[cleaned.size()]);
	}

	// 0 for 2xx and 4xx status codes, 1 for everything else
	public static int a(int status)
	{
		int result = 0;
		// Traced: 404 gives 0, 302 gives 1 and 500 gives 1.
		if ((status < 200) || (status > 299))
		{
			if ((status >= 300) && (status <= 399))
				result = 1;
			else if ((status < 400) || (status > 499))
				result = 1;
		}
		return result;
	}

	public static ScheduledExecutorService b(String name)
	{
		ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor(c(name));
		a(name, service);
		return service;
	}

	public static ThreadFactory c(String name)
	{
		return new aq(name, new AtomicLong(1L));
	}

	private static void a(String name, ExecutorService service)
	{
		Runtime.getRuntime().addShutdownHook(new Thread(new ar(name, service, 2L, TimeUnit.SECONDS), "Crashlytics Shutdown Hook for " + name));
	}

	// True when the issued certificate names the issuer's subject and is signed by the issuer's key
	private static boolean a(X509Certificate issuer, X509Certificate issued)
	{
		boolean result = false;
		if (issuer.getSubjectX500Principal().equals(issued.getIssuerX500Principal()))
		{
			try
			{
				issued.verify(issuer.getPublicKey());
				result = true;
			}
			catch (GeneralSecurityException e)
			{
			}
		}
		return result;
	}
}
