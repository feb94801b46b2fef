/*
 * Reads a file by passing a buffered stream over it to the format, wrapped in a DocumentSource
 * with the file, its name and the creator org. The caller's handler is wrapped in
 * MNSDocReadHandler190R.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.format.model.IFileReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class MNSStdFileReader190R implements IFileReader {
	
	private IDocFileFormat format;
	private Org creator;
	
	public MNSStdFileReader190R(IDocFileFormat format) {
		this.format = format;
	}
	
	public void setFileCreator(Org creator) {
		this.creator = creator;
	}
	
	/**
	 * creator stays null unless setFileCreator was called before this.
	 */
	public void readFile(File file, String name, IDocReadHandler h) throws Exception {
		InputStream is = new BufferedInputStream(new FileInputStream(file));
		try {
			format.read(new DocumentSource(is, file, name, creator), new MNSDocReadHandler190R(h));
		} finally {
			// Closing in finally releases the file even when the format's read throws.
			is.close();
		}
	}
}
