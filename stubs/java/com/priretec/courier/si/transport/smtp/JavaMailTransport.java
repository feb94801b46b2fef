// Stand-in for the host platform's e-mail transport: each packet file goes by SMTP as a mail with the file attached; the files attached to the mails of the POP3 mailbox come into the route folders (javax.mail).
package com.priretec.courier.si.transport.smtp;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.event.TransportListener;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.si.transport.TransportAdapter;
import com.sun.mail.pop3.POP3Message;

import ru.priretec.core.Log;

/**
 * Транспорт SMTP/POP3. Отправка: письмо с адреса абонента на адреса корреспондента в сети
 * транспорта (NetworkAddress), файл - вложение, тема - имя файла. Прием: письма почтового ящика
 * абонента; корреспондент письма - тот, чей адрес - адрес отправителя; вложения ложатся в папку
 * маршрута от корреспондента, принятое письмо удаляется с сервера. Письмо не от корреспондента,
 * непринятое или с ошибкой остается на сервере (файл письма из каталога обмена удален при
 * чтении), и receive сообщает о нем.
 */
public class JavaMailTransport extends TransportAdapter {

	protected TransportNetwork network;
	protected LocalOrg localOrg;
	protected Collection<ExternalOrg> availableAbonents;
	protected JavaMailHelper javaMailHelper;

	/**
	 * true - содержимое принятого письма POP3 не держится в памяти после его обработки.
	 */
	protected boolean clearMessageCache = true;

	private final List<TransportListener> transportListeners = new ArrayList<TransportListener>();
	private javax.mail.Transport listenedTransport;
	private int receivedCount;
	private final List<String> receiveErrors = new ArrayList<String>();

	@Override
	public void connect(TransportNetwork network, LocalOrg org, Collection<ExternalOrg> abonents, AccessContext context,
			String password) throws Exception {
		if (!(context instanceof JavaMailAccessContext))
			throw new IllegalArgumentException("У способа связи сети " + network + " нет параметров почтового сервера: " + context);
		this.network = network;
		this.localOrg = org;
		this.availableAbonents = abonents;
		this.javaMailHelper = new JavaMailHelper((JavaMailAccessContext) context, network, password);
		addTransportListener(javaMailHelper);
	}

	/**
	 * Слушатель писем, отправляемых по SMTP.
	 */
	public void addTransportListener(TransportListener listener) {
		transportListeners.add(listener);
	}

	public LocalOrg getLocalOrg() {
		return localOrg;
	}

	/**
	 * Транспорт SMTP помощника со слушателями; null, если у помощника его нет.
	 */
	protected javax.mail.Transport getMailTransport() throws MessagingException {
		javax.mail.Transport transport = javaMailHelper.getTransport();
		if (transport != null && transport != listenedTransport) {
			for (TransportListener listener : transportListeners)
				transport.addTransportListener(listener);
			listenedTransport = transport;
		}
		return transport;
	}

	@Override
	public void send(File file, ExternalOrg to) throws Exception {
		Message msg = getSendMessage(to, file);
		sendMessage(msg, getMailTransport(), file, to);
	}

	/**
	 * Письмо корреспонденту to с файлом file во вложении; тема - имя файла.
	 */
	protected Message getSendMessage(Org to, File file) throws Exception {
		Message msg = createMessage(to);
		msg.setSubject(file.getName());
		attachFile(msg, file);
		return msg;
	}

	/**
	 * Пустое письмо с адреса абонента на адреса корреспондента to в сети транспорта.
	 */
	protected Message createMessage(Org to) throws Exception {
		MimeMessage msg = new MimeMessage(javaMailHelper.getSession());
		String address = javaMailHelper.getAccessContext().getAddress();
		if (address != null && !address.trim().isEmpty())
			msg.setFrom(new InternetAddress(address.trim()));
		InternetAddress[] recipients = getAddresses(to);
		if (recipients.length > 0)
			msg.setRecipients(Message.RecipientType.TO, recipients);
		msg.setSentDate(new Date());
		return msg;
	}

	/**
	 * Содержимое письма - файл file вложением (multipart/mixed из одной части); возвращает эту часть.
	 */
	protected MimeBodyPart attachFile(Message msg, File file) throws MessagingException {
		MimeBodyPart part = new MimeBodyPart();
		part.setDataHandler(new DataHandler(new FileDataSource(file)));
		part.setFileName(file.getName());
		part.setDisposition(Part.ATTACHMENT);
		MimeMultipart multipart = new MimeMultipart();
		multipart.addBodyPart(part);
		msg.setContent(multipart);
		return part;
	}

	/**
	 * Адреса корреспондента в сети транспорта.
	 */
	protected InternetAddress[] getAddresses(Org org) throws Exception {
		List<InternetAddress> result = new ArrayList<InternetAddress>();
		if (org instanceof ExternalOrg)
			for (NetworkAddress address : Session.getCoreManager().getNetworkManager()
					.getListByOrgAndTransportNetwork((ExternalOrg) org, network))
				if (address.getAddress() != null && !address.getAddress().trim().isEmpty())
					result.addAll(Arrays.asList(InternetAddress.parse(address.getAddress().trim())));
		return result.toArray(new InternetAddress[0]);
	}

	/**
	 * Отправляет письмо по SMTP.
	 */
	protected void sendMessage(Message msg, javax.mail.Transport mailTransport, File fileOut, Org to) throws Exception {
		if (msg.getAllRecipients() == null)
			throw new MessagingException("У корреспондента " + to + " нет адреса в сети " + network);
		msg.saveChanges();
		mailTransport.sendMessage(msg, msg.getAllRecipients());
	}

	@Override
	public int receive() throws Exception {
		receivedCount = 0;
		receiveErrors.clear();
		receive(new ArrayList<ExternalOrg>(availableAbonents));
		if (!receiveErrors.isEmpty())
			throw new MessagingException("Принято сообщений: " + receivedCount + "; не приняты: " + String.join("; ", receiveErrors));
		return receivedCount;
	}

	/**
	 * Прием из почтового ящика абонента: он один для всех корреспондентов externalOrgList,
	 * корреспондент письма узнается по адресу отправителя.
	 */
	protected void receive(List<ExternalOrg> externalOrgList) throws Exception {
		setReceiveProgressInfo(null);
		receiveFiles(null);
	}

	/**
	 * Сообщает, от кого идет прием (null - из почтового ящика от всех корреспондентов).
	 */
	protected void setReceiveProgressInfo(ExternalOrg from) {
		String info = from == null ? "Прием сообщений: " + javaMailHelper.getAccessContext() : "Прием сообщений от " + from;
		Log.info(info);
		if (progressIndicator != null)
			progressIndicator.setProcessedInfo(info);
	}

	/**
	 * Принимает сообщения помощника; from - их корреспондент, null - корреспондент каждого
	 * письма по адресу его отправителя. Принятое письмо удаляется (deleteMessage).
	 */
	protected void receiveFiles(ExternalOrg from) throws Exception {
		int count = javaMailHelper.getMessageCount();
		for (int i = 1; i <= count; i++) {
			Message message = javaMailHelper.getMessage(i);
			try {
				ExternalOrg sender = from != null ? from : findSender(message);
				if (sender == null)
					receiveErrors.add(describe(message) + ": отправитель - не корреспондент, письмо оставлено на сервере");
				else if (receiveMessage(message, sender)) {
					deleteMessage(message, i);
					receivedCount++;
				} else // письмо без папки прочитано из файла (каталог обмена .eml), а файл удален при чтении
					receiveErrors.add(describe(message) + ": не принято, "
							+ (message.getFolder() != null ? "оно оставлено на сервере" : "его файл удален при чтении"));
			} catch (Exception ex) {
				Log.error("Ошибка приема письма " + describe(message), ex);
				receiveErrors.add(describe(message) + ": " + ex.getMessage());
			}
			if (clearMessageCache && message instanceof POP3Message)
				((POP3Message) message).invalidate(true);
			checkIfCancelled();
		}
	}

	/**
	 * Корреспондент, адрес которого в сети транспорта - адрес отправителя письма; null - нет такого.
	 */
	protected ExternalOrg findSender(Message message) throws Exception {
		Address[] senders = message.getFrom();
		if (senders == null)
			return null;
		for (Address sender : senders)
			if (sender instanceof InternetAddress)
				for (ExternalOrg org : availableAbonents)
					for (InternetAddress address : getAddresses(org))
						if (address.getAddress().equalsIgnoreCase(((InternetAddress) sender).getAddress()))
							return org;
		return null;
	}

	/**
	 * Кладет вложения письма в папку маршрута от корреспондента from; true - письмо принято.
	 */
	protected boolean receiveMessage(Message message, ExternalOrg from) throws Exception {
		return !saveAttachments(message, getLocalRouteDir(from, localOrg)).isEmpty();
	}

	/**
	 * Записывает в папку dir части письма, у которых есть имя файла; возвращает файлы.
	 */
	protected List<File> saveAttachments(Part part, File dir) throws Exception {
		List<File> files = new ArrayList<File>();
		saveAttachments(part, dir, files);
		return files;
	}

	private void saveAttachments(Part part, File dir, List<File> files) throws Exception {
		if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++)
				saveAttachments(multipart.getBodyPart(i), dir, files);
			return;
		}
		String fileName = part.getFileName();
		if (fileName == null || fileName.trim().isEmpty())
			return;
		// имя без пути: вложение ложится только в папку dir
		fileName = MimeUtility.decodeText(fileName.trim());
		fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
		if (fileName.isEmpty() || fileName.equals(".") || fileName.equals(".."))
			throw new MessagingException("Недопустимое имя файла вложения: " + part.getFileName());
		File file = new File(dir, fileName);
		try (InputStream in = part.getInputStream()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		files.add(file);
	}

	/**
	 * Помечает принятое письмо к удалению с сервера.
	 */
	protected void deleteMessage(Message mess, int i) throws MessagingException {
		javaMailHelper.setDeleteFlag(mess);
	}

	protected static String describe(Message message) {
		try {
			return "письмо " + Arrays.toString(message.getFrom()) + " \"" + message.getSubject() + "\"";
		} catch (MessagingException e) {
			return "письмо " + message.getMessageNumber();
		}
	}

	@Override
	public void disconnect() throws Exception {
		if (javaMailHelper != null)
			javaMailHelper.disconnect();
	}
}
