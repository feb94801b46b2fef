/*
 * Shared map from keys to DocTypeXMLCfgMap groups; getInstance lazily creates the single instance.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import java.util.HashMap;

public class CachedImportCfg extends HashMap<String, DocTypeXMLCfgMap> {

	private static CachedImportCfg instance;	
	
	private CachedImportCfg() {
	}
	
	public static CachedImportCfg getInstance() {
		return instance==null? (instance = new CachedImportCfg()) : instance;
	}
	
	/**
	 * Returns the first group whose lowercased key contains "представление", else null; with
	 * several matches, HashMap iteration order decides which one.
	 */
	public DocTypeXMLCfgMap getPresentationCfgMap() {
		
		for (String key: instance.keySet()) {
			
			DocTypeXMLCfgMap cfg = instance.get(key);
			
			if(key.toLowerCase().indexOf("представление")!=-1) {				
				return cfg;
			}
		}
		
		return null;
	}
}
