// Stand-in for the host platform's file-chooser filter by name masks: only the members the module calls.
package com.priretec.ui;

import java.io.File;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders and the files whose name matches one of the masks, ignoring case. A mask with '*'
 * or '?' is a wildcard pattern of the whole name ("NO_*.xml"; "*.*" is every file); any other mask
 * is an extension, with or without its dot (".pdf", "xml").
 */
public class ExtensionFileFilter extends FileFilter {
	private final Pattern[] patterns;
	private final String description;

	public ExtensionFileFilter(String[] masks, String description) {
		this.description = description;
		patterns = new Pattern[masks.length];
		for (int i = 0; i < masks.length; i++) {
			patterns[i] = toPattern(masks[i].trim());
		}
	}

	private static Pattern toPattern(String mask) {
		if (mask.equals("*.*")) {
			mask = "*";
		} else if (mask.indexOf('*') < 0 && mask.indexOf('?') < 0) {
			mask = "*" + (mask.startsWith(".") ? mask : "." + mask);
		}
		StringBuilder regex = new StringBuilder();
		for (char c : mask.toCharArray()) {
			if (c == '*') {
				regex.append(".*");
			} else if (c == '?') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		for (Pattern p : patterns) {
			if (p.matcher(f.getName()).matches()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
