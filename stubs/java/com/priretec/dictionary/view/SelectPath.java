// Stand-in for the host platform's path of a dictionary choice: only the members the module calls.
package com.priretec.dictionary.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.EUnknownTableName;
import com.priretec.dictionary.model.Relation;
import com.priretec.dictionary.model.Table;

/**
 * The dictionaries a choice passes through to reach a target dictionary. Built from the target
 * and the names of the relations followed back from it: target C with steps {B, A} follows C's
 * relation B to its dictionary, then that one's relation A. The steps run the other way, from the
 * farthest dictionary to the target; each step after the first knows the relation by which its
 * dictionary refers to the one of the step before.
 */
public class SelectPath {
	private final List<PathStep> steps = new ArrayList<PathStep>();

	public SelectPath(Table target) {
		this(target, new String[0]);
	}

	public SelectPath(Table target, String[] relationNames) {
		if (target == null) {
			throw new IllegalArgumentException("Справочник не задан");
		}
		Table table = target;
		for (String name : relationNames) {
			Relation relation = table.getRelation(name);
			if (relation == null) {
				throw new EUnknownTableName(table.getName() + "." + name);
			}
			steps.add(new PathStep(table, relation));
			table = relation.getTarget();
		}
		steps.add(new PathStep(table, null));
		Collections.reverse(steps);
	}

	/** path[0] names the target dictionary, the rest the relations followed back from it. */
	public SelectPath(String[] path) {
		this(target(path), rest(path));
	}

	private static Table target(String[] path) {
		Table table = DictRegistry.getInstance().getTableByName(path[0]);
		if (table == null) {
			throw new EUnknownTableName(path[0]);
		}
		return table;
	}

	private static String[] rest(String[] path) {
		String[] rest = new String[path.length - 1];
		System.arraycopy(path, 1, rest, 0, rest.length);
		return rest;
	}

	/** The steps, from the farthest dictionary to the target. */
	public Iterator<PathStep> getSteps() {
		return Collections.unmodifiableList(steps).iterator();
	}

	/** One dictionary of the path. */
	public static class PathStep {
		private final Table target;
		private final Relation nextTargetRef;

		PathStep(Table target, Relation nextTargetRef) {
			this.target = target;
			this.nextTargetRef = nextTargetRef;
		}

		public Table getTarget() {
			return target;
		}

		/** The relation by which this step's dictionary refers to the previous step's; null for the first step. */
		public Relation getNextTargetRef() {
			return nextTargetRef;
		}
	}
}
