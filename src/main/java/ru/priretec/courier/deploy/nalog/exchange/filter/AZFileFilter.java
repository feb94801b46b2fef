package ru.priretec.courier.deploy.nalog.exchange.filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Аудиторские заключения к бухгалтерской отчетности: no_buhaz*.tif, pdf, jpg.
 */
public class AZFileFilter extends FileFilter {

	/** Маска имени в нижнем регистре. */
	public static final String MASK = "^no_buhaz.*[.](tif|pdf|jpg)$";

	@Override
	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		return name.matches(MASK);
	}

	@Override
	public String getDescription() {
		return "Аудиторские заключения к бухгалтерской отчетности";
	}
}
