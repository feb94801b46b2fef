// Stand-in for the host platform's stream copier: only the member the module calls.
package com.priretec.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamPump {

	/** Copies the input to its end into the output; neither stream is closed (callers close or finish them). */
	public static void pumpStreams(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
