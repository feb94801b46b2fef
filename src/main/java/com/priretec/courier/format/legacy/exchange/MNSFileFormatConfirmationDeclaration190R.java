package com.priretec.courier.format.legacy.exchange;

/**
 *
 * <p>Description: </p>
 * <pre>
 * Подтверждения по декларациям.
 * </pre>
 *
 */
public class MNSFileFormatConfirmationDeclaration190R extends MNSFileFormatMain190R {

}
