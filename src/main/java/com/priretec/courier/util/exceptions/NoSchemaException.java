package com.priretec.courier.util.exceptions;

import java.text.MessageFormat;

/**
 * Исключение, которое бросается когда отсутствует схема
 *
 */
public class NoSchemaException extends Exception {
	/**
	 * Шаблон сообщения об ошибке
	 */
	private static final String MESSAGE="Отсутствует схема {0}";
	
	/**
	 * @param fileName имя отсутствующей схемы
	 */
	public NoSchemaException(String fileName){
		// fileName replaces {0} in MESSAGE through the MessageFormat varargs form.
		super(MessageFormat.format(MESSAGE, fileName));
	}
}
