package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.format.legacy.exchange.oldformat.transport.smtp.MNSJavaMailToFileTransport_OldFormat;
import com.priretec.courier.format.legacy.exchange.oldformat.transport.smtp.MNSJavaMailTransportPriretecReport_OldFormat;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSMessageID2EMail;
import com.priretec.courier.util.MNSUtils;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipFile;

import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Transport;
import javax.mail.internet.MimeBodyPart;

/**
 * Транспорт EMail для обмена пакетами 190Р.
 * <p>
 * Отправка: письмо на каждый пакет, пакет - вложение; тема - префикс EMailHeaders.SUBJECT_PREFIX и
 * тема типа документа пакета (MnsDocProperty.Subject); заголовки: Message-ID письма,
 * X-Message-ID - идентификатор пакета из его описания, X-Tax-Code - код типа документооборота,
 * X-Tax-Version - версия формата, X-Mailer - название программы.
 * <p>
 * Прием: вложения письма ложатся в папку маршрута от корреспондента, а их имена с X-Message-ID
 * письма (без него - с Message-ID) записываются в MNSFileReceive; принятое письмо удаляется с
 * сервера.
 * <p>
 * При включенном старом формате (MNS.OldFormat) файл, который не пакет 190Р (имя не FNS_..., в нем
 * нет описания пакета), и письмо без такого вложения идут через транспорт старого формата
 * (MNSJavaMailTransportPriretecReport_OldFormat, для обмена через файлы -
 * MNSJavaMailToFileTransport_OldFormat).
 */
public class MNSJavaMailTransportPriretecReport
		extends JavaMailTransport {

	/**
	 * Начало имени файла пакета 190Р.
	 */
	private static final String PACKET_FILE_PREFIX = "FNS_";

	private MNSJavaMailTransportPriretecReport_OldFormat oldFormatTransport;

	/**
	 * @return контекст доступа к транспорту с параметрами по умолчанию (порты ФНС)
	 */
	public MNSJavaMailAccessContext190R getDefaultContext() {
		return new MNSJavaMailAccessContext190R();
	}

	/**
	 * Подключение с параметрами способа связи: контекст другого почтового транспорта
	 * преобразуется в {@link MNSJavaMailAccessContext190R}.
	 */
	public void connect(TransportNetwork transportNetwork, LocalOrg org,
			Collection<ExternalOrg> abonents, AccessContext context, String transportPassword) throws Exception {
		if (context instanceof MNSJavaMailAccessContext190R) {
			connect(transportNetwork, org, abonents, (MNSJavaMailAccessContext190R) context, transportPassword);
		} else if (context instanceof JavaMailAccessContext) {
			connect(transportNetwork, org, abonents,
					new MNSJavaMailAccessContext190R((JavaMailAccessContext) context), transportPassword);
		} else {
			throw new IllegalArgumentException("У способа связи сети " + transportNetwork
					+ " нет параметров почтового сервера: " + context);
		}
	}

	/**
	 * Подключение к транспорту.
	 *
	 * @param transportNetwork - адрес транспортной сети
	 * @param org - адрес организации-отправителя
	 * @param abonents - адреса организаций-получателей
	 * @param javaMailAccessContext - контекст подключения к сети
	 * @param transportPassword - пароль, введенный при подключении (null - пароль контекста)
	 * @throws Exception возникшее исключение
	 */
	public void connect(TransportNetwork transportNetwork, LocalOrg org,
			Collection<ExternalOrg> abonents, MNSJavaMailAccessContext190R javaMailAccessContext,
			String transportPassword) throws Exception {
		this.network = transportNetwork;
		this.localOrg = org;
		this.availableAbonents = abonents;
		this.javaMailHelper = new MNSJavaMailToEMailHelper190R(javaMailAccessContext, this.network, transportPassword);
		this.addTransportListener(this.javaMailHelper);
	}

	/**
	 * Отправляет файл: пакет 190Р - письмом этого транспорта, файл старого формата - через
	 * транспорт старого формата.
	 */
	public void send(File file, ExternalOrg to) throws Exception {
		if (isOldFormatFile(file)) {
			MNSJavaMailTransportPriretecReport_OldFormat oldFormat = getOldFormatTransport();
			Message msg = oldFormat.getSendMessage(getLocalOrg(), to, file, createMessage(to));
			oldFormat.sendMessage(msg, to, getMailTransport(), file, getLocalOrg());
		} else {
			super.send(file, to);
		}
	}

	/**
	 * Письмо с пакетом 190Р во вложении и темой его типа документа.
	 */
	protected Message getSendMessage(Org to, File file) throws Exception {
		String subject = MNSDocumentProperty.getSubjectByFileName(file.getName());
		if (subject == null) {
			throw new Exception("Не найдены свойства документа для пакета " + file.getName());
		}
		Message msg = createMessage(to);
		msg.setSubject(CommonUtils.encodeTextForMessage(subject.length() == 0
				? EMailHeaders.SUBJECT_PREFIX : EMailHeaders.SUBJECT_PREFIX + " " + subject));
		MimeBodyPart part = attachFile(msg, file);
		part.setContentID(MNSJavaMailAccessContext.FILE_CONTENT_ID);
		return msg;
	}

	/**
	 * Отправляет письмо: после saveChanges ставятся заголовки пакета, и письмо уходит копией
	 * {@link MNSMimeMessage}, которая их не пересчитывает.
	 */
	protected void sendMessage(Message msg, Transport mnsTranport, File fileOut, Org to) throws Exception {
		if (msg.getAllRecipients() == null) {
			throw new MessagingException("У корреспондента " + to + " нет адреса в сети " + network);
		}
		msg.saveChanges();
		setHeaders(msg, fileOut);
		Message newMsg = new MNSMimeMessage(msg);
		mnsTranport.sendMessage(newMsg, newMsg.getAllRecipients());
	}

	/**
	 * Заголовки письма с пакетом file.
	 */
	protected void setHeaders(Message msg, File file) throws Exception {
		OpisPacket description = ExchangeUtil.getOpisPacketByFilePacket(file);
		msg.setHeader(EMailHeaders.MESSAGE_ID, MNSMessageID2EMail.generateWithTransportName());
		msg.setHeader(EMailHeaders.X_MESSAGE_ID, getXMessageID(file));
		if (description.getExchangeTypeID() != null) {
			msg.setHeader(EMailHeaders.X_TAX_CODE, CommonUtils.encodeTextForMessage(description.getExchangeTypeID()));
		}
		if (description.getFormatVersion() != null) {
			msg.setHeader(EMailHeaders.X_TAX_VERSION, CommonUtils.encodeTextForMessage(description.getFormatVersion()));
		}
		if (ExchangeUtil.getNameProgram() != null) {
			msg.setHeader(EMailHeaders.X_MAILER, CommonUtils.encodeTextForMessage(ExchangeUtil.getNameProgram()));
		}
	}

	/**
	 * Идентификатор пакета из его описания.
	 */
	protected String getXMessageID(File file) throws Exception {
		return MNSMessageID2EMail.getMessageIDByPacket(file);
	}

	/**
	 * Принимает письмо корреспондента from; true - письмо принято. Письмо старого формата принято,
	 * если транспорт старого формата пометил его к удалению (письмо без приложений, для которого не
	 * найден исходный документ, он не принимает).
	 */
	protected boolean receiveMessage(Message message, ExternalOrg from) throws Exception {
		if (ExchangeUtil.isOldFormat() && !hasPacket(message)) {
			Component parent = progressIndicator != null ? progressIndicator.getParentComponent() : null;
			getOldFormatTransport().receiveFiles(parent, message, getLocalOrg(), from);
			return message.isSet(Flags.Flag.DELETED);
		}
		List<File> files = saveAttachments(message, getLocalRouteDir(from, getLocalOrg()));
		String xMessageID = getHeader(message, EMailHeaders.X_MESSAGE_ID);
		if (xMessageID == null) {
			xMessageID = getHeader(message, EMailHeaders.MESSAGE_ID);
		}
		for (File file : files) {
			MNSUtils.insertFileNameReceive(file.getName(), xMessageID);
		}
		return !files.isEmpty();
	}

	private static String getHeader(Message message, String name) throws MessagingException {
		String[] values = message.getHeader(name);
		return values == null || values.length == 0 ? null : values[0].trim();
	}

	/**
	 * Есть ли у части письма вложение - пакет 190Р (по имени файла).
	 */
	private static boolean hasPacket(Part part) throws Exception {
		if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				BodyPart bodyPart = multipart.getBodyPart(i);
				if (hasPacket(bodyPart)) {
					return true;
				}
			}
			return false;
		}
		String fileName = MNSUtils.decodeTextBase64(part.getFileName());
		return fileName.toUpperCase().startsWith(PACKET_FILE_PREFIX);
	}

	/**
	 * Файл старого формата: старый формат включен, а файл - не пакет 190Р.
	 */
	protected boolean isOldFormatFile(File file) {
		if (!ExchangeUtil.isOldFormat() || file.getName().toUpperCase().startsWith(PACKET_FILE_PREFIX)) {
			return false;
		}
		try (ZipFile zip = new ZipFile(file)) {
			return zip.getEntry(ExchangeUtil.PACKAGE_DESCRIPTION_FILE_NAME) == null;
		} catch (IOException ex) {
			return true;
		}
	}

	/**
	 * Транспорт старого формата: для обмена через файлы - пишущий в каталог обмена этого
	 * транспорта.
	 */
	protected MNSJavaMailTransportPriretecReport_OldFormat getOldFormatTransport() {
		if (oldFormatTransport == null) {
			if (this instanceof MNSJavaMailToFileTransport) {
				MNSJavaMailToFileTransport_OldFormat fileTransport = new MNSJavaMailToFileTransport_OldFormat();
				fileTransport.setExchangePoint(((MNSJavaMailToFileTransport) this).getExchangePoint());
				oldFormatTransport = fileTransport;
			} else {
				oldFormatTransport = new MNSJavaMailTransportPriretecReport_OldFormat();
			}
		}
		return oldFormatTransport;
	}
}
