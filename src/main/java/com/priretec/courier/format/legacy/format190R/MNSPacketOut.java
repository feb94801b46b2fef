/*
 * Holds the state of one exchange packet: protocol version, identifiers, exchange, transaction and
 * crypto types, sender, correspondent, the documents it carries and tax-report metadata. Most
 * methods just store or return a field as given. The exceptions are the constructors and setDocId,
 * which set the version or generate document IDs. MNSPacketIn extends this class for received
 * packets.
 */
package com.priretec.courier.format.legacy.format190R;

import com.priretec.courier.util.MNSUUIDFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс хранения данных по ФНС.
 * 
 */
public class MNSPacketOut implements IMNSPacket {

	/**
	 * Both constructors assign this version; setVersion can still override it, with null as well.
	 */
	private static final String ATTR_VERSION_DEFAULT = "ФНС:1.0";
	
	/**
	 * Версия протокола обмена.
	 */
	private String version = null;
	
	/**
	 * Внутренний идентификатор.
	 */
	private String id = null;

	/**
	 * Тип обмена.
	 */
	private String exchangeType = null;
	
	private String transactionType = null;

	/**
	 * определяет алгоритм шифрования, контрольных сумм и подписи.
	 */
	private String cryptoType = null;
	
	/**
	 * Список документов.
	 */
	private final List<IMNSDocument> documents = new ArrayList<IMNSDocument>();
	
	/**
	 * Отправитель.
	 */
	private MNSSender sender = null;
	
	/**
	 * Корреспондент.
	 */
	private MNSCorrespondent correspondent = null;

	//Наименование организации
	private String orgName;

	//ИНН
	private String inn;

	//Код налоговой формы
	private String codeForm;

	//Наименование налоговой формы
	private String nameForm;

	//Год приведения налоговой отчетнос.
	private String year;

	//Вид налоговой отчетности
	private String reportType;

	//Тип отчетного периода
	private String periodType;

	//Номер отчетного периода
	private String periodNumber;

	//Отчетный период
	private String reportNumber;
	
	/**
	 * Stored apart from the string types; setting a string leaves its int ID unchanged, and
	 * setting an int ID leaves its string unchanged.
	 */
	private int exchangeTypeID;
	
	private int transactionTypeID;
	
	/**
	 * Kept apart from id, which getDocId returns; nothing in this class generates it, so it stays
	 * null until setPacketID is called.
	 */
	private String packetID;
	
	private String originalFileName;
		
	/**
	 * Sets only the version, leaving id, the types and the crypto type null and both type IDs 0.
	 * Calling setDocId with null afterwards generates an ID.
	 */
	public MNSPacketOut (){
		this.version = ATTR_VERSION_DEFAULT;
	}
	
	/**
	 * Generates a new document ID and stores the types as given, without checking that each string
	 * matches its int ID.
	 */
	public MNSPacketOut(String cryptoType, String exchangeType, int exchangeTypeID, String transactionType, int transactionTypeID) {
		this.id = MNSUUIDFactory.getID();
		this.exchangeType = exchangeType;
		this.exchangeTypeID = exchangeTypeID;
		this.transactionType = transactionType;
		this.transactionTypeID = transactionTypeID;
		this.cryptoType = cryptoType;
		this.version = ATTR_VERSION_DEFAULT;
	}

	@Override
	public void addDocument(IMNSDocument t) {
		// Appends without checking for null or duplicates, so a document added twice appears
		// twice.
		this.documents.add(t);
	}

	/**
	 * Returns the live, final list, which is never null, so callers can add or remove documents
	 * directly.
	 */
	@Override
	public List<IMNSDocument> getDocuments() {
		return documents;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String getDocId() {
		return id;
	}

	/**
	 * A null argument is replaced by a newly generated ID, so id is not left null here; any other
	 * value, an empty string included, is kept as given.
	 */
	@Override
	public void setDocId(String docId) {
		if (docId != null) {
			this.id = docId;
		} else {
			this.id = MNSUUIDFactory.getID();
		}
	}

	@Override
	public String getExchangeType() {
		return exchangeType;
	}

	@Override
	public void setExchangeType(String exchangeType) {
		this.exchangeType = exchangeType;
	}

	@Override
	public String getTransactionType() {
		return transactionType;
	}

	@Override
	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	@Override
	public String getCryptoType() {
		return cryptoType;
	}

	@Override
	public void setCryptoType(String cryptoType) {
		this.cryptoType = cryptoType;
	}
	
	@Override
	public void setSender(MNSSender sender) {
		this.sender = sender;
	}

	@Override
	public void setCorrespondent(MNSCorrespondent correspondent) {
		this.correspondent = correspondent;
	}

	/**
	 * Null until setSender is called, because neither constructor assigns a sender or
	 * correspondent.
	 */
	@Override
	public MNSSender getSender() {
		return this.sender;
	}
	
	@Override
	public MNSCorrespondent getCorrespondent() {
		return this.correspondent;
	}

	@Override
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	@Override
	public void setInn(String inn) {
		this.inn = inn;
	}

	@Override
	public void setCodeForm(String codeForm) {
		this.codeForm = codeForm;
	}

	@Override
	public void setNameForm(String nameForm) {
		this.nameForm = nameForm;
	}

	@Override
	public void setYear(String year) {
		this.year = year;
	}

	@Override
	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	@Override
	public String getOrgName() {
		return this.orgName;
	}

	@Override
	public String getInn() {
		return this.inn;
	}

	@Override
	public String getCodeForm() {
		return this.codeForm;
	}

	@Override
	public String getNameForm() {
		return this.nameForm;
	}

	@Override
	public String getYear() {
		return this.year;
	}

	@Override
	public String getReportType() {
		return this.reportType;
	}

	@Override
	public void setPeriodType(String periodType) {
		this.periodType = periodType;
	}

	@Override
	public String getPeriodType() {
		return this.periodType;
	}

	@Override
	public void setPeriodNumber(String periodNumber) {
		this.periodNumber = periodNumber;
	}

	@Override
	public String getPeriodNumber() {
		return this.periodNumber;
	}

	@Override
	public void setReportNumber(String reportNumber) {
		this.reportNumber = reportNumber;
	}

	@Override
	public String getReportNumber() {
		return this.reportNumber;
	}

	@Override
	public int getExchangeTypeID() {
		return exchangeTypeID;
	}

	@Override
	public int getTransactionTypeID() {
		return transactionTypeID;
	}

	@Override
	public void setTransactionTypeID(int transactionTypeID) {
		this.transactionTypeID = transactionTypeID;
	}

	@Override
	public void setExchangeTypeID(int exchangeTypeID) {
		this.exchangeTypeID = exchangeTypeID;
	}

	@Override
	public void setPacketID(String packetID) {
		this.packetID = packetID;
	}

	@Override
	public String getPacketID() {
		return packetID;
	}

	@Override
	public void setOriginalFileName(String originalFileName) {
		this.originalFileName = originalFileName;
	}

	@Override
	public String getOriginalFileName() {
		return originalFileName;
	}
}
