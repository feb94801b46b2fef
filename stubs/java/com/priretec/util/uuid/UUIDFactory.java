// Stand-in for the host platform's UUID factory: only the members the module calls.
package com.priretec.util.uuid;

import java.util.UUID;

public class UUIDFactory {

	private static final UUIDFactory INSTANCE = new UUIDFactory();

	public static UUIDFactory getInstance() {
		return INSTANCE;
	}

	/** A new random (version 4) UUID; callers use its 36-character lower-case text form. */
	public UUID newRandomUUID() {
		return UUID.randomUUID();
	}
}
