// Stand-in for the host platform's transport base, the part the exchange engine uses: the route folders where packet files wait to be sent and where received files wait to be read.
package com.priretec.courier.si.transport;

import java.io.File;
import java.io.FileFilter;

import com.priretec.courier.doc.Org;
import com.priretec.util.ConfigFactory;

public class TransportAdapter {

	/**
	 * Настройка: корневая папка маршрутов (по умолчанию Route в рабочем каталоге).
	 */
	public static final String ROUTE_DIR_KEY = "Transport.RouteDir";

	/**
	 * Папка маршрута от организации from к организации to: &lt;корень&gt;/&lt;from&gt;/&lt;to&gt;.
	 * Исходящие файлы своей организации лежат в папке (своя, корреспондент), принятые от
	 * корреспондента - в папке (корреспондент, своя). Папка создается, если ее нет.
	 */
	public static File getLocalRouteDir(Org from, Org to) {
		File root = new File(ConfigFactory.getDefaultConfig().getProperty(ROUTE_DIR_KEY, "Route"));
		File dir = new File(new File(root, from.getSystemName()), to.getSystemName());
		dir.mkdirs();
		return dir;
	}

	/**
	 * Пропускает только файлы (не папки).
	 */
	public static class OnlyFilesFilter implements FileFilter {
		public boolean accept(File file) {
			return file.isFile();
		}
	}
}
