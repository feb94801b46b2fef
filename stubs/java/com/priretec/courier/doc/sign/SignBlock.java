// Stand-in for the host platform's block of signatures of the old exchange format (table DocSignBlock): a count, then each CMS signature with its length.
package com.priretec.courier.doc.sign;

import java.util.ArrayList;
import java.util.List;

import com.priretec.courier.format.SignFormat;
import com.priretec.util.LittleEndian;

/**
 * Данные блока: число подписей (4 байта, little-endian), затем для каждой подписи ее длина
 * (4 байта, little-endian) и сама подпись CMS/PKCS#7.
 */
public class SignBlock {

	private final SignAlgorithm signAlgorithm;
	private final SignFormat signFormat;
	private final String firstLine;
	private byte[] data;
	private int docDBID;
	private List<SignInfo> signInfoList;

	/**
	 * Новый пустой блок.
	 */
	public SignBlock(SignAlgorithm signAlgorithm, SignFormat signFormat) {
		this(signAlgorithm, signFormat, "", null);
	}

	/**
	 * @param signFormat формат, который дает подписанные данные документа
	 * @param firstLine первая строка подписанных данных (подписи старого формата)
	 * @param data данные блока (null - пустой блок)
	 */
	public SignBlock(SignAlgorithm signAlgorithm, SignFormat signFormat, String firstLine, byte[] data) {
		this.signAlgorithm = signAlgorithm;
		this.signFormat = signFormat;
		this.firstLine = firstLine == null ? "" : firstLine;
		this.data = data;
	}

	public SignAlgorithm getSignAlgorithm() {
		return signAlgorithm;
	}

	public SignFormat getSignFormat() {
		return signFormat;
	}

	/**
	 * Первая строка подписанных данных (подписи старого формата).
	 */
	public String getFirstLine() {
		return firstLine;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
		signInfoList = null;
	}

	public int getDocDBID() {
		return docDBID;
	}

	public void setDocDBID(int docDBID) {
		this.docDBID = docDBID;
	}

	/**
	 * Подписи блока по порядку (объекты Sign с форматом подписи блока).
	 */
	public List<SignInfo> getSignInfoList() {
		if (signInfoList == null) {
			List<SignInfo> list = new ArrayList<SignInfo>();
			if (data != null && data.length >= 4) {
				int count = LittleEndian.intFromBytes(data, 0);
				int offset = 4;
				for (int i = 0; i < count; i++) {
					if (offset + 4 > data.length)
						throw new IllegalStateException("Блок подписей поврежден: нет подписи " + (i + 1) + " из " + count);
					int size = LittleEndian.intFromBytes(data, offset);
					offset += 4;
					if (size < 0 || offset + size > data.length)
						throw new IllegalStateException("Блок подписей поврежден: подпись " + (i + 1) + " длиной " + size);
					byte[] sign = new byte[size];
					System.arraycopy(data, offset, sign, 0, size);
					offset += size;
					list.add(new Sign(sign, signAlgorithm, signFormat));
				}
			}
			signInfoList = list;
		}
		return signInfoList;
	}
}
