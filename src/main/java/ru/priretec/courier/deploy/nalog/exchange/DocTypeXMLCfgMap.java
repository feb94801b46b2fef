/*
 * Maps keys to DocTypeXMLCfg objects; getInstance lazily creates one shared instance and returns
 * it afterwards.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import java.util.HashMap;

public class DocTypeXMLCfgMap extends HashMap<String, DocTypeXMLCfg> {

	private static DocTypeXMLCfgMap instance;	
	
	public static DocTypeXMLCfgMap getInstance() {
		return instance==null? (instance = new DocTypeXMLCfgMap()) : instance;
	}
}
