/*
 * Joins the data files of a document's attachments, in the order the attachment list returns them,
 * into one byte array to be signed. Attachments whose type has the base system name "MNSNotSign"
 * are left out. Each data file is deleted once it has been read.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.format.sign.IDocSignFormat;
import com.priretec.courier.util.MNSUtils;
import com.priretec.util.StreamPump;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/*
 * Обертка формата для получения контента для подписания
 */
public class MNSSignFormat implements IDocSignFormat, ILegacyDocSignFormat {
	@Override
	public byte[] getDocContent(Doc doc) throws Exception {
		DocAttachContent attaches = doc.getContent().getAttaches();
		// With no attachments at all an exception is thrown, but if every attachment is skipped an
		// empty array is returned.
		if (attaches.size() == 0) {
			throw new Exception("Документ должен содержать вложение!");
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			for (DocAttach docAtt : doc.getContent().getAttaches()) {
				if (docAtt.getAttachType().getBaseSystemName().equals("MNSNotSign")) {
					continue;
				}
				// The data file is deleted in the finally block, so it is removed even if copying
				// it fails.
				File dataFile = MNSUtils.getAttachDataFile(docAtt);
				InputStream is = new BufferedInputStream(new FileInputStream(dataFile), 2048);
				try {
					// Bytes are appended with no separators, so two files of 10 and 20 bytes give
					// one 30-byte array.
					StreamPump.pumpStreams(is, baos);
				} finally {
					is.close();
					dataFile.delete();
				}
			}
			return baos.toByteArray();
		} finally {
			baos.close();
		}
	}
	
	/**
	 * The first line is ignored and the content is the same as for the one-argument version.
	 */
	public byte[] getDocContent(Doc doc, String firstLine) throws Exception {
		return getDocContent(doc);
	}
	
    public String getFirstLine(Doc doc) throws Exception {
        return "";
    }
}
