/*
 * Reads a text-format MNS file of `name:value` lines into a map, which `getParam` and the
 * fixed-key getters then read. The file encoding defaults to `Windows-1251` and must be changed
 * through `setCoding` before `parse` is called.
 */
package com.priretec.courier.exchange.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class MNSTextParser implements IMNSFileParser{
    private File file;
    private String coding = "Windows-1251";
    private Map<String, String> propertyFile;

    public MNSTextParser(File file) {
        propertyFile = new HashMap<>(1);
        this.file = file;
    }

    public boolean parse() throws Exception {
        int countExit = 3;
        int count = 0;
        String countExitStr = "###";
        String buff, name, value;
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(file), coding));
        try {
            while ((buff = reader.readLine()) != null) {
                // Lines starting with `###` (leading spaces allowed) are counted as markers and
                // never stored.
                if (buff.trim().startsWith(countExitStr)) {
                    count++;
                    continue;
                }

                if (buff.indexOf(':') == -1)
                    continue;

                // The line is split at the first colon only, and neither side is trimmed. For
                // example, `A:B:C` is stored as name `A` with value `B:C`. A later line with the
                // same name overwrites the earlier value.
                int pos = buff.indexOf(':');
                name = buff.substring(0, pos);
                value = buff.substring(pos + 1);

                propertyFile.put(name, value);

                // The check runs only after a property line has been stored. Reading therefore
                // stops at the first property that follows the third marker; if there is no such
                // property, the whole file is read.
                if (3 == count)
                    return true;
            }
        } finally {
            reader.close();
        }
        return true;
    }

    public String getParam(String param) {
        // Returns `null` for a missing key.
        return propertyFile.containsKey(param) ? propertyFile.get(param) : null;
    }

    public String getTypeInfo() {
        return getParam("ТипИнф");
    }

    public String getINN() {
        return getParam("ИННЮЛ");
    }

    public String getKPP() {
        return getParam("КППЮЛ");
    }

    /**
     * Text files carry no representative name, so all three name getters return `null`.
     */
    public String getFirstNameUP() {
        return null;
    }

    public String getLastNameUP() {
        return null;
    }

    public String getOtchestvoUP() {
        return null;
    }

    public void setCoding(String coding) {
        this.coding = coding;
    }
}
