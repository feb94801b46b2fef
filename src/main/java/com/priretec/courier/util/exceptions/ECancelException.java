package com.priretec.courier.util.exceptions;

/**
 * Исключение, которое бросается когда надо обработать отмену программистом
 * (нажатие кнопки "Отмена")
 *
 */
public class ECancelException extends Exception{

	/**
	 * The cancel case is signalled by the exception type alone, so no message is needed.
	 */
	public ECancelException(){
	}
	
	public ECancelException(String mess){
		super(mess);
	}

    public ECancelException(String mess, Exception ex){
      super(mess,ex);
    }
	
	public ECancelException(Exception ex){
		super(ex);
	}

}
