/*
 * Accepts documents from the erroneous list by moving each selected document, and the documents
 * linked to it, into the state that the state manager returns for ID 5. The list method expands
 * the selection through MoveDocUtils and sizes the progress indicator to the expanded list. It
 * then calls the single-document method for each entry, registering any failure against that
 * document so the loop continues. The single-document method logs a failure and rethrows it with
 * the document type name and DBID.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.MoveDocUtils;

import java.util.List;

import ru.priretec.core.Log;

/**
 * Процедура приема документов, попавших в список ошибочных.
 */
public class AcceptErroneousDocs extends DocListProcess {
    
    public IProgressIndicator pi;

    @Override
    public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {
        
        // формируем полный список документов вместе со связанными
        List<Doc> docListFull = MoveDocUtils.getDocAndLinkDocList(docList);
        pi.setSize(docListFull.size());

        int count = 0;
        // An empty expanded list fires a single result with a null document and a check failure,
        // and no progress is reported.
        if (docListFull.isEmpty()) {
            fireProcessResult(new ProcessResult(null, new ECheckFailed("Операция возможна только для основного документа")));
        } else {
            for (Doc sourceDoc : docListFull) {
                try {
                    execute(sourceDoc);
                } catch (ECheckFailed ex) {
                    registerError(sourceDoc, ex);
                } catch (Exception ex) {
                    registerError(sourceDoc, ex);
                }
                // The counter advances after failures as well, so progress always reaches the list
                // size.
                count++;
                pi.setProgress(count);
            }
        }        
        return getProcessResult();
    }    
    
    public boolean execute(Doc sourceDoc) throws Exception {
        boolean result = true;
        try {
            sourceDoc.setState(Session.getCoreManager().getStateManager().getDocStateByID(5));
        } catch (Exception ex) {
            String msg = "Произошла ошибка при приеме ошибочного документа " + sourceDoc.getType().getName() + " (ID=" + sourceDoc.getDBID() + ")";
            Log.error(msg, ex);
            throw new Exception(msg, ex);
        }
        return result;
    }
}
