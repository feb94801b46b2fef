package com.priretec.courier.util.exceptions;

/**
 * Исключение, которое бросается когда неверная идентификация отправителя-получателя подписанного документа (MNS_CONFIRMATION)
 *
 */
public class EMNSBadConfirmation extends Exception{

	/**
	 * Thrown without text; the type itself marks a bad sender-recipient identification.
	 */
	public EMNSBadConfirmation() {
		super();
	}
	
	public EMNSBadConfirmation(String mess){
		super(mess);
	}

    public EMNSBadConfirmation(String mess, Exception ex){
      super(mess,ex);
    }
	
	public EMNSBadConfirmation(Exception ex){
		super(ex);
	}

}
