// Stand-in for the host platform's choice made in a dictionary window: only the members the module calls.
package com.priretec.dictionary.view;

import java.util.LinkedHashMap;
import java.util.Map;

import com.priretec.dictionary.model.Relation;
import com.priretec.dictionary.model.TableRecord;

/**
 * The record chosen in the target dictionary of a select path, and the records chosen on the way
 * to it, each under the name of the relation that leads from the following step to it. Used both
 * for a result and for the filter a dialog starts with.
 */
public class Selection {
	private TableRecord targetRecord;
	private final Map<String, TableRecord> pathRecords = new LinkedHashMap<String, TableRecord>();

	public TableRecord getTargetRecord() {
		return targetRecord;
	}

	public void setTargetRecord(TableRecord record) {
		targetRecord = record;
	}

	public void addPathRecord(Relation relation, TableRecord record) {
		addPathRecord(relation.getName(), record);
	}

	public void addPathRecord(String relationName, TableRecord record) {
		pathRecords.put(relationName.toUpperCase(), record);
	}

	/** The record chosen through the relation; null when there is none. */
	public TableRecord getRecordForRelation(Relation relation) {
		return getRecordForRelationName(relation.getName());
	}

	public TableRecord getRecordForRelationName(String relationName) {
		return pathRecords.get(relationName.toUpperCase());
	}
}
