package ru.priretec.courier.deploy.nalog.exchange.filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Все приложения к бухгалтерской отчетности: пояснительные записки, аудиторские заключения, прочие (ЗШП).
 */
public class BuhFileFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		return name.matches(PZFileFilter.MASK) || name.matches(AZFileFilter.MASK) || name.matches(SHFileFilter.MASK);
	}

	@Override
	public String getDescription() {
		return "Приложения к бухгалтерской отчетности";
	}
}
