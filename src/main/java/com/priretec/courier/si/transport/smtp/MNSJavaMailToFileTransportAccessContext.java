package com.priretec.courier.si.transport.smtp;

import java.io.File;

/**
 * Контекст доступа к транспорту на основе файлов.
 * 
 * 
 */
public class MNSJavaMailToFileTransportAccessContext
        extends MNSJavaMailAccessContext190R {

	/**
     * Версия для сериализации.
	 */
	private static final long serialVersionUID = 5889573887364786612L;

	/**
	 * A relative path resolves against the process working directory.
	 */
	File exchangePoint;

    /**
     * Конструктор.
     */
    public MNSJavaMailToFileTransportAccessContext(){
        super();
        this.setReceiveByCorrespondent(true);
		// The default directory is "EMLExchangePoint", relative to the working directory.
		this.exchangePoint = new File("EMLExchangePoint");
    }

    /**
     * Возвращает путь к каталогу обмена.
     * 
     * @return {@link String}
     */
    public String toString() {
    	// Requires a non-null exchangePoint.
    	return exchangePoint.getPath();
	}

    /**
	 * @return Значение свойства exchangePoint.
	 */
	public File getExchangePoint() {
		return exchangePoint;
	}

    /**
	 * @param point
	 *            Устанавливаемое значение свойства point.
	 */
	public void setExchangePoint(File point) {
		exchangePoint = point;
	}
}
