// Stand-in for the host platform's naming of the file that a document is written to.
package com.priretec.courier.format.model;

import java.io.File;

import com.priretec.courier.doc.Doc;

public interface IDocFileName {

	/**
	 * Файл в папке path, в который будет записан документ doc (файл еще не создан).
	 */
	File createFileName(File path, Doc doc) throws Exception;
}
