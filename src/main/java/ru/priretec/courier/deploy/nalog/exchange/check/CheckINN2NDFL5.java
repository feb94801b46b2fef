/*
 * Validates the legal-entity INN of a form file of version 5.01 or 5.02, reading attributes
 * straight from the XML file with StAX helpers; files of any other version pass unchecked. In ISUP
 * mode, when INN search is enabled, a power-of-attorney dictionary entry must exist whose
 * principal INN equals the last СвНАЮЛ INN. Outside ISUP mode the СвЮЛ INN must equal that same
 * last СвНАЮЛ INN. check returns null on success or one of the two error texts.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.util.MNSUtils;
import com.priretec.util.Dictionary;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

/**
 * Имплементация для проверки ИНН ЮЛ
 */
public class CheckINN2NDFL5  extends AbstractCheck {


    public final static String SV_JUL_ELEM="СвЮЛ";
    public final static String SV_NA_JUL_ELEM="СвНАЮЛ";
    public final static String INNJUL_ATTR="ИННЮЛ";
    public final static String ELEM_FILE="Файл";
    public final static String ATTR_VERS="ВерсФорм";

    public final static String DICT_POA = "POA";
    public final static String DICT_FIELD_POA_PL_INN = "POI_PL.INN";

    public final static String ERROR_MSG = "Несоответсвиее ИНН в имени файла и в атрибуте <СвНА>.\n"+
            " Возможно, необходимо включить режим Уполномоченнного представителя";

    public final static String ERROR_MSG2 = "Не найдена доверенность для ИНН ";

    @Override
    public String check() throws Exception {
        // getVersion reads the file on each call, so the version may be read twice; a ВерсФорм
        // value such as "5.03" skips the check and returns null.
        if (!"5.02".equals(getVersion()) && !"5.01".equals(getVersion())) {
            return null;
        }

        if (MNSUtils.getISUP(Session.getSession().getCurrentOrg().getSystemName())) {
            // The dictionary lookup runs only when MNSUtils.isFindToINN() is true; an empty result
            // yields ERROR_MSG2 followed by the INN and a period.
            if (MNSUtils.isFindToINN() && (getPrincipalINNFromPOA(getSvNAJULINNLastValue()).size() <= 0))
                return ERROR_MSG2 + getSvNAJULINNLastValue()+".";
        }
        else {
            // Outside ISUP mode, the INN in СвЮЛ must equal the last СвНАЮЛ INN. A missing СвЮЛ
            // INN is reported as a mismatch.
            String svRekvINN = getSvRekvINN();
            if (svRekvINN == null || !svRekvINN.equals(getSvNAJULINNLastValue()))
                return ERROR_MSG;
        }

        return null;
    }

    public String getSvRekvINN() throws XMLStreamException, FileNotFoundException {
        return MNSUtils.getAttrValueXMLByStax(file, SV_JUL_ELEM, INNJUL_ATTR);
    }

    /**
     * Collects the ИННЮЛ attribute of every СвНАЮЛ element and returns the last one, so at least
     * one such element must be present for get(size - 1) not to throw.
     */
    public String getSvNAJULINNLastValue() throws XMLStreamException, FileNotFoundException {
        List<String> innList = MNSUtils.getAttrValueAsListXMLByStax(file, SV_NA_JUL_ELEM, INNJUL_ATTR);
        int size = innList.size();
        return (innList.get(size - 1));
    }

    /** Функция ищет доверенности  поинн доверителю возвращает найденные доверенности
     */
    public List<Map<String, String>> getPrincipalINNFromPOA(String principalINN) throws Exception {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        Dictionary dictPOA = new Dictionary();
        dictPOA.setDictionary(DICT_POA);
        // Sets up an exact search on the POI_PL.INN field with principalINN as the only parameter.
        dictPOA.setExactSearch(true);
        Map<String,String> sParams = new HashMap<String, String>(1);
        Map<String,String> extensionParams = new HashMap<String, String>(1);
        sParams.put(DICT_FIELD_POA_PL_INN, principalINN);
        dictPOA.setParameters(sParams);
        
        // When the lookup returns nothing, the fresh empty list is returned, so this method does
        // not return null.
        if (!dictPOA.getValues().isEmpty()) {
            result = dictPOA.getValues();
        }
        return result;
    }

    /* Функция возвращает версию файла */
    public String getVersion() throws XMLStreamException, FileNotFoundException {
        // Reads the ВерсФорм attribute of the Файл element, for example "5.02".
        return MNSUtils.getAttrValueXMLByStax(this.file, ELEM_FILE, ATTR_VERS);
    }

}
