// Stand-in for the host platform's file helpers: only the members the module calls.
package com.priretec.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CFile {

	/** The folder for temporary files: java.io.tmpdir. */
	public static File getTmpDirectory() {
		return new File(System.getProperty("java.io.tmpdir"));
	}

	/** Creates a new empty file in the temporary folder (prefix of 3 characters or more). */
	public static File createTempFile(String prefix, String suffix) throws IOException {
		return File.createTempFile(prefix, suffix, getTmpDirectory());
	}

	/** Creates a new empty file in the folder given. */
	public static File createTempFile(String prefix, String suffix, File dir) throws IOException {
		return File.createTempFile(prefix, suffix, dir);
	}

	/**
	 * A new file in the temporary folder, unique, whose name is the prefix, a unique part and the last
	 * component of fileName, so it keeps the extension of the file it holds.
	 */
	public static File createTempFileName(String prefix, String fileName) throws IOException {
		return File.createTempFile(prefix, "_" + new File(fileName).getName(), getTmpDirectory());
	}

	/** Copies the file with its attributes, replacing the target; the target's folder is created when absent. */
	public static void copyFile(File from, File to) throws IOException {
		makeParent(to);
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
	}

	/** Moves the file, replacing the target; the target's folder is created when absent. */
	public static void moveFile(File from, File to) throws IOException {
		makeParent(to);
		Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Makes the file writable again. */
	public static void unsetReadOnlyAttribute(File file) throws IOException {
		if (!file.setWritable(true)) {
			throw new IOException("Cannot make writable: " + file);
		}
	}

	private static void makeParent(File file) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory()) {
			Files.createDirectories(parent.toPath());
		}
	}
}
