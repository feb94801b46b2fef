package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.TransportAdapter;
import com.priretec.courier.util.MNSMessageID2File;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import ru.priretec.core.Log;

/**
 * Точка обмена ф/файл.
 * 
 * 
 */
public class MNSJavaMailToFileTransport
        extends MNSJavaMailTransportPriretecReport {

	/**
	 * The root of the exchange tree, taken from the access context in connect. Every route
	 * directory lies below it.
	 */
	private File exchangePoint;

	private static final String EML_FILE_EXTENSION = ".eml";
	
    /**
     * @return Контекст доступа к транспорту с параметрами по умолчанию
     */
    public MNSJavaMailAccessContext190R getDefaultContext() {
    	// Unlike MNSJavaMailToFileTransportType.getDefaultContext, this also calls setDefaults on
    	// the new context.
    	MNSJavaMailAccessContext190R ac = new MNSJavaMailToFileTransportAccessContext();
    	ac.setDefaults();
        return ac;
    }

    /**
     * Подключение к транспорту.
     * 
     * @param transportNetwork - адрес транспортной сети
     * @param org - адрес организации-отправителя
     * @param abonents - адреса организаций-получателей
     * @param javaMailAccessContext - контекст подключения к сети
     * @throws Exception возникшее исключение
     */
    public void connect(TransportNetwork transportNetwork, LocalOrg org
    		, Collection<ExternalOrg> abonents, MNSJavaMailAccessContext190R javaMailAccessContext, String transportPassword) throws Exception {
        // The address is read before setDefaults and written back after it, so it survives the
        // reset. All other context settings take the values setDefaults assigns.
        this.clearMessageCache = false;

        this.network = transportNetwork;
        this.localOrg = org;
        this.availableAbonents = abonents;
        
        String address = javaMailAccessContext.getAddress();
        javaMailAccessContext.setDefaults();
        javaMailAccessContext.setAddress(address);
        
        // The helper is built after the reset, so it sees the default values plus the restored
        // address.
        this.javaMailHelper = new MNSJavaMailToFileHelper190R(
        		javaMailAccessContext, this.network
        		);
        
        javaMailAccessContext.setReceiveByCorrespondent(true);
        
		this.addTransportListener(this.javaMailHelper);
		
		// The context must be a MNSJavaMailToFileTransportAccessContext, otherwise this cast
		// throws ClassCastException.
		this.exchangePoint = 
			((MNSJavaMailToFileTransportAccessContext) javaMailAccessContext)
			.getExchangePoint();
    }
    
	/**
	 * Получает сообщения из каталогов обмена каждого корреспондента.
	 * 
	 * @throws Exception
	 *             если что-то пошло не так
	 */
	protected void receive(List<ExternalOrg> externalOrgList) throws Exception {
		// Files are listed and handed to the helper again for each correspondent. Cancellation is
		// checked only after each correspondent has been processed.
		for (ExternalOrg extOrg : externalOrgList) {
			File[] files = this.getFiles(extOrg);
			((MNSJavaMailToFileHelper190R) javaMailHelper).setFiles(files);
			setReceiveProgressInfo(extOrg);
			receiveFiles(extOrg);
            this.checkIfCancelled(); 
		}
	}

    /**
     * Удаляет сообщение с сервера.
     * 
     * @param mess
     *            {@link Message}
     */
    protected void deleteMessage(Message mess, int i) throws MessagingException {
    	// Left empty because files are deleted when they are read.
    	return;
    }

    /**
     * Сохраняет сообщение в файл.
     * 
     * @param msg
     *            {@link Message}.
     * @param mnsTranport
     *            {@link Transport}.
     * @param fileOut
     *            {@link File}.
     * @param to
     *            {@link Org}
     * @throws Exception
     */
    protected void sendMessage(Message msg, Transport mnsTranport,
            File fileOut, Org to) throws Exception{

    	// saveChanges runs first so the headers it updates are in place before setHeaders and
    	// writeTo.
    	msg.saveChanges();

		setHeaders(msg, fileOut);

		File senddir = getRouteDirForExchange(getLocalOrg(), to);
		
		// The file name is the current time in milliseconds, raised until unused, followed by ".eml".
		long stamp = System.currentTimeMillis();
		File file = new File(senddir, stamp + EML_FILE_EXTENSION);
		while (!file.createNewFile()) {
			stamp++;
			file = new File(senddir, stamp + EML_FILE_EXTENSION);
		}
    	BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
    	try {
    		msg.writeTo(fos);
    	} finally {
    		fos.close();
    	}
    }

	protected File[] getFiles(Org correspondent) {
		// Reads from the directory correspondent/local, the same path a peer writes to when
		// sending to this organization.
		File receiveDir = getRouteDirForExchange(correspondent, getLocalOrg());
	    return receiveDir.listFiles(new OnlyEmlFilesFilter());
	}
	
    /**
     * Возвращает сообщения с сервера.
     * 
     * @return {@link Message}[].
     * @throws Exception исключение, возникшее при попытке загрузить сообщения
     */
    protected Message[] getMessages(Org correspondent) throws Exception {
    	File receiveDir = getRouteDirForExchange(correspondent, getLocalOrg());
		File[] flist = receiveDir.listFiles(new OnlyEmlFilesFilter());

		// Null from listFiles means the directory could not be read. It is passed on as null, not
		// as an empty array.
		if(flist == null) {
			return null;
		}

		MimeMessage[] result = new MimeMessage[flist.length];

		for (int i = 0; i < flist.length; i++) {
	    	BufferedInputStream fis = new BufferedInputStream(new FileInputStream(flist[i]));
	    	try {
		        // If parsing fails, the remaining files stay unread, and no file is deleted in
		        // this call.
		        result[i] = new MimeMessage(null, fis);
			} finally {
				fis.close();
			}
		}
		for (int i = 0; i < flist.length; i++) {
			if (!flist[i].delete()) {
				Log.error("Не удалось удалить файл " + flist[i]);
			}
		}
		return result;
    }
    
	protected File getRouteDirForExchange(Org from, Org to) {
		// Layout is exchangePoint/<sender system name>/<receiver system name>. Sending and
		// receiving call this with the roles reversed, so both sides meet in one directory.
		File dir = new File(exchangePoint, from.getSystemName());
		File result = new File(dir, to.getSystemName());
		if(!result.exists()) {
			// Creates missing directories on both the send and the receive paths. The result of
			// mkdirs is not checked.
			result.mkdirs();
		}
		return result;
	}
    
	class OnlyEmlFilesFilter extends TransportAdapter.OnlyFilesFilter {
        public boolean accept(File file) {
        	boolean result = super.accept(file);
            // The extension is compared case-insensitively, so "A.EML" and "a.eml" both pass, but
            // only if the parent filter accepts the file.
            result &= file.getName().toUpperCase().endsWith(
                    EML_FILE_EXTENSION.toUpperCase()
                    );
            return result;
        }
	}

    protected String getXMessageID(File file) throws Exception {
        return MNSMessageID2File.getMessageIDByPacket(file);
    }

    protected File getExchangePoint() {
		return exchangePoint;
	}
}
