// Stand-in for the host platform's list of dial-up phone numbers of an access context.
package com.priretec.courier.si.transport;

import java.io.Serializable;
import java.util.Vector;

public class PhoneNumberList implements Serializable {

	private static final long serialVersionUID = 1L;

	private Vector<String> list = new Vector<String>();

	public Vector<String> getList() {
		return list;
	}

	public void setList(Vector<String> list) {
		this.list = list;
	}
}
