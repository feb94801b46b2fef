/*
 * Decides whether an attachment may be viewed: any attachment outside the MNSNotSign base system,
 * plus two named server-message types within it.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachType;

public class OpenAttachActionMNS extends OpenAttachActionBase {

	public boolean isViewAttach(DocAttach docAttach) {
		AttachType at = docAttach.getAttachType();
		if(!at.getBaseSystemName().equals("MNSNotSign")
				||at.getName().equals("Сообщение почтового сервера")
				||at.getName().equals("Сообщение сервера автоматической обработки"))
			return true;
		return false;
	}
}
