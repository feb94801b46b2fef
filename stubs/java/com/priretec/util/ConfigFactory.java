// Stand-in for the host platform's access to its settings file (Courier.cfg).
package com.priretec.util;

import java.io.IOException;

public class ConfigFactory {

	private static String configFileName = "Courier.cfg";
	private static ConfigProp defaultConfig;

	public static String getConfigFileName() {
		return configFileName;
	}

	public static ConfigProp loadConfig(String fileName) throws IOException {
		return new ConfigProp(fileName);
	}

	/**
	 * Настройки программы, прочитанные при первом обращении.
	 */
	public static ConfigProp getDefaultConfig() {
		if (defaultConfig == null) {
			try {
				defaultConfig = loadConfig(configFileName);
			} catch (IOException e) {
				throw new IllegalStateException("Не удалось прочитать " + configFileName, e);
			}
		}
		return defaultConfig;
	}

	public static void setDefaultConfig(ConfigProp config) {
		defaultConfig = config;
	}

	public static void setConfigFileName(String fileName) {
		configFileName = fileName;
		defaultConfig = null;
	}
}
