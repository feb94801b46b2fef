// Stand-in for the host platform's crypto helpers: signature checks, the block of signatures, the sign type of a signature, encryption of packet data.
package com.priretec.courier.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;

import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.KeyManager;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.contents.DocSignContent;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.SignFormat;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSProvider;
import com.priretec.crypto.util.x509.X509DNReader;
import com.priretec.crypto.util.x509.X509Type;
import com.priretec.util.ConfigFactory;
import com.priretec.util.LittleEndian;

import ru.priretec.core.Log;

public class CommonCryptoUtil {

	/** Настройка: имя алгоритма подписей старого формата. */
	public static final String OLD_SIGN_ALG_SETTING = "MNS.OldSignAlg";

	private static Doc historyDoc;

	static {
		MSProvider.install();
	}

	/**
	 * Имя владельца сертификата: CN субъекта, иначе весь субъект.
	 */
	public static String getCertIssuer(MSCertificate cert) {
		String cn = new X509DNReader().getSubjectValues(cert, new X509Type[] { X509Type.CN });
		return cn.isEmpty() ? cert.getSubjectX500Principal().getName(X500Principal.RFC2253) : cn;
	}

	/**
	 * Проверяет все подписи документа (его подписи и подписи блока старого формата) по данным,
	 * которые дает формат подписи; итог - SignInfo.isValid() и getCheckResult() каждой подписи.
	 */
	public static void checkDocSign(Doc doc) {
		checkDocSign(doc, new KeyManager());
	}

	/**
	 * То же; keyManager ищет сертификат подписанта, если его нет в подписи.
	 */
	public static void checkDocSign(Doc doc, KeyManager keyManager) {
		DocSignContent signs = doc.getContent().getSigns();
		for (Sign sign : signs.getSigns())
			checkSigns(doc, sign.getSignFormat(), null, java.util.Collections.<SignInfo> singletonList(sign), keyManager);
		SignBlock block = signs.getLegacySigns();
		if (block != null)
			checkSigns(doc, block.getSignFormat(), block.getFirstLine(), block.getSignInfoList(), keyManager);
	}

	private static void checkSigns(Doc doc, SignFormat format, String firstLine, List<SignInfo> infos, KeyManager keyManager) {
		if (infos.isEmpty())
			return;
		byte[] content;
		try {
			if (format == null)
				throw new IllegalStateException("у подписи не задан формат подписи");
			content = firstLine == null ? format.getDocContent(doc) : format.getDocContent(doc, firstLine);
		} catch (Exception e) {
			for (SignInfo info : infos)
				info.setCheckResult(false, "Не удалось получить подписанные данные документа: " + e.getMessage());
			return;
		}
		for (SignInfo info : infos)
			checkSign(info, content, keyManager);
	}

	private static void checkSign(SignInfo info, byte[] content, KeyManager keyManager) {
		try {
			CMSSignedData signedData = new CMSSignedData(new CMSProcessableByteArray(content), info.getData());
			Collection<?> signers = signedData.getSignerInfos().getSigners();
			if (signers.isEmpty()) {
				info.setCheckResult(false, "Подпись не содержит подписавших");
				return;
			}
			for (Object o : signers) {
				SignerInformation signer = (SignerInformation) o;
				MSCertificate cert = getSignerCertificate(signedData, signer, keyManager);
				if (cert == null) {
					info.setCheckResult(false, "Не найден сертификат подписавшего (" + signer.getSID().getIssuerAsString()
							+ ", " + signer.getSID().getSerialNumber() + ")");
					return;
				}
				if (!signer.verify(cert, "BC")) {
					info.setCheckResult(false, "Подпись " + cert + " неверна");
					return;
				}
			}
			info.setCheckResult(true, "Подпись верна");
		} catch (CMSSignerDigestMismatchException e) {
			info.setCheckResult(false, "Подпись неверна: подписанные данные изменены");
		} catch (Exception e) {
			info.setCheckResult(false, "Подпись неверна: " + e.getMessage());
		}
	}

	/**
	 * Сертификат подписавшего signer: из подписи, иначе из хранилищ keyManager (null - не найден).
	 */
	public static MSCertificate getSignerCertificate(CMSSignedData signedData, SignerInformation signer, KeyManager keyManager)
			throws Exception {
		CertStore certs = signedData.getCertificatesAndCRLs("Collection", "BC");
		for (Certificate cert : certs.getCertificates(signer.getSID()))
			return cert instanceof MSCertificate ? (MSCertificate) cert : new MSCertificate((X509Certificate) cert);
		return keyManager == null ? null : keyManager.findCertificate(signer.getSID());
	}

	/**
	 * Уровень подписи (вид подписи), с которым ключ подписи signInfo есть в списке levels; null,
	 * если ключа в списке нет.
	 */
	public static String getSignType(ISignInfo signInfo, List<? extends SignKeyLevel> levels) {
		SignKey key = signInfo.getSignKey();
		if (key == null)
			return null;
		for (SignKeyLevel level : levels)
			if (level.getKey().equals(key))
				return level.getLevel().getName();
		for (SignKeyLevel level : levels)
			if (level.getKey().getPublicKeyRef().equalsIgnoreCase(key.getPublicKeyRef()))
				return level.getLevel().getName();
		return null;
	}

	/**
	 * Имя алгоритма подписей старого формата из настройки MNS.OldSignAlg (null, если ее нет).
	 */
	public static String getOldSignAlgName() {
		return ConfigFactory.getDefaultConfig().getProperty(OLD_SIGN_ALG_SETTING);
	}

	/**
	 * Алгоритм подписей старого формата; null, если он не задан в настройках.
	 */
	public static SignAlgorithm getOldSignAlg() throws SQLException {
		String name = getOldSignAlgName();
		if (name == null || name.trim().isEmpty())
			return null;
		return Session.getCoreManager().getSignManager().getSignAlgorithm(name.trim());
	}

	/**
	 * Добавляет в блок подписей подпись CMS/PKCS#7 из потока in (поток читается до конца).
	 */
	public static void createSignBlockData(SignBlock signBlock, InputStream in) throws IOException {
		byte[] sign = in.readAllBytes();
		if (sign.length == 0)
			throw new IOException("Пустая подпись");
		byte[] data = signBlock.getData();
		int count = data != null && data.length >= 4 ? LittleEndian.intFromBytes(data, 0) : 0;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] number = new byte[4];
		LittleEndian.intToBytes(number, 0, count + 1);
		out.write(number);
		if (data != null && data.length > 4)
			out.write(data, 4, data.length - 4);
		LittleEndian.intToBytes(number, 0, sign.length);
		out.write(number);
		out.write(sign);
		signBlock.setData(out.toByteArray());
	}

	/**
	 * Документ, данные которого шифруются дальше (transforFileData): для его адресатов и своей
	 * организации. null не меняет документ (дополнительные файлы пакета того же документа).
	 */
	public static void setDocForEventHistory(Doc doc) {
		if (doc != null)
			historyDoc = doc;
	}

	/**
	 * Шифрует данные файла (CMS EnvelopedData, AES-256) для действующих сертификатов ключей
	 * шифрования адресатов документа setDocForEventHistory и своей организации документа.
	 */
	public static byte[] transforFileData(File file) throws Exception {
		Doc doc = historyDoc;
		if (doc == null)
			throw new IllegalStateException("Не задан документ, для адресатов которого шифруются данные");
		List<Org> recipients = new ArrayList<Org>();
		for (DocDestination destination : Session.getCoreManager().getDocDestinationManager().getDestinations(doc))
			recipients.add(destination.getTargetOrg());
		if (recipients.isEmpty())
			throw new IllegalStateException("У документа " + doc.getName() + " нет адресатов для шифрования");
		CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
		for (Org org : recipients)
			if (addRecipients(generator, org) == 0)
				throw new CertificateException("Нет действующих сертификатов шифрования адресата " + org.getName() + " ("
						+ org.getSystemName() + ")");
		if (doc.getOrgOwned() != null)
			addRecipients(generator, doc.getOrgOwned());
		return generator.generate(new CMSProcessableByteArray(Files.readAllBytes(file.toPath())), CMSEnvelopedDataGenerator.AES256_CBC,
				"BC").getEncoded();
	}

	private static int addRecipients(CMSEnvelopedDataGenerator generator, Org org) throws SQLException {
		int count = 0;
		for (CryptoKey key : Session.getCoreManager().getCryptoManager().getCryptoKeyList(org))
			try {
				key.getInfo().validate(new Date());
				X509Certificate cert = (X509Certificate) key.getCertificate();
				cert.checkValidity();
				generator.addKeyTransRecipient(cert);
				count++;
			} catch (CertificateException e) {
				Log.warn("Ключ шифрования " + key + " организации " + org + " не используется: " + e.getMessage());
			}
		return count;
	}
}
