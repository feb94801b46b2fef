/*
 * Describes the sending system of a packet with four strings. Only systemName and the type have
 * setters, so senderSystemName and systemType can be given only through the four-argument
 * constructor and stay null after the no-argument one.
 */
package com.priretec.courier.format.legacy.format190R;

public class MNSSender {
    private String systemName;
	private String senderSystemName;
    private String senderType;
    private String systemType;
    
    public MNSSender(){
    }
    
    public MNSSender(String systemName, String senderSystemName, String senderType, String systemType){
        this.systemName = systemName;
        this.senderSystemName = senderSystemName;
        this.senderType = senderType;
        this.systemType = systemType;
    }
    
    public String getSystemName(){
        return systemName;
    }

	public String getSenderSystemName() {
		return senderSystemName;
	}

	/**
	 * Returns senderType, the same field that setType writes.
	 */
	public String getType(){
        return senderType;
    }
    
    public String getSystemType(){
        return systemType;
    }
    
    public void setSystemName(String systemName){
        this.systemName = systemName;
    }

    public void setType(String senderType){
        this.senderType = senderType;
    }
}
