/*
 * Lazily loads every KND/FormName row of qref_KND_RepName into a static map on the first lookup,
 * then answers later lookups from memory, returning "" for an unknown code.
 */
package com.priretec.mns.doc;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class CaptionFromKND {

	private static final String GET_CAPTION_FROM_KND =
		"SELECT KND, FormName FROM qref_KND_RepName";
	
	public static volatile Map<String, String> captionFromKND;
	
	public static String getCaptionFromKND(String knd) throws Exception {
		if (captionFromKND == null)
			init();
		return captionFromKND.containsKey(knd) ? captionFromKND.get(knd) : "";
	}

	private static synchronized void init() throws Exception {
		// Rechecked under the lock so threads that waited here do not query again; if the query
		// throws, the field stays null and the next lookup retries.
		if (captionFromKND != null)
			return;
		Map<String, String> map = new HashMap<String, String>();
		DBMS db = DBMS.getSystemDBMS();
		db.lockConnection();
		try {
			PreparedStatement s = db
					.prepareStatement(GET_CAPTION_FROM_KND);
			try {
				ResultSet r = s.executeQuery();
				try {
					while (r.next()) {
						map.put(r.getString(1), r.getString(2));
					}
					captionFromKND = map;

				} finally {
					r.close();
				}
			} finally {
				s.close();
			}
		} finally {
			db.releaseConnection();
		}
	}
}
