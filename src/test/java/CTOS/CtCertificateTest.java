/*
 * Exercises CtCertificate against an in-memory CtCertificateService that is registered with
 * Robolectric's ShadowServiceManager under the binder name SERVICE. Each test registers a fresh
 * service instance first, so no earlier state carries over. When the service is marked
 * unavailable, every call is expected to give null or false. Certificates come from the running
 * JDK's cacerts store.
 */
package CTOS;

import android.binder.aidl.ICtCertificateRemote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.*;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import terminal.CtCertificateService;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CtCertificateTest {
	private static final String SERVICE = "android.binder.ctcertificate";
	private final CtCertificate mCtCertificate = new CtCertificate();

	/**
	 * Each call registers a new anonymous instance, so the service starts with no certificates and
	 * no key store aliases; alive only changes what isBinderAlive reports.
	 */
	private static void registerService(boolean alive) {
		ShadowServiceManager.addBinderService(SERVICE, ICtCertificateRemote.class, new CtCertificateService() {
			public boolean isBinderAlive() {
				return alive;
			}
		});
	}

	private static X509Certificate jdkCertificate() throws Exception {
		KeyStore cacerts = KeyStore.getInstance("JKS");
		// A null password loads the store without an integrity check. Taking the first alias means
		// cacerts must hold at least one entry.
		cacerts.load(new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts"), null);
		return (X509Certificate) cacerts.getCertificate(cacerts.aliases().nextElement());
	}

	@Test
	public void callsFailWithoutTheService() {
		ShadowServiceManager.setServiceAvailability(SERVICE, false);
		assertNull(mCtCertificate.getEncodedCaCertificate(null));
		assertNull(mCtCertificate.getUserCaAliases());
		assertFalse(mCtCertificate.deleteCaCertificate(null));
		assertFalse(mCtCertificate.installCaCert(null));
		assertNull(mCtCertificate.keyStoreList(true));
		assertFalse(mCtCertificate.keyStoreDelete(null, true));
		assertFalse(mCtCertificate.keyStorePut(null, null, true));
	}

	@Test
	public void userCaCertificates() throws Exception {
		registerService(false);
		X509Certificate certificate = jdkCertificate();
		assertTrue(mCtCertificate.installCaCert(certificate.getEncoded()));
		// Only one certificate has been installed at this point, so the first alias is the one
		// just added.
		String alias = mCtCertificate.getUserCaAliases().get(0);
		assertEquals(certificate, mCtCertificate.getEncodedCaCertificate(alias));
		assertTrue(mCtCertificate.deleteCaCertificate(alias));
		assertTrue(mCtCertificate.getUserCaAliases().isEmpty());

		assertTrue(mCtCertificate.installCaCert(certificate.getEncoded()));
		// The new instance holds none of the earlier certificates, which is why the lookup below
		// gives null.
		registerService(true); // the service restarts
		assertNull(mCtCertificate.getEncodedCaCertificate(alias));
	}

	@Test
	public void wifiAndVpnKeyStores() throws Exception {
		registerService(true);
		KeyStore pkcs12 = KeyStore.getInstance("PKCS12");
		pkcs12.load(null, null);
		pkcs12.setCertificateEntry("ca", jdkCertificate());
		File file = File.createTempFile("vpn", ".p12");
		file.deleteOnExit();
		// The service loads the file with this same password, so the two must match or keyStorePut
		// gives false.
		pkcs12.store(new FileOutputStream(file), "secret".toCharArray());

		assertTrue(mCtCertificate.keyStorePut(file.getPath(), "secret", false));
		assertArrayEquals(new String[] {"ca"}, mCtCertificate.keyStoreList(false));
		// The put used false, which selects the VPN store, so the Wi-Fi list stays empty.
		assertEquals(0, mCtCertificate.keyStoreList(true).length);
		assertTrue(mCtCertificate.keyStoreDelete("ca", false));
		assertEquals(0, mCtCertificate.keyStoreList(false).length);
	}
}
