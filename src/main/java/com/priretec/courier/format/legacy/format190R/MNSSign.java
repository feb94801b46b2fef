package com.priretec.courier.format.legacy.format190R;

import com.priretec.courier.util.MNSUUIDFactory;

import java.security.cert.Certificate;

/**
 * Подпись документа пакета 190Р: файл подписи CMS/PKCS#7 в архиве пакета.
 */
public class MNSSign {

	/**
	 * Расширение файлов пакета, файлов подписей в том числе.
	 */
	public static final String FILE_EXTENSION = ".bin";

	private final byte[] content;
	private final String type;
	private String fileName;
	private Certificate certificate;

	/**
	 * The file name is a new identifier plus ".bin" until setFileName replaces it.
	 *
	 * @param content подпись CMS/PKCS#7
	 * @param type вид подписи (уровень подписи ключа или роль подписанта в описании пакета)
	 */
	public MNSSign(byte[] content, String type) {
		this.content = content;
		this.type = type;
		this.fileName = MNSUUIDFactory.getID() + FILE_EXTENSION;
	}

	public byte[] getContent() {
		return content;
	}

	public String getType() {
		return type;
	}

	/**
	 * Имя файла подписи в архиве пакета.
	 */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Сертификат ключа, которым сделана подпись.
	 */
	public Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(Certificate certificate) {
		this.certificate = certificate;
	}
}
