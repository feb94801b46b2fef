// Stand-in for the host platform's catalogue of attachment types, filled from the module configuration.
package com.priretec.courier.doc.attach;

import java.util.LinkedHashMap;
import java.util.Map;

import com.priretec.courier.doc.EUnknownAttachType;

public class AttachBuilder {

	private static final AttachBuilder INSTANCE = new AttachBuilder();

	private final Map<String, AttachType> types = new LinkedHashMap<String, AttachType>();

	public static AttachBuilder getInstance() {
		return INSTANCE;
	}

	public void addAttachType(AttachType type) {
		types.put(type.getSystemName(), type);
	}

	public AttachType findAttachType(String systemName) throws EUnknownAttachType {
		AttachType type = types.get(systemName);
		if (type == null)
			throw new EUnknownAttachType(systemName);
		return type;
	}
}
