package com.priretec.courier.action.handlers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import ru.priretec.core.Log;

/**
 * 
 * Обработка изменения префикса почты для различных организаций.<br>
 * Перечень организаций считывается из файла orgId.txt
 */
public class ChangeOrgMail {

	/**
	 * Relative path with a backslash separator, resolved against the working directory.
	 */
	static final File propertyFile = new File("nalog\\orgId.txt");

	private static Map<String, String> emails;
	private static Map<String, String> orgsId;
	private static boolean loadFailed;

	private static void init() {
		emails = new HashMap<String, String>(1);
		orgsId = new HashMap<String, String>(1);
		loadFailed = false;

		// Each line is oldEmail,newEmail,id and the key is trimmed and upper-cased. "A,B,7" maps
		// orgsId A to 7 and emails A to B, while "A,B" maps orgsId A to B and stores no email.
		// After a read error, whatever was loaded is used for that lookup and init is retried on the next one.
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(propertyFile)));
			try {
				String line;
				while ((line = br.readLine()) != null) {
					StringTokenizer tokenizer = new StringTokenizer(line, ",");
					if (!tokenizer.hasMoreTokens()) {
						continue;
					}
					String oldEmail = tokenizer.nextToken().trim().toUpperCase();
					String newEmail = null;
					if (tokenizer.hasMoreTokens()) {
						newEmail = tokenizer.nextToken();
						newEmail = (newEmail != null) ? newEmail.trim() : null;
					}
					String id = null;
					if (tokenizer.hasMoreTokens()) {
						id = tokenizer.nextToken();
						id = id != null ? id.trim() : null;
					}
					
					if (id == null || id.length() == 0) {
						orgsId.put(oldEmail, newEmail);
					} else {
						orgsId.put(oldEmail, id);
						emails.put(oldEmail, newEmail);
					}
				}
			} finally {
				br.close();
			}
		} catch (IOException e) {
			loadFailed = true;
			Log.error("Ошибка чтения файла " + propertyFile, e);
		}

	}

	/**
	 * Lookup is case-sensitive against upper-cased keys. Returns null when the file is absent, the
	 * key is unknown, or it maps to null.
	 */
	public static String getOrgId(String oldEmail) {
		if (!isPropertyFile()) {
			return null;
		}
		if (orgsId == null || loadFailed) {
			init();
		}
		if (orgsId.containsKey(oldEmail)) {
			return orgsId.get(oldEmail);
		}
		return null;
	}
	
	public static String getEmail(String oldEmail) {
		if (!isPropertyFile()) {
			return null;
		}
		if (emails == null || loadFailed) {
			init();
		}
		if (emails.containsKey(oldEmail)) {
			return emails.get(oldEmail);
		}
		return null;
	}

	private static boolean isPropertyFile() {
		return propertyFile.exists();
	}

}
