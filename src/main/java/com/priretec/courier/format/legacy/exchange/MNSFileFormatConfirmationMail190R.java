package com.priretec.courier.format.legacy.exchange;

/**
 *
 * <p>Description: </p>
 * <pre>
 * Подтверждения по письму.
 * </pre>
 *
 */
public class MNSFileFormatConfirmationMail190R {
}
