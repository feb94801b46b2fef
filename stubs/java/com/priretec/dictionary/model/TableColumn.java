// Stand-in for the host platform's dictionary column: only the members the module calls.
package com.priretec.dictionary.model;

/**
 * A column of a dictionary: either the dictionary's own SQL column, or a column of a related
 * dictionary reached through a relation, whose system name is then "RELATION.COLUMN"
 * (for example "POI_PL.INN"). Values of "int" columns are Integer, of "string" columns String.
 */
public class TableColumn {
	public static final String TYPE_STRING = "string";
	public static final String TYPE_INT = "int";

	private final String systemName;
	private final String sqlName;
	private final String caption;
	private final String type;
	private final Relation relation;

	TableColumn(String systemName, String sqlName, String caption, String type, Relation relation) {
		this.systemName = systemName;
		this.sqlName = sqlName;
		this.caption = caption == null || caption.isEmpty() ? systemName : caption;
		this.type = type == null || type.isEmpty() ? TYPE_STRING : type;
		if (!TYPE_STRING.equals(this.type) && !TYPE_INT.equals(this.type)) {
			throw new IllegalArgumentException("Неизвестный тип колонки " + systemName + ": " + type);
		}
		this.relation = relation;
	}

	/** The SQL name of the column in the table that holds it. */
	public String getColumnName() {
		return sqlName;
	}

	/** The name the module uses for the column: "INN", or "POI_PL.INN" through a relation. */
	public String getSystemColumnName() {
		return systemName;
	}

	public String getCaption() {
		return caption;
	}

	/** The relation the column is reached through; null for the dictionary's own column. */
	public Relation getRelation() {
		return relation;
	}

	public boolean isInt() {
		return TYPE_INT.equals(type);
	}

	/**
	 * The value as this column stores it: an Integer for an int column (null for null or blank
	 * text), a String otherwise.
	 */
	public Object toValue(Object value) {
		if (value == null) {
			return null;
		}
		if (!isInt()) {
			return value.toString();
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		String text = value.toString().trim();
		if (text.isEmpty()) {
			return null;
		}
		try {
			return Integer.valueOf(text);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Колонка " + systemName + " ждет целое число, а не '" + value + "'");
		}
	}

	@Override
	public String toString() {
		return systemName;
	}
}
