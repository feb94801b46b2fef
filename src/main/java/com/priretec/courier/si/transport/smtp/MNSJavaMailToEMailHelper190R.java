package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.pd.transport.TransportNetwork;

import java.util.Properties;

import javax.mail.Folder;
import javax.mail.MessagingException;

/**
 * Класс для обмена сообщениями с поддержкой сеансов со сленгом ФНС.
 * 
 * 
 */
public class MNSJavaMailToEMailHelper190R 
extends JavaMailHelper {


    /**
     * Конструктор.
     * 
     * @param jMNSailAccessContext {@link MNSJavaMailAccessContext190R}
     * @param net {@link TransportNetwork}
     */
    public MNSJavaMailToEMailHelper190R(
            JavaMailAccessContext jMNSailAccessContext,
            TransportNetwork net) {
        // Passes the context and network unchanged to JavaMailHelper.
        super(jMNSailAccessContext, net);
    }
    /**
     * Конструктор.
     * 
     * @param jMNSailAccessContext {@link MNSJavaMailAccessContext190R}
     * @param net {@link TransportNetwork}
     */
    public MNSJavaMailToEMailHelper190R(
			JavaMailAccessContext jMNSailAccessContext,
            TransportNetwork net, 
            String password) throws Exception {
        super(jMNSailAccessContext, net, password);
    }


    /**
     * Возвращает число сообщений на почтовом ящике.
     * 
     * @return int
     * @throws MessagingException
     */
    protected int getMessageCount() throws MessagingException {
        // A missing folder counts as zero messages.
        try {
            int result = 0;
            Folder folder = openMailFolder();
            if (folder != null) {
                result = folder.getMessageCount();
            }
            return result;
        } catch (Exception ex) {

            // Any failure is rethrown as MessagingException that carries only the original message
            // text, not the cause.
            throw new MessagingException(ex.getMessage());
        }
    }


    /**
     * Возвращает опции POP3 <br/>
     * mail.pop3.disabletop=true запрещает использование команды TOP.
     * 
     * @return {@link Properties}.
     */
    protected java.util.Properties getPOP3CustomProperties() {
        Properties props = super.getPOP3CustomProperties();
        // Stops JavaMail from using the POP3 TOP command to fetch headers, so whole messages are
        // retrieved. Other properties from the superclass are kept.
        props.put("mail.pop3.disabletop", true);
        return props;
    }
}
