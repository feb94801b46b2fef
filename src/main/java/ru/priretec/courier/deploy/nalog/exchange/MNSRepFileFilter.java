/*
 * Filters a Swing file chooser by name patterns, joining them with || before matching through
 * CommonUtils.isPattern.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.courier.model.CommonUtils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class MNSRepFileFilter extends FileFilter{
	
	private String [] patterns;
	private String descr;
	
	public MNSRepFileFilter(String[] pat){
		this(pat, "Файлы налоговой отчетности");
	}
	
	public MNSRepFileFilter(String[] pat, String description){
		patterns = pat;
		descr = description;
	}
	@Override
	public boolean accept(File pathname) {
		
		StringBuffer pattern = new StringBuffer();
		// For {"*.xml", "*.txt"} this yields "*.xml||*.txt". A null array gives a length of 0, so
		// the loop is skipped.
		for(int i=0, length = patterns == null ? 0 : patterns.length; i<length; i++){			
			pattern.append(patterns[i]);
			if(i!=length-1){
				pattern.append("||");
			}
		}
		
		// Directories are always accepted, and a null or empty array accepts everything, as does a
		// single "*.*" pattern below.
		if (pathname.isDirectory() || patterns == null || patterns.length == 0){
			return true;

		}
		
		if(pattern.toString().equals("*.*")){
			return true;
		}
		
		String fname = pathname.getName();
		return CommonUtils.isPattern(fname, pattern.toString());
	}

	@Override
	public String getDescription() {		
		return descr;
	}
	
	public String[] getExtensions(){
		return patterns;
	}

}
