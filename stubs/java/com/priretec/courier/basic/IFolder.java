// Stand-in for the host platform's folder interface.
package com.priretec.courier.basic;

import com.priretec.courier.doc.FolderType;

public interface IFolder {

	String getName();

	FolderType getType();
}
