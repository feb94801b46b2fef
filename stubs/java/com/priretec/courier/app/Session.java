// Stand-in for the host platform's session: one per run, with the settings, the current user and organisation.
package com.priretec.courier.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.util.ConfigProp;

public class Session {

	private static Session session;

	private final CoreManager coreManager;
	private final ConfigProp config;
	private final File stateFile;
	private final Properties stateHolder = new Properties();
	private User currentUser;
	private LocalOrg currentOrg;

	public Session(CoreManager coreManager, ConfigProp config, File stateFile) throws IOException {
		this.coreManager = coreManager;
		this.config = config;
		this.stateFile = stateFile;
		if (stateFile.exists())
			try (InputStream in = new FileInputStream(stateFile)) {
				stateHolder.load(in);
			}
	}

	public static Session getSession() {
		return session;
	}

	public static void setSession(Session current) {
		session = current;
	}

	public static CoreManager getCoreManager() {
		return session.coreManager;
	}

	public CoreManager getCurrentCoreManager() {
		return coreManager;
	}

	/**
	 * Настройки программы (Courier.cfg).
	 */
	public ConfigProp getConfig() {
		return config;
	}

	public String getProperty(String key, String defaultValue) {
		return config.getProperty(key, defaultValue);
	}

	public boolean getProperty(String key, boolean defaultValue) {
		return Boolean.parseBoolean(config.getProperty(key, Boolean.toString(defaultValue)));
	}

	/**
	 * Сохраняемое между запусками состояние окон и диалогов.
	 */
	public Properties getStateHolder() {
		return stateHolder;
	}

	public void saveState() throws IOException {
		try (OutputStream out = new FileOutputStream(stateFile)) {
			stateHolder.store(out, "Courier state");
		}
	}

	public User getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}

	public LocalOrg getCurrentOrg() {
		return currentOrg;
	}

	public void setCurrentOrg(LocalOrg currentOrg) {
		this.currentOrg = currentOrg;
	}
}
