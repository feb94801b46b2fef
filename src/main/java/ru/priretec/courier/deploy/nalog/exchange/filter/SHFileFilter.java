package ru.priretec.courier.deploy.nalog.exchange.filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Прочие приложения к бухгалтерской отчетности: no_buhzshp*.tif, pdf, jpg.
 */
public class SHFileFilter extends FileFilter {

	/** Маска имени в нижнем регистре. */
	public static final String MASK = "^no_buhzshp.*[.](tif|pdf|jpg)$";

	@Override
	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		return name.matches(MASK);
	}

	@Override
	public String getDescription() {
		return "Прочие приложения к бухгалтерской отчетности (ЗШП)";
	}
}
