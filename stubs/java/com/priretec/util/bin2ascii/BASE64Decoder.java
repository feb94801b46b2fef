// Stand-in for the host platform's Base64 decoder (the old sun.misc shape): only the members the module calls.
package com.priretec.util.bin2ascii;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

public class BASE64Decoder {

	/** Decodes Base64 text, line breaks and other characters outside the alphabet skipped. */
	public byte[] decodeBuffer(String text) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException ex) {
			throw new IOException("Bad Base64 data: " + ex.getMessage(), ex);
		}
	}

	/** Decodes the whole Base64 text of the input into the output; neither stream is closed. */
	public void decodeBuffer(InputStream in, OutputStream out) throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		in.transferTo(text);
		out.write(decodeBuffer(text.toString("ISO-8859-1")));
	}
}
