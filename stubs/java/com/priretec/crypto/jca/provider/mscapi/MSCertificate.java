// Stand-in for the host platform's CryptoAPI certificate: an X.509 certificate with its ID (SHA-1 thumbprint) and a view dialog.
package com.priretec.crypto.jca.provider.mscapi;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.priretec.crypto.util.x509.X509DNReader;
import com.priretec.crypto.util.x509.X509Type;
import com.priretec.ui.UITools;

public class MSCertificate extends X509Certificate {

	private final X509Certificate cert;
	private final String id;

	public MSCertificate(X509Certificate cert) {
		this.cert = cert;
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
			StringBuilder sb = new StringBuilder();
			for (byte b : hash)
				sb.append(String.format("%02X", b & 0xFF));
			id = sb.toString();
		} catch (CertificateEncodingException | NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("Не удается вычислить отпечаток сертификата", e);
		}
	}

	/**
	 * Идентификатор сертификата: отпечаток SHA-1 его кодировки DER, 40 шестнадцатеричных цифр
	 * в верхнем регистре.
	 */
	public String getID() {
		return id;
	}

	public Date getValidFromDate() {
		return cert.getNotBefore();
	}

	public Date getValidToDate() {
		return cert.getNotAfter();
	}

	/**
	 * Показывает свойства сертификата в модальном окне.
	 */
	public void showViewDialog() {
		SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		String text = "Кому выдан: " + cert.getSubjectX500Principal().getName(X500Principal.RFC2253)
				+ "\nКем выдан: " + cert.getIssuerX500Principal().getName(X500Principal.RFC2253)
				+ "\nСерийный номер: " + cert.getSerialNumber().toString(16).toUpperCase()
				+ "\nДействителен с: " + f.format(cert.getNotBefore())
				+ "\nДействителен по: " + f.format(cert.getNotAfter())
				+ "\nАлгоритм подписи: " + cert.getSigAlgName()
				+ "\nОтпечаток (SHA-1): " + id;
		JTextArea area = new JTextArea(text, 8, 60);
		area.setEditable(false);
		JOptionPane.showMessageDialog(UITools.getActiveWindow(), new JScrollPane(area), "Сертификат",
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Имя владельца сертификата (CN субъекта, иначе весь субъект).
	 */
	@Override
	public String toString() {
		// Gives only the subject's common name, or the whole RFC 2253 subject when it has none.
		// The JDK's X509Certificate implementation instead prints every field of the certificate,
		// so code that logs or shows this object gets just the name.
		String cn = new X509DNReader().getSubjectValues(cert, new X509Type[] { X509Type.CN });
		return cn.isEmpty() ? cert.getSubjectX500Principal().getName(X500Principal.RFC2253) : cn;
	}

	@Override
	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity();
	}

	@Override
	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity(date);
	}

	@Override
	public int getVersion() {
		return cert.getVersion();
	}

	@Override
	public BigInteger getSerialNumber() {
		return cert.getSerialNumber();
	}

	@SuppressWarnings("deprecation")
	@Override
	public Principal getIssuerDN() {
		return cert.getIssuerDN();
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		return cert.getIssuerX500Principal();
	}

	@SuppressWarnings("deprecation")
	@Override
	public Principal getSubjectDN() {
		return cert.getSubjectDN();
	}

	@Override
	public X500Principal getSubjectX500Principal() {
		return cert.getSubjectX500Principal();
	}

	@Override
	public Date getNotBefore() {
		return cert.getNotBefore();
	}

	@Override
	public Date getNotAfter() {
		return cert.getNotAfter();
	}

	@Override
	public byte[] getTBSCertificate() throws CertificateEncodingException {
		return cert.getTBSCertificate();
	}

	@Override
	public byte[] getSignature() {
		return cert.getSignature();
	}

	@Override
	public String getSigAlgName() {
		return cert.getSigAlgName();
	}

	@Override
	public String getSigAlgOID() {
		return cert.getSigAlgOID();
	}

	@Override
	public byte[] getSigAlgParams() {
		return cert.getSigAlgParams();
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		return cert.getIssuerUniqueID();
	}

	@Override
	public boolean[] getSubjectUniqueID() {
		return cert.getSubjectUniqueID();
	}

	@Override
	public boolean[] getKeyUsage() {
		return cert.getKeyUsage();
	}

	@Override
	public List<String> getExtendedKeyUsage() throws CertificateParsingException {
		return cert.getExtendedKeyUsage();
	}

	@Override
	public int getBasicConstraints() {
		return cert.getBasicConstraints();
	}

	@Override
	public Collection<List<?>> getSubjectAlternativeNames() throws CertificateParsingException {
		return cert.getSubjectAlternativeNames();
	}

	@Override
	public Collection<List<?>> getIssuerAlternativeNames() throws CertificateParsingException {
		return cert.getIssuerAlternativeNames();
	}

	@Override
	public byte[] getEncoded() throws CertificateEncodingException {
		return cert.getEncoded();
	}

	@Override
	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		cert.verify(key);
	}

	@Override
	public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		cert.verify(key, sigProvider);
	}

	@Override
	public PublicKey getPublicKey() {
		return cert.getPublicKey();
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return cert.hasUnsupportedCriticalExtension();
	}

	@Override
	public Set<String> getCriticalExtensionOIDs() {
		return cert.getCriticalExtensionOIDs();
	}

	@Override
	public Set<String> getNonCriticalExtensionOIDs() {
		return cert.getNonCriticalExtensionOIDs();
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		return cert.getExtensionValue(oid);
	}
}
