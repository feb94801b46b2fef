// Stand-in for the host platform's zip entry with Cyrillic (Cp866) names: only the members the module calls.
package ru.priretec.courier.zip;

import java.util.zip.ZipEntry;

public class ZipEntryRus extends ZipEntry {

	public ZipEntryRus(String name) {
		super(name);
	}
}
