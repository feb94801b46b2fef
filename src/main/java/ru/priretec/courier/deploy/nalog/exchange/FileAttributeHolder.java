/*
 * Records one file's state during processing: its path, whether checking passed, modification date
 * and size as text, and several boolean flags. Three constructors differ only in which of
 * needToSetUPFlag, transitForbiden and needToSetUPFlagForPresentation the caller supplies, and any
 * of these not supplied starts true. Most fields have setters, but fullPath, lastModDate, fileSize
 * and needToSetUPFlag are fixed once constructed.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import java.io.File;

class FileAttributeHolder {
	private boolean originalFileName;
	private boolean isInnCheck;
	private boolean isCodeNOCheck;
	private File fullPath;
	private boolean checkPassed;
	/**
	 * Date and size are kept as strings exactly as passed; nothing here parses or checks them.
	 */
	private String lastModDate;
	private String fileSize;
	private boolean isNeedToSetUPFlag;
	private boolean isTransitForbiden;
	private boolean isNeedToSetUPFlagForPresentation;
	
	/**
	 * The caller supplies needToSetUPFlag and transitForbiden; the presentation flag defaults to
	 * true.
	 */
	FileAttributeHolder( File fullPath, boolean checkPassed, String lastModDate, String fileSize, 
			boolean originalFileName, boolean innCheck, boolean codeNOCheck, 
			boolean needToSetUPFlag, boolean transitForbiden ){
		this.originalFileName = originalFileName;
		this.isInnCheck = innCheck;
		this.isCodeNOCheck = codeNOCheck;
		this.fullPath = fullPath;
		this.checkPassed = checkPassed;
		this.lastModDate = lastModDate;
		this.fileSize = fileSize;
		this.isNeedToSetUPFlag = needToSetUPFlag;
		this.isTransitForbiden = transitForbiden;
		this.isNeedToSetUPFlagForPresentation = true;
	}
	
	/**
	 * The caller supplies only the presentation flag; needToSetUPFlag and transitForbiden default
	 * to true.
	 */
	FileAttributeHolder( File fullPath, boolean checkPassed, String lastModDate, String fileSize, 
			boolean originalFileName, boolean innCheck, boolean codeNOCheck, 
			boolean needToSetUPFlagForPresentation ){
		this.fullPath = fullPath;
		this.checkPassed = checkPassed;
		this.lastModDate = lastModDate;
		this.fileSize = fileSize;
		this.originalFileName = originalFileName;
		this.isInnCheck = innCheck;
		this.isCodeNOCheck = codeNOCheck;
		this.isNeedToSetUPFlagForPresentation = needToSetUPFlagForPresentation;
		this.isNeedToSetUPFlag = true;
		this.isTransitForbiden = true;
	}
	
	/**
	 * All three extra flags default to true, the same defaults the other constructors use for
	 * flags they do not take.
	 */
	FileAttributeHolder( File fullPath, boolean checkPassed, String lastModDate, String fileSize, 
						boolean originalFileName, boolean isInnCheck, boolean isCodeNOCheck ){
		this.fullPath = fullPath;
		this.checkPassed = checkPassed;
		this.lastModDate = lastModDate;
		this.fileSize = fileSize;
		this.originalFileName = originalFileName;
		this.isInnCheck = isInnCheck;
		this.isCodeNOCheck = isCodeNOCheck;
		this.isNeedToSetUPFlag = true;
		this.isTransitForbiden = true;
		this.isNeedToSetUPFlagForPresentation = true;
	}
	
	public File getFullPath(){
		return fullPath;
	}
	
	public boolean isCheckPassed(){
		return checkPassed;
	}
	
	public String getLastModDate(){
		return lastModDate;
	}
	
	public String getFileSize(){
		return fileSize;
	}
	
	/**
	 * The check result can change after construction, unlike the path, date and size.
	 */
	public void setCheckPassed( boolean checkPassed ){
		this.checkPassed = checkPassed;
	}
	
	public void setOriginalFileName( boolean originalFileName ){
		this.originalFileName = originalFileName;
	}

	public boolean isOriginalFileName() {
		return originalFileName;
	}
	
	public boolean isInnCheck(){
		return isInnCheck;
	}
	
	public boolean isCodeNOCheck(){
		return isCodeNOCheck;
	}
	
	public void setInnCheck( boolean isInnCheck ){
		this.isInnCheck = isInnCheck;
	}
	
	public void setCodeNOCheck( boolean isCodeNOCheck ){
		this.isCodeNOCheck = isCodeNOCheck;
	}

	/**
	 * No setter exists, so this value is set only by the constructor chosen.
	 */
	public boolean isNeedToSetUPFlag() {
		return isNeedToSetUPFlag;
	}

	public boolean isTransitForbiden() {
		return isTransitForbiden;
	}

	public void setTransitForbiden(boolean isTransitForbiden) {
		this.isTransitForbiden = isTransitForbiden;
	}

	public boolean isNeedToSetUPFlagForPresentation() {
		return isNeedToSetUPFlagForPresentation;
	}

	public void setNeedToSetUPFlagForPresentation( boolean isNeedToSetUPFlagForPresentation ) {
		this.isNeedToSetUPFlagForPresentation = isNeedToSetUPFlagForPresentation;
	}	
}
