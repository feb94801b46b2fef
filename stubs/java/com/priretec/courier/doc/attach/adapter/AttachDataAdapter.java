// Stand-in for the host platform's attachment data adapter of an exchange agreement: the attachment types it serves and their parameters.
package com.priretec.courier.doc.attach.adapter;

import com.priretec.courier.doc.attach.AttachParam;

public abstract class AttachDataAdapter {

	/**
	 * Системные имена типов вложений, с которыми работает адаптер.
	 */
	public abstract String[] getAttachTypes();

	/**
	 * Параметры вложений этих типов.
	 */
	protected abstract AttachParam[] getDefaultParams();
}
