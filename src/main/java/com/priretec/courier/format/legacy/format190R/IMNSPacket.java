/*
 * Contract for an exchange packet that groups documents with routing and report metadata: version,
 * packet and document identifiers, exchange, transaction and crypto types, sender and
 * correspondent, and tax-report fields such as organisation name, INN, form code and period.
 * Documents can only be added; there is no method here to remove or replace them. Exchange and
 * transaction types are carried twice, as a string and as an int ID, and each form has its own
 * setter.
 */
package com.priretec.courier.format.legacy.format190R;

import java.util.List;

public interface IMNSPacket {

	public abstract void addDocument(IMNSDocument t);

	/**
	 * In MNSPacketOut this returns the list itself, so adding to it has the same effect as
	 * addDocument.
	 */
	public abstract List<IMNSDocument> getDocuments();

	public abstract String getVersion();

	public abstract void setVersion(String version);

	/**
	 * Document identifier of the packet, kept apart from getPacketID; MNSPacketOut replaces a null
	 * passed to setDocId with a newly generated ID.
	 */
	public abstract String getDocId();

	public abstract void setDocId(String id);

	public abstract String getExchangeType();

	public abstract void setExchangeType(String exchangeType);

	public abstract String getTransactionType();

	public abstract void setTransactionType(String transactionType);

	public abstract String getCryptoType();

	public abstract void setCryptoType(String cryptoType);

	public abstract void setSender(MNSSender sender);

	public abstract void setCorrespondent(MNSCorrespondent correspondent);

	public abstract MNSSender getSender();

	public abstract MNSCorrespondent getCorrespondent();

	public abstract void setOrgName(String orgName);

	public abstract void setInn(String inn);

	public abstract void setCodeForm(String codeForm);

	public abstract void setNameForm(String nameForm);

	public abstract void setYear(String year);

	public abstract void setReportType(String reportType);

	public abstract String getOrgName();

	public abstract String getInn();

	public abstract String getCodeForm();

	public abstract String getNameForm();

	public abstract String getYear();

	public abstract String getReportType();

	public abstract void setPeriodType(String periodType);

	public abstract String getPeriodType();

	public abstract void setPeriodNumber(String periodNumber);

	public abstract String getPeriodNumber();

	public abstract void setReportNumber(String reportNumber);

	public abstract String getReportNumber();

	public abstract int getExchangeTypeID();
	
	public abstract int getTransactionTypeID();

	public abstract void setTransactionTypeID(int transactionTypeID);

	public abstract void setExchangeTypeID(int exchangeTypeID);

	public abstract void setPacketID(String id);

	public abstract String getPacketID();

	public abstract void setOriginalFileName(String fileName);

	public abstract String getOriginalFileName();
	
}
