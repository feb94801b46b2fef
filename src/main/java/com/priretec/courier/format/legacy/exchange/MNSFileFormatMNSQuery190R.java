/*
 * Uses the main 190R packet format without any changes.
 */
package com.priretec.courier.format.legacy.exchange;

public class MNSFileFormatMNSQuery190R extends MNSFileFormatMain190R {
}
