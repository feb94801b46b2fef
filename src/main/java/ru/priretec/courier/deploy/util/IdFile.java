/*
 * Reuses IdDoc's insert and lookup against IDFileCount by overriding the two query getters. The
 * static helpers inherited from IdDoc still build an IdDoc, so to use IDFileCount call the
 * instance methods on an IdFile.
 */
package ru.priretec.courier.deploy.util;

public class IdFile extends IdDoc {
	private static String QWERY_SELECT = "SELECT Doc FROM IDFileCount WHERE IDFile=?";
	private static String QWERY_INSERT = "INSERT INTO IDFileCount (Doc, IDFile) VALUES (?,?)";
	
	@Override
	protected String getQueryInsert() {
		return QWERY_INSERT;
	}
	
	@Override
	protected String getQuerySelect() {
		return QWERY_SELECT;
	}
}
