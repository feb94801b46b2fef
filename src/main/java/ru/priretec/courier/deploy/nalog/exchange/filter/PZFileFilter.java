package ru.priretec.courier.deploy.nalog.exchange.filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Пояснительные записки к бухгалтерской отчетности: no_buhpz*.rtf, doc, xls, tif, pdf, jpg.
 */
public class PZFileFilter extends FileFilter {

	/** Маска имени в нижнем регистре. */
	public static final String MASK = "^no_buhpz.*[.](rtf|doc|xls|tif|pdf|jpg)$";

	@Override
	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		return name.matches(MASK);
	}

	@Override
	public String getDescription() {
		return "Пояснительные записки к бухгалтерской отчетности";
	}
}
