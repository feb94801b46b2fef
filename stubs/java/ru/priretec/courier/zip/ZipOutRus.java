// Stand-in for the host platform's zip writer with Cyrillic (Cp866) entry names: only the members the module calls.
package ru.priretec.courier.zip;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipOutputStream;

public class ZipOutRus extends ZipOutputStream {

	public ZipOutRus(OutputStream out) {
		super(out, Charset.forName("Cp866"));
	}
}
