package com.priretec.courier.view.attach;

import java.io.File;

/**
 * Акция просмотра вложения со стилем MNS_PACKET.xsl
 * из каталога AISONBO\XSL
 *
 */
public class ViewAttachOfServiceDocAISO extends ViewAttachOfServiceDoc {

	public ViewAttachOfServiceDocAISO() {
		// Replaces the stylesheet directory for every call on this instance.
		ATTR_PATH_XSL = new File(System.getProperty("user.dir"), "AISONBO" + File.separator + "XSL").getPath();
	}
	
	/**
	 * Получить файл стиля ("MNS_PACKET.xsl") для форматирования документа в html
	 */
	@Override
	protected File getNeedXSLFileName(File xslPath, File file) throws Exception {
		// xslSaxon is set even when the file is missing; null is returned in that case.
		xslSaxon = new File(xslPath, "MNS_PACKET.xsl");
		File xsl = new File(xslPath, "MNS_PACKET.xsl");
		if (xsl.exists()) {
			return xsl;
		}
		return null;
	}
	
	/**
	 * Получить файл для просмотра по html-file и xslFile
	 */
	@Override
	protected File getFile(File xslPath, File file, File xslFile) throws Exception {
		// The view file is produced by getFileForSaxon from the attachment and the chosen
		// stylesheet.
		return getFileForSaxon(file, xslFile);
	}
	
}
