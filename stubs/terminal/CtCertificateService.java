// Stand-in for the terminal's certificate service "android.binder.ctcertificate", kept in memory
package terminal;

import android.binder.aidl.ICtCertificateRemote;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.*;

public class CtCertificateService extends ICtCertificateRemote.Stub {
	private final Map<String, byte[]> mCaCertificates = new TreeMap<>();
	private final Set<String> mWifiKeyStore = new TreeSet<>(), mVpnKeyStore = new TreeSet<>();

	public byte[] getEncodedCaCertificate(String alias, boolean includeDeletedSystem) {
		return mCaCertificates.get(alias);
	}

	public List<String> getUserCaAliases() {
		return new ArrayList<>(mCaCertificates.keySet());
	}

	public boolean deleteCaCertificate(String alias) {
		return mCaCertificates.remove(alias) != null;
	}

	public boolean installCaCert(byte[] certBuffer) {
		try {
			Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certBuffer));
			mCaCertificates.put("user:" + Integer.toHexString(certificate.hashCode()), certificate.getEncoded());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public String[] keyStoreList(boolean isWifi) {
		return (isWifi ? mWifiKeyStore : mVpnKeyStore).toArray(new String[0]);
	}

	public boolean keyStoreDelete(String alias, boolean isWifi) {
		return (isWifi ? mWifiKeyStore : mVpnKeyStore).remove(alias);
	}

	public boolean keyStorePut(String filePath, String password, boolean isWifi) {
		try (FileInputStream in = new FileInputStream(filePath)) {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(in, password.toCharArray());
			(isWifi ? mWifiKeyStore : mVpnKeyStore).addAll(Collections.list(keyStore.aliases()));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
