// Stand-in for the host platform's mail helper: the SMTP and POP3 connections (javax.mail) of an e-mail access context.
package com.priretec.courier.si.transport.smtp;

import java.util.Arrays;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Service;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;

import com.priretec.courier.pd.transport.TransportNetwork;

import ru.priretec.core.Log;

/**
 * Соединения с почтовым сервером по параметрам подключения: SMTP для отправки (getTransport),
 * почтовый ящик INBOX по POP3 для приема (getMessageCount, getMessage, setDeleteFlag).
 * Соединения открываются при первом обращении; disconnect закрывает их и удаляет с сервера
 * сообщения, помеченные к удалению. Как слушатель транспорта javax.mail пишет в журнал, какие
 * письма доставлены.
 */
public class JavaMailHelper implements TransportListener {

	public static final String IN_FOLDER_NAME = "INBOX";

	protected final JavaMailAccessContext accessContext;
	protected final TransportNetwork network;
	private final String password;

	private Session session;
	private Transport transport;
	private Store store;
	private Folder folder;

	public JavaMailHelper(JavaMailAccessContext accessContext, TransportNetwork network) {
		this.accessContext = accessContext;
		this.network = network;
		this.password = null;
	}

	/**
	 * password - пароль, введенный при подключении; null - пароль параметров подключения.
	 */
	public JavaMailHelper(JavaMailAccessContext accessContext, TransportNetwork network, String password) {
		this.accessContext = accessContext;
		this.network = network;
		this.password = password;
	}

	public JavaMailAccessContext getAccessContext() {
		return accessContext;
	}

	/**
	 * Пароль учетной записи: введенный при подключении, иначе - параметров подключения.
	 */
	protected String choosePassword() {
		return password != null ? password : accessContext.getPassword();
	}

	/**
	 * Имя учетной записи: имя параметров подключения, если оно задано, иначе адрес абонента.
	 */
	protected String getLogin() {
		String user = accessContext.getUserName();
		return user != null && !user.trim().isEmpty() ? user.trim() : accessContext.getAddress();
	}

	/**
	 * Свойства POP3 сессии javax.mail: сервер, порт, таймауты, шифрование.
	 */
	protected Properties getPOP3CustomProperties() {
		Properties props = new Properties();
		putServerProperties(props, "pop3", accessContext.getServerAddressPOP3(), accessContext.getPopPort());
		return props;
	}

	/**
	 * Свойства SMTP сессии javax.mail: сервер, порт, таймауты, шифрование, аутентификация.
	 */
	protected Properties getSMTPCustomProperties() {
		Properties props = new Properties();
		putServerProperties(props, "smtp", accessContext.getServerAddressSMTP(), accessContext.getSmtpPort());
		props.put("mail.smtp.auth", String.valueOf(accessContext.isSmtpAuthentication()));
		if (accessContext.getAddress() != null && !accessContext.getAddress().trim().isEmpty())
			props.put("mail.smtp.from", accessContext.getAddress().trim());
		return props;
	}

	private void putServerProperties(Properties props, String protocol, String host, int port) {
		String prefix = "mail." + protocol + ".";
		if (host != null && !host.trim().isEmpty())
			props.put(prefix + "host", host.trim());
		props.put(prefix + "port", String.valueOf(port));
		props.put(prefix + "connectiontimeout", String.valueOf(accessContext.getConnectionTimeout() * 1000));
		props.put(prefix + "timeout", String.valueOf(accessContext.getTimeout() * 1000));
		switch (accessContext.getStrategyName()) {
		case SSL:
			props.put(prefix + "ssl.enable", "true");
			break;
		case SSL_TLS:
			props.put(prefix + "starttls.enable", "true");
			props.put(prefix + "starttls.required", "true");
			break;
		default:
			break;
		}
	}

	/**
	 * Сессия javax.mail с параметрами подключения.
	 */
	public Session getSession() {
		if (session == null) {
			Properties props = getSMTPCustomProperties();
			props.putAll(getPOP3CustomProperties());
			session = Session.getInstance(props);
		}
		return session;
	}

	/**
	 * Транспорт SMTP, подключенный к серверу (с входом, если сервер требует аутентификации).
	 */
	public Transport getTransport() throws MessagingException {
		if (transport == null || !transport.isConnected()) {
			Transport t = getSession().getTransport("smtp");
			if (accessContext.isSmtpAuthentication())
				connect(t, accessContext.getServerAddressSMTP(), accessContext.getSmtpPort(), getLogin(), choosePassword());
			else
				connect(t, accessContext.getServerAddressSMTP(), accessContext.getSmtpPort(), null, null);
			transport = t;
		}
		return transport;
	}

	/**
	 * Открытый на чтение и запись почтовый ящик INBOX сервера POP3.
	 */
	protected Folder openMailFolder() throws MessagingException {
		if (folder != null && folder.isOpen())
			return folder;
		if (store == null || !store.isConnected()) {
			Store s = getSession().getStore("pop3");
			connect(s, accessContext.getServerAddressPOP3(), accessContext.getPopPort(), getLogin(), choosePassword());
			store = s;
		}
		folder = store.getFolder(IN_FOLDER_NAME);
		folder.open(Folder.READ_WRITE);
		return folder;
	}

	/**
	 * Подключение с повторами (число попыток и пауза - параметров подключения); неверное имя или
	 * пароль не повторяются.
	 */
	private void connect(Service service, String host, int port, String user, String pwd) throws MessagingException {
		int attempts = Math.max(1, accessContext.getMaxAttempts());
		for (int attempt = 1;; attempt++) {
			try {
				service.connect(host, port, user, pwd);
				return;
			} catch (AuthenticationFailedException e) {
				throw new AuthenticationFailedException("Неверное имя или пароль учетной записи " + user + " на сервере "
						+ host + ":" + port + (e.getMessage() == null ? "" : ": " + e.getMessage().trim()));
			} catch (MessagingException e) {
				if (attempt >= attempts)
					throw e;
				Log.warn("Нет соединения с " + host + ":" + port + " (попытка " + attempt + " из " + attempts + "): " + e.getMessage());
				try {
					Thread.sleep(accessContext.getPauseBetweenAttempts() * 1000L);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					throw e;
				}
			}
		}
	}

	/**
	 * Число сообщений в почтовом ящике.
	 */
	protected int getMessageCount() throws MessagingException {
		return openMailFolder().getMessageCount();
	}

	/**
	 * Сообщение почтового ящика с номером index (с 1).
	 */
	protected Message getMessage(int index) throws MessagingException {
		return openMailFolder().getMessage(index);
	}

	/**
	 * Помечает сообщение к удалению с сервера (оно удаляется при disconnect).
	 */
	void setDeleteFlag(final Message message) throws MessagingException {
		message.setFlag(Flags.Flag.DELETED, true);
	}

	/**
	 * Закрывает почтовый ящик (сообщения, помеченные к удалению, удаляются) и соединения.
	 */
	void disconnect() throws Exception {
		MessagingException error = null;
		try {
			if (folder != null && folder.isOpen())
				folder.close(true);
		} catch (MessagingException e) {
			error = e;
		}
		folder = null;
		for (Service service : Arrays.asList(store, transport)) {
			try {
				if (service != null && service.isConnected())
					service.close();
			} catch (MessagingException e) {
				if (error == null)
					error = e;
			}
		}
		store = null;
		transport = null;
		if (error != null)
			throw error;
	}

	@Override
	public void messageDelivered(TransportEvent e) {
		Log.info("Письмо доставлено: " + Arrays.toString(e.getValidSentAddresses()));
	}

	@Override
	public void messageNotDelivered(TransportEvent e) {
		Log.error("Письмо не доставлено: " + Arrays.toString(e.getInvalidAddresses()) + Arrays.toString(e.getValidUnsentAddresses()));
	}

	@Override
	public void messagePartiallyDelivered(TransportEvent e) {
		Log.warn("Письмо доставлено не всем: доставлено " + Arrays.toString(e.getValidSentAddresses()) + ", не доставлено "
				+ Arrays.toString(e.getInvalidAddresses()) + Arrays.toString(e.getValidUnsentAddresses()));
	}
}
