// Stand-in for the host platform's locator of configuration files named in the settings.
package com.priretec.courier.util;

import java.io.File;

import com.priretec.util.ConfigFactory;

public class ConfigHelper {

	/** Каталог файлов настройки в рабочем каталоге программы. */
	public static final String CONFIG_DIR = "Config";

	private static final ConfigHelper INSTANCE = new ConfigHelper();

	private ConfigHelper() {
	}

	public static ConfigHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * Файл настройки: путь из ключа настроек key, если он задан, иначе defaultName в каталоге Config.
	 * Относительный путь берется от рабочего каталога.
	 */
	public File getConfigFile(String key, String defaultName) {
		String path = ConfigFactory.getDefaultConfig().getProperty(key);
		if (path == null || path.trim().isEmpty())
			return new File(CONFIG_DIR, defaultName);
		return new File(path.trim());
	}
}
