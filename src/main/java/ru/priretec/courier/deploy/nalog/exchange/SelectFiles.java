/*
 * Opens an AdvancedFileChooser rooted at baseDir and stores the selection in flist; as a Runnable,
 * the dialog can be started through run. A caller first calls one of the init overloads, which set
 * baseDir and append filters, and then calls run. The filter list is never cleared, so repeated
 * init calls add to it. The first filter in the list becomes the current one.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.ExtensionFileFilter;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import ru.priretec.courier.deploy.nalog.exchange.filter.ExtensionFileNameFilter;

public class SelectFiles implements Runnable {
	
	public File[] flist;

	public Component parent;

	public File baseDir;

	/**
	 * When false, the result is a one-element array holding the single chosen file.
	 */
	public boolean isMultiselection = true;

	public List<FileFilter> extensionFileNameFilterList = new ArrayList<FileFilter>(1);

	public SelectFiles(Component parent) {
		this.parent = parent;
	}

	/**
	 * importPath must not be null; an empty path means the working directory. A blank mask becomes
	 * "*.*" and a blank type becomes "Все файлы".
	 */
	public void init(String importPath, String filemask, String filetype) {
		baseDir = importPath.length() == 0 ? new File(System.getProperty("user.dir")) : new File(importPath);
		ExtensionFileNameFilter filter = new ExtensionFileNameFilter(new String[] { (filemask != null && filemask.trim().length() != 0 ? filemask : "*.*") },
				(filetype != null && filetype.trim().length() != 0 ? filetype : "Все файлы"));
		extensionFileNameFilterList.add(filter);
	}
	
	public void init(String importPath, String[] filemask, String[] filetype) {
		baseDir = importPath.length() == 0 ? new File(System.getProperty("user.dir")) : new File(importPath);
		// The arrays are parallel, mask i paired with type i. Any null, empty or mismatched pair,
		// such as 2 masks and 3 types, gives one catch-all filter instead.
		if (filemask == null || filemask.length == 0 || filetype == null || filetype.length == 0 || filemask.length != filetype.length){
			extensionFileNameFilterList.add(new ExtensionFileFilter(new String[] {"*.*"}, "Все файлы"));		
		} else {	
			for (int i = 0; i < filemask.length; i++) {				
				String fileMask = filemask[i];
				String fileType = filetype[i];
				ExtensionFileFilter extensionFilter = new ExtensionFileFilter(new String[] {fileMask}, fileType);
				extensionFileNameFilterList.add(extensionFilter);
			}
		}
	}
	

	@Override
	public void run() {
		flist = selectFiles(parent);
	}

	private File[] selectFiles(Component parent) {

		AdvancedFileChooser fChooser = new AdvancedFileChooser(baseDir);
		fChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fChooser.setMultiSelectionEnabled(isMultiselection);

		// Add first item as current filter
		FileFilter mainFailFilter = (extensionFileNameFilterList.size() > 0 ? extensionFileNameFilterList.get(0) : null);

		for (FileFilter ff : extensionFileNameFilterList) {
			fChooser.addChoosableFileFilter(ff);
		}

		// If no init ran, the list is empty and null is passed as the current filter.
		fChooser.setFileFilter(mainFailFilter);

		// Called after the filters are added, so the dialog offers only the listed filters.
		fChooser.setAcceptAllFileFilterUsed(false);

		int dialogResult = fChooser.showOpenDialog(parent);

		// Cancel and error return an empty array rather than null.
		if (dialogResult == JFileChooser.CANCEL_OPTION || dialogResult == JFileChooser.ERROR_OPTION) {
			return new File[0];
		}
		return fChooser.isMultiSelectionEnabled() ? fChooser.getSelectedFiles() : new File[] { fChooser.getSelectedFile() };
	}

}
