// Stand-in for the host platform's transport access context: the base of the transports' connection settings, stored serialized in NetworkAccess.Config.
package com.priretec.courier.si.transport;

import java.io.Serializable;

public abstract class AccessContext implements Serializable {

	private static final long serialVersionUID = 1L;
}
