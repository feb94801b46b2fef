// Stand-in for the host platform's little-endian helpers: only the members the module calls.
package com.priretec.util;

public class LittleEndian {

	/** Reads the 4-byte little-endian int that starts at offset. */
	public static int intFromBytes(byte[] data, int offset) {
		return (data[offset] & 0xFF)
				| (data[offset + 1] & 0xFF) << 8
				| (data[offset + 2] & 0xFF) << 16
				| (data[offset + 3] & 0xFF) << 24;
	}

	/** Writes the value as 4 little-endian bytes into data from offset. */
	public static void intToBytes(byte[] data, int offset, int value) {
		data[offset] = (byte) value;
		data[offset + 1] = (byte) (value >>> 8);
		data[offset + 2] = (byte) (value >>> 16);
		data[offset + 3] = (byte) (value >>> 24);
	}
}
