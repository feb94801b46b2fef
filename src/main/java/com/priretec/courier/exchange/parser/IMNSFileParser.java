/*
 * Common contract of the MNS text and XML parsers: call `parse` first, then read fields by name
 * through `getParam` or the named getters.
 */
package com.priretec.courier.exchange.parser;

public interface IMNSFileParser {
    public boolean parse() throws Exception;
    public String getTypeInfo();
    public String getINN();
    public String getKPP();
    public String getFirstNameUP();
    public String getLastNameUP();
    public String getOtchestvoUP();
    public void setCoding(String coding);

    /**
     * Returns the parsed value stored under `param`, or `null` when there is none.
     */
    public String getParam(String param);
}
