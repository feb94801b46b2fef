// Stand-in for the host platform's direction of a document type (the "type" property of a document type).
package com.priretec.courier.doc;

public enum DocTypeDirection {
	Input, Output, InputOutput
}
