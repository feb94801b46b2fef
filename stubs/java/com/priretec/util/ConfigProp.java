// Stand-in for the host platform's settings file: Java properties (UTF-8) read from and saved to a file.
package com.priretec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class ConfigProp extends Properties {

	private File file;

	public ConfigProp() {
	}

	/**
	 * Читает файл настроек; отсутствующий файл дает пустые настройки.
	 */
	public ConfigProp(File file) throws IOException {
		this.file = file;
		if (file.exists())
			try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				load(in);
			}
	}

	public ConfigProp(String fileName) throws IOException {
		this(new File(fileName));
	}

	/**
	 * Логическая настройка: "true" (без учета регистра) - да.
	 */
	public boolean getProperty(String key, boolean defaultValue) {
		String value = getProperty(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public File getFile() {
		return file;
	}

	public void save(String fileName, String comment) throws IOException {
		try (Writer out = new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8)) {
			store(out, comment);
		}
	}
}
