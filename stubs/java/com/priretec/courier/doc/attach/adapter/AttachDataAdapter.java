// Stand-in for the host platform's attachment data adapter of an exchange agreement: the attachment types it serves and their parameters.
package com.priretec.courier.doc.attach.adapter;

import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachType;

public abstract class AttachDataAdapter {

	/**
	 * Системные имена типов вложений, с которыми работает адаптер.
	 */
	public abstract String[] getAttachTypes();

	/**
	 * Параметры вложений этих типов.
	 */
	protected abstract AttachParam[] getDefaultParams();

	/**
	 * Параметры вложения типа type, если адаптер работает с ним или с его базовым типом; иначе ни одного.
	 */
	public AttachParam[] getParams(AttachType type) {
		for (String name : getAttachTypes())
			if (name.equals(type.getSystemName()) || name.equals(type.getBaseSystemName()))
				return getDefaultParams();
		return new AttachParam[0];
	}
}
