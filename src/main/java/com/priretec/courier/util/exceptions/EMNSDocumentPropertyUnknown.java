package com.priretec.courier.util.exceptions;

/**
 * Исключение, которое бросается когда в описании обработки документов не указано, как надо обрабатывать документ
 *
 */
public class EMNSDocumentPropertyUnknown extends Exception{

	public final static String MESSAGE = "В описании обработки документов не указана обработка типа документа ";
	
	/**
	 * Uses the default MESSAGE header.
	 */
	public EMNSDocumentPropertyUnknown(String docType){
		this(MESSAGE, docType);
	}

    /**
     * @param mess заголовок сообщения
     * @param docType тип документа
     */
    public EMNSDocumentPropertyUnknown(String mess, String docType){
      // Here a null mess is not replaced by MESSAGE; it prints as "null".
      super(mess+" <"+docType+">");
    }
    
    /**
     * @param mess заголовок сообщения
     * @param transactionType тип транзакции
     * @param docType тип документа
     */
    public EMNSDocumentPropertyUnknown(String mess, String transactionType, String docType){
      // Example: mess null, transactionType "T", docType "D" gives MESSAGE + " <T.D>".
      super(((mess==null)?MESSAGE:mess)+" <"+transactionType+"."+docType+">");
    }

    /**
     * @param mess заголовок сообщения
     * @param transactionType тип транзакции
     * @param docType тип документа
     * @param packetFileName имя файла пакета
     */
    public EMNSDocumentPropertyUnknown(String mess, String transactionType, String docType, String packetFileName){
      // Same text as the three-argument form, with the packet file name appended after the closing
      // bracket.
      super(((mess==null)?MESSAGE:mess)+" <"+transactionType+"."+docType+">"+" имя файла пакета "+packetFileName);
    }
	
}
