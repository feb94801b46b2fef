// Stand-in for the host platform's runner of external programs: only the members the module calls.
package com.priretec.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a program, copies its output and error output to the given streams and waits for it to end.
 */
public class Executor {

	private final PrintStream out;
	private final PrintStream err;

	public Executor(PrintStream out, PrintStream err) {
		this.out = out;
		this.err = err;
	}

	/**
	 * Runs a command line: words are split at spaces, except inside double quotes (a quoted word
	 * is trimmed). Returns the program's exit code.
	 */
	public int exec(String command) throws IOException, InterruptedException {
		return exec(split(command));
	}

	/**
	 * Runs the program cmd[0] with the arguments cmd[1..]; returns its exit code.
	 */
	public int exec(String[] cmd) throws IOException, InterruptedException {
		List<String> words = new ArrayList<String>();
		for (String word : cmd)
			words.add(unquote(word));
		Process process = new ProcessBuilder(words).start();
		process.getOutputStream().close();
		Thread copyErr = copy(process.getErrorStream(), err);
		copy(process.getInputStream(), out).join();
		copyErr.join();
		return process.waitFor();
	}

	private static String unquote(String word) {
		return word.length() > 1 && word.startsWith("\"") && word.endsWith("\"") ? word.substring(1, word.length() - 1).trim()
				: word;
	}

	private static String[] split(String command) {
		List<String> words = new ArrayList<String>();
		StringBuilder word = new StringBuilder();
		boolean quoted = false;
		boolean started = false;
		for (char c : command.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				started = true;
			} else if (Character.isWhitespace(c) && !quoted) {
				if (started)
					words.add(word.toString().trim());
				word.setLength(0);
				started = false;
			} else {
				word.append(c);
				started = true;
			}
		}
		if (started)
			words.add(word.toString().trim());
		return words.toArray(new String[0]);
	}

	private static Thread copy(final InputStream in, final PrintStream to) {
		Thread t = new Thread(() -> {
			try (InputStream is = in) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = is.read(buf)) > 0)
					to.write(buf, 0, n);
				to.flush();
			} catch (IOException e) {
				e.printStackTrace(to);
			}
		});
		t.start();
		return t;
	}
}
