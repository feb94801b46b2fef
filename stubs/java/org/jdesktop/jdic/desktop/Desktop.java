// Stand-in for the JDIC desktop library (no served package): opens a file through java.awt.Desktop.
package org.jdesktop.jdic.desktop;

import java.io.File;
import java.io.IOException;

public class Desktop {

	/**
	 * Opens the file in the program that the desktop associates with it.
	 */
	public static void open(File file) throws IOException {
		if (!java.awt.Desktop.isDesktopSupported() || !java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.OPEN))
			throw new IOException("Открытие файлов средствами рабочего стола не поддерживается: " + file);
		java.awt.Desktop.getDesktop().open(file);
	}
}
