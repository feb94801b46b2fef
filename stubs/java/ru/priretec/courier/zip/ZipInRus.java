// Stand-in for the host platform's zip reader with Cyrillic (Cp866) entry names: only the members the module calls.
package ru.priretec.courier.zip;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipInRus extends ZipInputStream {

	public ZipInRus(InputStream in) {
		super(in, Charset.forName("Cp866"));
	}

	@Override
	public ZipEntryRus getNextEntry() throws IOException {
		return (ZipEntryRus) super.getNextEntry();
	}

	@Override
	protected ZipEntry createZipEntry(String name) {
		return new ZipEntryRus(name);
	}
}
