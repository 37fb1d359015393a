/*
 * Wraps a certificate binder service that is looked up by name through reflection on the hidden
 * ServiceManager class. Every public method first calls getCtCertificateRemoteService, which keeps
 * the cached proxy while its binder is alive and otherwise looks the service up again. Each call
 * is then forwarded to the proxy with its arguments unchanged. An unavailable service or any
 * exception is logged and turned into null or false, so callers never see an exception. Only
 * getEncodedCaCertificate does extra work, parsing the returned bytes into an X509Certificate.
 */
package CTOS;

import android.binder.aidl.ICtCertificateRemote;
import android.os.IBinder;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

public class CtCertificate {
	private static final String _VERSION = "0.0.4";
	private static final String TAG = "CtCertificate API";

	/**
	 * Cached proxy, null until the first successful lookup and replaced whenever its binder is
	 * found dead.
	 */
	private ICtCertificateRemote mICtCertificateRemoteService = null;

	public CtCertificate() {
		Log.d(TAG, "version : " + _VERSION);
	}

	/**
	 * Returns 0 when a usable proxy is in the field and -1 otherwise; every caller treats any
	 * non-zero value as unavailable.
	 */
	private int getCtCertificateRemoteService() {
		IBinder iBinder = null;
		// A proxy whose binder process has died is not reused, so a restarted service is picked up
		// on the next call.
		if (mICtCertificateRemoteService != null && mICtCertificateRemoteService.asBinder().isBinderAlive()) {
			return 0;
		}

		// ServiceManager is a hidden API, so it is reached through reflection
		try {
			Class<?> ServiceManager = Class.forName("android.os.ServiceManager");
			Method method = ServiceManager.getMethod("getService", String.class);
			// getService is static, so Method.invoke needs no receiver object.
			iBinder = (IBinder) method.invoke(null, "android.binder.ctcertificate");
		} catch (Exception e) {
			// On a reflection failure iBinder stays null, so control falls through to the -1
			// branch.
			Log.d(TAG, e.toString());
		}

		if ( iBinder != null) {
			mICtCertificateRemoteService = ICtCertificateRemote.Stub.asInterface(iBinder);
			Log.d(TAG, "Create mICtCertificateRemoteService successfully");
			return 0;
		}
		else {
			Log.d(TAG, "Create mICtCertificateRemoteService unsuccessfully");
			return -1;
		}
	}

	public X509Certificate getEncodedCaCertificate(String alias) {
		if(getCtCertificateRemoteService()!= 0)
			return null;

		try {
			// A null or malformed byte array makes parsing throw inside this try, so the method
			// returns null.
			byte[] encodedCert = mICtCertificateRemoteService.getEncodedCaCertificate(alias, true);
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			return (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(encodedCert));
		} catch (Exception e) {
			Log.e(TAG, "e:" + e);
			return null;
		}
	}

	public List<String> getUserCaAliases() {
		if(getCtCertificateRemoteService()!= 0)
			return null;
		try {
			return mICtCertificateRemoteService.getUserCaAliases();
		} catch (Exception e) {
			Log.e(TAG, "e:" + e);
			return null;
		}
	}

	public boolean deleteCaCertificate(String alias) {
		if(getCtCertificateRemoteService()!= 0)
			return false;
		try {
			return mICtCertificateRemoteService.deleteCaCertificate(alias);
		} catch (Exception e) {
			Log.e(TAG, "e:" + e);
			return false;
		}
	}

	public boolean installCaCert(byte[] certBuffer) {
		if(getCtCertificateRemoteService()!= 0)
			return false;
		try {
			return mICtCertificateRemoteService.installCaCert(certBuffer);
		} catch (Exception e) {
			Log.e(TAG, "e:" + e);
			return false;
		}
	}

	/**
	 * Null means either an unreachable service or a remote failure; callers cannot tell these
	 * apart.
	 */
	public String[] keyStoreList(boolean isWifi) {
		if(getCtCertificateRemoteService()!= 0)
			return null;
		try {
			return mICtCertificateRemoteService.keyStoreList(isWifi);
		} catch (Exception e) {
			Log.e(TAG, "e:" + e);
			return null;
		}
	}

	public boolean keyStoreDelete(String alias, boolean isWifi) {
		if(getCtCertificateRemoteService()!= 0)
			return false;
		try {
			return mICtCertificateRemoteService.keyStoreDelete(alias, isWifi);
		} catch (Exception e) {
			Log.e(TAG, "e:" + e);
			return false;
		}
	}

	public boolean keyStorePut(String filePath, String password, boolean isWifi) {
		if(getCtCertificateRemoteService()!= 0)
			return false;
		try {
			return mICtCertificateRemoteService.keyStorePut(filePath, password, isWifi);
		} catch (Exception e) {
			Log.e(TAG, "e:" + e);
			return false;
		}
	}
}
