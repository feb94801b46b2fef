/*
 * Accepts a file when its name, not its path, matches pattern under CommonUtils.isPattern. The
 * one-argument constructor sets asIs to true, so false is passed as the third argument.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.courier.model.CommonUtils;

import java.io.File;
import java.io.FileFilter;

public class MNSFileFilter implements FileFilter {

	private final String pattern;
	private boolean asIs;
	
	MNSFileFilter(String pattern){
		this(pattern, true);
	}
	
	MNSFileFilter(String pattern, boolean asIs){
		this.pattern = pattern;
		this.asIs = asIs;
	}
	
	@Override
	public boolean accept(File pathname) {
		String fname = pathname.getName();
		return CommonUtils.isPattern(fname, pattern, !asIs);
	}

}
