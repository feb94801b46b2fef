/*
 * Adapts `MNSXMLReader` to the `IMNSFileParser` contract. `parse` runs the SAX reader and keeps
 * three things from it: the flat name-to-value map, the ordered entry list, and the payer index
 * ranges. The other methods read those results, so `parse` must come first, and `getPayer` and
 * `getDocPayersSize` fail before it because `payers` is still `null`.
 */
package com.priretec.courier.exchange.parser;

import com.priretec.mns.doc.MNSXMLPayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class MNSXMLParser implements IMNSFileParser {
    private File file;
    /**
     * This map is static, so every instance shares it. Each `parse` replaces it for all instances.
     */
    private static Map<String, String> propertyFile = new HashMap<>(1);
    private List<MNSXMLReader.Pare> propertyList = new ArrayList<>();
    private List<MNSXMLReader.TagPair> payers;
    private static final String TAG_DOCID = "ИдДок";
    private static final String TAG_DOCNUM = "НомДок";

    public MNSXMLParser(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public boolean parse() throws Exception {
        MNSXMLReader reader = new MNSXMLReader();
        boolean ok = reader.runParse(file);
        propertyFile = reader.getPropertyFile();
        propertyList = reader.getPropertyList();
        payers = reader.getPayers();
        return ok;
    }

    public String getParam(String param) {
        return propertyFile.containsKey(param) ? propertyFile.get(param) : null;
    }

    public List<MNSXMLReader.Pare> getTagAttribList() {
        return propertyList;
    }

    public String getTypeInfo() {
        return getParam("ТипИнф");
    }

    public String getINN() {
        return getParam("ИННЮЛ");
    }

    public String getKPP() {
        return getParam("КПП");
    }

    public String getFirstNameUP() {
        return getParam("Имя");
    }

    public String getLastNameUP() {
        return getParam("Фамилия");
    }

    public String getOtchestvoUP() {
        return getParam("Отчество");
    }

    /**
     * The value is ignored, because reading the XML does not depend on this setting.
     */
    public void setCoding(String coding) {

    }

    public String getIdFile() {
        String res = getParam("ИдФайл");
        // When `ИдФайл` is missing or empty, the result falls back to `GUID` if there is no
        // `ТипИнф`, or to `НомФайл` if `ТипИнф` is `ЗАПРОСИНФУСЛ`. Missing fallbacks become `""`.
        // For any other `ТипИнф`, the original `null` or `""` is returned.
        if (res == null || res.equals("")) {
            if (getTypeInfo() == null || getTypeInfo().equalsIgnoreCase("")) {
                res = (getParam("GUID") == null ? "" : getParam("GUID"));
            } else if (getTypeInfo().equalsIgnoreCase("ЗАПРОСИНФУСЛ")) {
                res = (getParam("НомФайл") == null ? "" : getParam("НомФайл"));
            }
        }
        return res;
    }

    public String getIdDoc(List payerTags) {
        // `ИдДок` is preferred, and `НомДок` is used when `ИдДок` is empty.
        String docId = MNSXMLPayer.getStringSafe(payerTags, TAG_DOCID);
        if (!docId.isEmpty())
            return docId;
        return MNSXMLPayer.getStringSafe(payerTags, TAG_DOCNUM);
    }

    public String getKNO2() {
        String val = "";

        // Takes the fourth underscore-separated part of the file name and keeps it only if it is
        // four characters long. For example, `A_B_C_1234_x.xml` gives `1234`. A name with fewer
        // than four parts makes `nextToken` throw.
        StringTokenizer st = new StringTokenizer(file.getName(), "_");
        for (int i = 0; i < 4; i++)
            val = st.nextToken();
        return (val.length() == 4 ? val : "");
    }

    public int getDocPayersSize() {
        return payers.size();
    }

    public int getEDUPRPeriodCount(int docpayers) {
        int res = 0;
        // This counts every entry named `ПериодОтч`, so an element contributes both its start
        // entry and its end entry.
        for (MNSXMLReader.Pare pare : propertyList) {
            if (pare.getName().equals("ПериодОтч"))
                res++;
        }

        // The count is split evenly across payers, or set to zero when it does not divide evenly.
        // For example, 6 entries and 3 payers give 2, while 7 entries and 3 payers give 0. When
        // `docpayers` is zero, the raw count is returned.
        if (docpayers != 0)
            res = (res % docpayers == 0 ? res / docpayers : 0);
        return res;
    }

    public List<MNSXMLPayer> getPayers() {
        // Creates one new, empty `MNSXMLPayer` per payer range; nothing from the parsed entries is
        // copied into them.
        List<MNSXMLPayer> payers = new ArrayList<>(getDocPayersSize());
        for (int i = 0; i < getDocPayersSize(); i++) {
            payers.add(new MNSXMLPayer());
        }
        return payers;
    }

    public List<MNSXMLReader.Pare> getPayer(int payer_id) {
        MNSXMLReader.TagPair tags = payers.get(payer_id);
        // Returns a view of the shared entry list rather than a copy, so structural changes to
        // `propertyList` invalidate it.
        return propertyList.subList(tags.getStart(), tags.getEnd());
    }
}
