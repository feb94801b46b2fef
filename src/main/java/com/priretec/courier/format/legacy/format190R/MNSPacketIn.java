/*
 * Incoming packet: all of MNSPacketOut's state plus the received packet file name and the raw
 * bytes of its description, both stored as given. Its only constructor generates a new document ID
 * through the superclass.
 */
package com.priretec.courier.format.legacy.format190R;

public class MNSPacketIn extends MNSPacketOut {

	private String packetFileName;
	private byte[] packetData;

	public MNSPacketIn(String cryptoType, String typeExchange, int typeExchangeID, String transactionType, int transactionTypeID) {
		super(cryptoType, typeExchange, typeExchangeID, transactionType, transactionTypeID);
	}

	public String getPacketFileName() {
		return packetFileName;
	}

	public void setPacketFileName(String packetFileName) {
		this.packetFileName = packetFileName;
	}

	public byte[] getPacketDescriptionData() {
		return packetData;
	}

	public void setPacketDescriptionData(byte[] packetData) {
		this.packetData = packetData;
	}
}
