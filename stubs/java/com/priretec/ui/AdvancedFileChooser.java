// Stand-in for the host platform's file chooser: only the members the module calls, over JFileChooser.
package com.priretec.ui;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * A JFileChooser opened at the given folder (or, for a file, at the folder that holds it).
 */
public class AdvancedFileChooser extends JFileChooser {
	private static final long serialVersionUID = 1L;

	public AdvancedFileChooser(File currentDirectory) {
		super(currentDirectory);
	}

	public AdvancedFileChooser(String currentDirectoryPath) {
		super(currentDirectoryPath);
	}
}
