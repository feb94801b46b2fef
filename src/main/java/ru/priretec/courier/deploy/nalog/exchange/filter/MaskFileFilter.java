package ru.priretec.courier.deploy.nalog.exchange.filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Фильтр окна выбора файлов по маскам имени в нижнем регистре (регулярные выражения для всего
 * имени): файл проходит, если его имя подходит под одну из масок; папки пропускаются всегда.
 */
abstract class MaskFileFilter extends FileFilter {

	private final String description;
	private final String[] masks;

	MaskFileFilter(String description, String... masks) {
		this.description = description;
		this.masks = masks;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		for (String mask : masks)
			if (name.matches(mask))
				return true;
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
