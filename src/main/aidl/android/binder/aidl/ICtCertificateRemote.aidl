package android.binder.aidl;

interface ICtCertificateRemote {
	byte[] getEncodedCaCertificate(String alias, boolean includeDeletedSystem);
	List<String> getUserCaAliases();
	boolean deleteCaCertificate(String alias);
	boolean installCaCert(in byte[] certBuffer);
	String[] keyStoreList(boolean isWifi);
	boolean keyStoreDelete(String alias, boolean isWifi);
	boolean keyStorePut(String filePath, String password, boolean isWifi);
}
