/*
 * Decides from a document type's system name whether that type counts as a head document.
 */
package com.priretec.courier.util;

import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.util.IHeadDocUtils;

import java.sql.SQLException;

public class HeadDocUtilsMNS implements IHeadDocUtils
{

    public boolean isHeadDoc(String systemName) throws SQLException
    {
        try
        {
            // These two types are head documents outright. Any other type must be a main file
            // according to MNSDocumentProperty and must not be in the exclusion list. Any
            // exception, including a null name or a failed type lookup, gives false.
            if(systemName.equalsIgnoreCase("MNS_QUERY_ANSWER") || systemName.equalsIgnoreCase("MNS_NOTICE_REFUSE"))
            {
                return true;
            }
            //"Простые" документы не HeadDoc
            return MNSDocumentProperty.getInstanceByJEDocType(systemName).isMainFile() &&
                !systemName.equalsIgnoreCase("DESCRIPTION_DOC") &&
                !systemName.equalsIgnoreCase("MNS_DOV") &&
                !systemName.equalsIgnoreCase("MNS_TEXTENCLOSURE") &&
                !systemName.equalsIgnoreCase("MNS_ENCLOSURE501") &&
                !systemName.equalsIgnoreCase("DESCRIPTION_DOC_ANSWER_READER") &&
                !systemName.equalsIgnoreCase("MNS_FREEFORMATDOC_ANSWER_READER") &&
                !systemName.equalsIgnoreCase("MNS_DOCENCLOSURE") &&
                !systemName.equalsIgnoreCase("MNS_DOCCONFIRMATION") &&
                !systemName.equalsIgnoreCase("MNS_CONFIRMATION");
        }
        catch (Exception e)
        {
            return false;
        }
    }

}
