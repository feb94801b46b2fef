// Stand-in for the host platform's source of the passwords of key stores and keys.
package com.priretec.crypto.jca.ext;

public interface IPasswordRecovery {

	/**
	 * Пароль, который пробуется первым, до запроса.
	 */
	char[] getInitialPassword();

	/**
	 * Запрашивает пароль; fromTitle - окончание заголовка запроса (" к хранилищу", " к ключу");
	 * null - пользователь отказался.
	 */
	char[] getPassword(String fromTitle);
}
