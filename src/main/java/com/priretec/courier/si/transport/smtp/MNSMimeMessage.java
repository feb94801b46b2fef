/*
 * Builds MimeMessage objects through constructors that each pass their arguments to the matching
 * JavaMail superclass constructor. The only change in behaviour is in updateHeaders, which
 * JavaMail calls before a message is saved.
 */
package com.priretec.courier.si.transport.smtp;

import java.io.InputStream;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeMessage;

public class MNSMimeMessage extends MimeMessage {

	public MNSMimeMessage(Session session) {
		super(session);
	}

	public MNSMimeMessage(Session session, InputStream is)
			throws MessagingException {
		super(session, is);
	}

	/**
	 * The argument is cast to MimeMessage, so any other Message type raises ClassCastException
	 * here.
	 */
	public MNSMimeMessage(Message message) throws MessagingException {
		super(new MimeMessage((MimeMessage) message));
	}

	public MNSMimeMessage(MimeMessage source) throws MessagingException {
		super(source);
	}

	protected MNSMimeMessage(Folder folder, int msgnum) {
		super(folder, msgnum);
	}

	protected MNSMimeMessage(Folder folder, InputStream is, int msgnum)
			throws MessagingException {
		super(folder, is, msgnum);
	}

	protected MNSMimeMessage(Folder folder, InternetHeaders headers,
			byte[] content, int msgnum) throws MessagingException {
		super(folder, headers, content, msgnum);
	}

	/**
	 * This overrides the superclass version without calling it, so only Mime-Version is set and
	 * the superclass's Message-ID update is skipped.
	 */
	protected void updateHeaders() throws MessagingException {
		setHeader("Mime-Version", "1.0");
	}

}
