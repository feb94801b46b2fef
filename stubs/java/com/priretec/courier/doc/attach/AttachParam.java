// Stand-in for the host platform's registry of attachment parameters (file name, comment, packet id ...).
package com.priretec.courier.doc.attach;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttachParam {

	private static final Map<String, AttachParam> PARAMS = new LinkedHashMap<String, AttachParam>();

	static {
		addParam(AttachParams.FileName, String.class, "Имя файла", "Имя файла вложения");
		addParam(AttachParams.Comment, String.class, "Комментарий", "Комментарий к вложению");
	}

	private final String name;
	private final Class<?> type;
	private final String caption;
	private final String description;
	private final boolean visible;

	private AttachParam(String name, Class<?> type, String caption, String description, boolean visible) {
		this.name = name;
		this.type = type;
		this.caption = caption;
		this.description = description;
		this.visible = visible;
	}

	public static synchronized AttachParam addParam(String name, Class<?> type, String caption, String description,
			boolean visible) {
		AttachParam param = PARAMS.get(name);
		if (param == null) {
			param = new AttachParam(name, type, caption, description, visible);
			PARAMS.put(name, param);
		}
		return param;
	}

	public static AttachParam addParam(String name, Class<?> type, String caption, String description) {
		return addParam(name, type, caption, description, false);
	}

	/**
	 * Зарегистрированный параметр; неизвестное имя регистрируется как текстовый параметр.
	 */
	public static AttachParam getParam(String name) {
		return addParam(name, String.class, name, name);
	}

	public String getName() {
		return name;
	}

	public Class<?> getType() {
		return type;
	}

	public String getCaption() {
		return caption;
	}

	public String getDescription() {
		return description;
	}

	public boolean isVisible() {
		return visible;
	}

	@Override
	public String toString() {
		return name;
	}
}
