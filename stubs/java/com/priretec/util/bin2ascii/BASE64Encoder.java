// Stand-in for the host platform's Base64 encoder (the old sun.misc shape): only the member the module calls.
package com.priretec.util.bin2ascii;

import java.util.Base64;

public class BASE64Encoder {

	/** Base64 in lines of 76 characters separated by "\n", as the old encoder split them (callers strip or keep the breaks). */
	public String encode(byte[] data) {
		return Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(data);
	}
}
