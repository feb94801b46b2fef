// Stand-in for the host platform's transport base, the part the exchange engine uses: the route folders where packet files wait to be sent and where received files wait to be read, and what the engine asks of a transport.
package com.priretec.courier.si.transport;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigFactory;

/**
 * Транспорт: подключается к сети по способу связи организации (connect), передает файлы,
 * ждущие в папках маршрутов к корреспондентам (send), кладет принятые файлы в папки маршрутов от
 * корреспондентов (receive), отключается (disconnect).
 */
public abstract class TransportAdapter implements Transport {

	/**
	 * Индикатор хода работы, через который пользователь может прервать обмен; null - его нет.
	 */
	protected IProgressIndicator progressIndicator;

	public void setProgressIndicator(IProgressIndicator progressIndicator) {
		this.progressIndicator = progressIndicator;
	}

	/**
	 * EUserCancelled, если пользователь прервал обмен.
	 */
	protected void checkIfCancelled() throws EUserCancelled {
		if (progressIndicator != null)
			progressIndicator.checkCancelled();
	}

	/**
	 * Подключение организации org к сети network с параметрами context; abonents - корреспонденты,
	 * с которыми идет обмен; password - пароль, если он вводится при подключении (null - пароль
	 * параметров подключения).
	 */
	public abstract void connect(TransportNetwork network, LocalOrg org, Collection<ExternalOrg> abonents,
			AccessContext context, String password) throws Exception;

	/**
	 * Передает файл file корреспонденту to.
	 */
	public abstract void send(File file, ExternalOrg to) throws Exception;

	/**
	 * Принимает сообщения корреспондентов: их файлы ложатся в папки маршрутов от корреспондентов.
	 * Возвращает число принятых сообщений.
	 */
	public abstract int receive() throws Exception;

	public abstract void disconnect() throws Exception;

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
