// Stand-in for the host platform's ways of protecting the mail connection (the access context's strategy).
package com.priretec.courier.si.transport.smtp;

/**
 * Защита соединения с почтовым сервером.
 */
public enum TransportStrategyNames {
	/** Без шифрования. */
	NO_SSL,
	/** Соединение SSL/TLS с самого начала (порты SMTPS, POP3S). */
	SSL,
	/** Обычное соединение, переходящее на TLS командой STARTTLS/STLS. */
	SSL_TLS
}
