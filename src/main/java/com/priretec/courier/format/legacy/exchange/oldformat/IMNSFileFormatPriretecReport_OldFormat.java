/*
 * Contract for the old-format converters in this package. The fake converter picks an
 * implementation by class name and creates it with Class.newInstance, so implementations need an
 * accessible no-argument constructor.
 */
package com.priretec.courier.format.legacy.exchange.oldformat;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.model.DocumentSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Интерфейс строящий имена файлов по документу
 */
@SuppressWarnings("unchecked")
public interface IMNSFileFormatPriretecReport_OldFormat {

    /**
     * The default implementation reads the DOCTYPE slot of prop and rejects a null or empty array.
     */
    public Doc readDoc(DocumentSource source, Object[] prop) throws Exception;

    public void writeDoc(OutputStream os, Doc doc,
            Org correspondent) throws Exception;
    public void createAnswerDoc(Doc doc, Object[] prop, String str) throws Exception;

    public File createFileName(File sendBatchDir, Doc doc) throws Exception;
    
    public void exportInputDoc(Doc doc, File dir)  throws IOException, SQLException;
}
