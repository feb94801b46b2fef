package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.pd.transport.TransportNetwork;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Transport;

import ru.priretec.core.Log;

/**
 * Класс для обмена сообщениями точка-файл.
 * 
 * 
 */
public class MNSJavaMailToFileHelper190R extends MNSJavaMailToEMailHelper190R {

	
    /**
     * Конструктор.
     * 
     * @param jMNSailAccessContext
     *            {@link MNSJavaMailAccessContext190R}
     * @param net
     *            {@link TransportNetwork}
     */
	public MNSJavaMailToFileHelper190R(
			JavaMailAccessContext jMNSailAccessContext,
			TransportNetwork net) {
        super(jMNSailAccessContext, net);
	}

    /**
     * Возвращает пароль для соединения.
     * 
     * @return {@link String}
     */
    protected String choosePassword() {
        // This helper always returns the fixed value "1" as its password.
        return "1";
    }
    
    /**
     * No mail transport exists for file exchange. MNSJavaMailToFileTransport.sendMessage writes
     * files and never uses its transport argument.
     */
    public Transport getTransport() {
		return null;
	}

	/**
	 * Starts empty so that getMessageCount returns 0 before any setFiles call. setFiles may later
	 * store null.
	 */
	private File[] files = new File[0];

	public void setFiles(File[] files) {
		this.files = files;
	}

    /**
     * Возвращает сообщение с индексом index и удаляет прочитанный файл.
     * 
     * @param index
     *            - индекс
     * @return {@link Message}
     * @throws MessagingException
     */
    protected Message getMessage(int index) throws MessagingException {
    	// The index is 1-based: index 1 reads files[0].
    	File file = files[index - 1];
    	
    	BufferedInputStream fis;

		try {
			fis = new BufferedInputStream(new FileInputStream(file));
    	} catch (FileNotFoundException ex) {
    		throw new MessagingException("Ошибка открытия файла " + file.getPath(), ex);
        }
    	Message message;
    	try {
	        // The message is parsed completely before the stream is closed, so no message content
	        // depends on the open file.
	        message = new MNSMimeMessage(null, fis);
		} finally {
	        try {
	        	fis.close();
	        } catch (IOException ex) {
	    		throw new MessagingException("Ошибка закрытия файла " + file.getPath(), ex);
	        }
		}
    	// The file is deleted as soon as it is read, so there is no deletion step later. If
    	// deletion fails, it is only logged, and the same file will be listed and read again.
    	if (!file.delete()) {
    		Log.error("Не удалось удалить файл: " + file);
    	}
    	return message;
    }
    
    /**
     * Подготавливает сообщение к удалению.
     * 
     * @param message
     *            {@link Message}
     */
    void setDeleteFlag(final Message message) throws MessagingException {
    	// Left empty because getMessage already deletes the file.
    	return;
    }
    
    /**
     * Разрывает соединение с сервером.
     */
    void disconnect() throws Exception {
    	// Nothing to close, since no server connection is opened.
    	return;
    }
    
    /**
     * Возвращает число сообщений на почтовом ящике.
     * 
     * @return int
     * @throws MessagingException
     */
    protected int getMessageCount() throws MessagingException {
    	// Null comes from File.listFiles when the directory cannot be listed, and it counts as no
    	// messages.
    	if (this.files == null) {
    		return 0;
    	}
    	return files.length;
    }
	

}
