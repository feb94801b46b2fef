package com.priretec.courier.util.exceptions;

import java.text.MessageFormat;

/**
 * Исключение, которое бросается когда в пакете не найден файл packageDescription.xml
 *
 */
public class EMNSPackageDescriptionNotFoundInPacket extends Exception{

	private static final String MESSAGE = "Принятый пакет {0} имеет неправильный формат! Отсутствует файл packageDescription.xml";
	
    /**
     * @param fileName имя файла пакета
     */
    public EMNSPackageDescriptionNotFoundInPacket(String fileName){
      // MessageFormat puts fileName in place of {0}; a null fileName shows as "null".
      super(MessageFormat.format(MESSAGE, new Object[]{fileName}));
    }
	
}
