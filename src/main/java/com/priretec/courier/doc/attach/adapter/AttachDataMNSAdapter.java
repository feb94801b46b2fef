/*
 * Describes the attachment parameters for the `MNS` and `MNSNotSign` attachment types: the stock
 * comment and file-name parameters plus two string parameters, the packet id and the document id.
 */
package com.priretec.courier.doc.attach.adapter;

import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;

public class AttachDataMNSAdapter extends AttachDataAdapter {
    /**
     * The constant is named `ID_DOC`, but the parameter key it registers is `ID_FILE`.
     */
    public static final String ID_DOC = "ID_FILE";
    public static final String ID_DOC_DESCRIPTION = "Идентификатор документа в посылке";
    public static final String PACKET_ID = "PACKET_ID";
    public static final String PACKET_ID_DESCRIPTION = "Идентификатор документооборота";
    public static final String ORIGINAL_FILE_NAME = "OriginalFileName";
    public static final String ORIGINAL_FILE_NAME_DESCRIPTION = "Имя файла";
    
    /**
     * Built once when the class loads and shared by all instances. The `PACKET_ID` entry passes an
     * extra `true` argument that the `ID_FILE` entry omits.
     */
    private static final AttachParam[] PARAMS = {
            AttachParam.getParam(AttachParams.Comment),
            AttachParam.getParam(AttachParams.FileName),
            AttachParam.addParam(PACKET_ID, String.class,
                    PACKET_ID_DESCRIPTION,
                    PACKET_ID_DESCRIPTION, true),
            AttachParam.addParam(ID_DOC, String.class,
                    ID_DOC_DESCRIPTION,
                    ID_DOC_DESCRIPTION)
    };
    
    @Override
    public String[] getAttachTypes() {
        // A new array is returned on each call, so callers may change it without affecting the
        // adapter.
        return new String[] {"MNS", "MNSNotSign"};
    }
    
    @Override
    protected AttachParam[] getDefaultParams() {
        return PARAMS;
    }
}
