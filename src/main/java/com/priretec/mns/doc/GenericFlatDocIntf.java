/*
 * Contract for a flat electronic document: getters for taxpayer and file-header values, the whole
 * header map, and parseFlatDoc, whose boolean reports whether parsing succeeded.
 */
package com.priretec.mns.doc;

import java.util.Map;

/**
 * Интерфейс для "простого" электронного документа
 */

public interface GenericFlatDocIntf {

	public String getTaxpayerINN(); 
	public String getTaxpayerKPP();
	public String getTaxpayerKIO();
	public String getTaxpayerOGRN();
	public String getTaxpayerTaxCode();
	
	public String getIdDoc();
	public String getIdFile();
	public String getTypeInfo();
	public String getFormatVersion();
	public String getRecipientId();
	
	public Map<String, String> getFileInfo();
	
	public boolean parseFlatDoc();
}
