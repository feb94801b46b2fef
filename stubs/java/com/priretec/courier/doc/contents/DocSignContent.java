// Stand-in for the host platform's signatures of a document: its own signatures (Sign) and the block of signatures of the old exchange format.
package com.priretec.courier.doc.contents;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignBlock;

public class DocSignContent implements Iterable<ISignInfo> {

	private final Doc doc;
	private final List<Sign> signs = new ArrayList<Sign>();
	private SignBlock legacySigns;

	public DocSignContent(Doc doc) {
		this.doc = doc;
	}

	public Doc getOwnedDoc() {
		return doc;
	}

	/**
	 * Подписи документа без блока подписей старого формата (изменяемый список; сохраняется с
	 * документом).
	 */
	public List<Sign> getSigns() {
		return signs;
	}

	public void addSign(Sign sign) {
		signs.add(sign);
	}

	/**
	 * Блок подписей старого формата; null, если его нет.
	 */
	public SignBlock getLegacySigns() {
		return legacySigns;
	}

	public void setLegacySigns(SignBlock legacySigns) {
		this.legacySigns = legacySigns;
		if (legacySigns != null && doc.getDBID() != 0)
			legacySigns.setDocDBID(doc.getDBID());
	}

	/**
	 * Все подписи документа: его подписи, затем подписи блока старого формата.
	 */
	@Override
	public Iterator<ISignInfo> iterator() {
		List<ISignInfo> all = new ArrayList<ISignInfo>(signs);
		if (legacySigns != null)
			all.addAll(legacySigns.getSignInfoList());
		return all.iterator();
	}
}
