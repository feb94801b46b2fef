// Stand-in for the host platform's names of the common attachment parameters (also the AttachParams table).
package com.priretec.courier.doc.attach;

public class AttachParams {

	public static final String FileName = "FileName";
	public static final String Comment = "Comment";
}
