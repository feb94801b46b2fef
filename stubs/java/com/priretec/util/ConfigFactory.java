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
	 * Настройка: название программы (ModelName); без нее в настройках - MODEL_NAME.
	 */
	public static final String MODEL_NAME_KEY = "ModelName";
	public static final String MODEL_NAME = "Sample Exchange Suite";

	/**
	 * Настройки программы, прочитанные при первом обращении.
	 */
	public static ConfigProp getDefaultConfig() {
		if (defaultConfig == null) {
			try {
				defaultConfig = loadConfig(configFileName);
				defaultConfig.putIfAbsent(MODEL_NAME_KEY, MODEL_NAME);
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
