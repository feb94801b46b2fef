/*
 * Moves documents to the current organisation's Archive folder, asking the user to confirm each
 * one, and reuses the selection loop and checks of MoveToDelayedMNS. The inherited list execute
 * calls the overridden getFolderTo, which caches the Archive subfolder in this class's own moveTo
 * field. execute(Doc) then finds the target folder from the organisation's system name and that
 * field, and moves the document. For a main document it also moves its linked documents. Each move
 * is logged with a message built before the move, so the message names the source folder.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.MNSUtils;

import java.util.List;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

public class MoveToArchMNS extends MoveToDelayedMNS {


    /**
     * This field is separate from the moveTo field of MoveToDelayedMNS. Only getFolderTo here
     * fills it, and execute(Doc) and its error message read it.
     */
    private Folder moveTo;

    public MoveToArchMNS() {
    }

    @Override
    public Folder getFolderTo() throws Exception {
        // The folder is looked up once per instance; later calls return the cached Archive
        // subfolder without another lookup.
        if (moveTo == null) {
            FolderType folderType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Archive");
            moveTo = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(folderType);
        }
        return moveTo;
    }

    @Override
    public boolean execute(Doc doc) throws Exception {
        // The folder name is the current organisation's system name followed by the string form of
        // moveTo. getFolderTo must therefore have run first, as it does when the inherited list
        // execute drives this method.
        Folder folderOut = Session.getCoreManager().getFolderManager()
                .getFolderByName(Session.getSession().getCurrentOrg().getSystemName() + moveTo);
        List<Link> linkContent = Session.getCoreManager().getLinkManager().getLinks(doc);
        //при перемещении в архив, предлагаеться сообщение:
        if (JOptionPane.showConfirmDialog(pi.getParentComponent(),
                "Документ будет перемещен в Архив без обработки !!!\n Выполнить перенос???", "Внимание",
                JOptionPane.OK_CANCEL_OPTION) != JOptionPane.YES_OPTION) {
            // Declining or closing the dialog still returns true, so the caller records no error
            // and the document stays where it is.
            return true;
        }
        try {
            // The message is built before move2Folder so that getFolder() still returns the source
            // folder named in the log line.
            String message = getLogMessage(doc);
            CommonUtils.move2Folder(doc, folderOut);

            Log.info(message);
            // Document properties come from the exchange fields in the content when present,
            // otherwise from the document type's system name; null means neither gave a match.
            MNSUtils.FieldExchange fieldExchange = MNSUtils.getFieldsForExchange(doc.getContent());
            MNSDocumentProperty mnsDocumentProperty;
            if (fieldExchange == null) {
                mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
            } else {
                mnsDocumentProperty = MNSDocumentProperty.getInstanceByFieldExchange(fieldExchange);
            }

            // Only a main document pulls its linked documents into the archive. Without document
            // properties, the link test of checkDoc decides, as in MoveToDelayedMNS.
            if (mnsDocumentProperty == null ? isSubordinate(doc) : mnsDocumentProperty.isMainFile()) {
                for (Link link : linkContent) {
                    if (link == null) {
                        continue;
                    }
                    Doc linkDoc = link.getLinkDoc();
                    if (linkDoc == null) {
                        Log.error("По связи найден пустой документ. Не удалось перенести его в архив");
                        continue;
                    }
                    MNSUtils.FieldExchange fieldExchangeLink = MNSUtils.getFieldsForExchange(linkDoc.getContent());
                    MNSDocumentProperty prop;
                    if (fieldExchangeLink == null) {
                        prop = MNSDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
                    } else {
                        prop = MNSDocumentProperty.getInstanceByFieldExchange(fieldExchangeLink);
                    }
                    if (prop == null) {
                        Log.error("Не удалось получить свойства документа. Невозможно осуществить перенос в архив");
                        continue;
                    }
                    // A linked document that is itself a main file of the current organisation
                    // stays in place. Main files of other organisations and all non-main linked
                    // documents with known properties are moved.
                    if (prop.isMainFile() && linkDoc.getOrg().getSystemName().
                            equals(Session.getSession().getCurrentOrg().getSystemName())) {
                        continue;
                    } else {

                        message = getLogMessage(linkDoc);
                        CommonUtils.move2Folder(linkDoc, folderOut);
                        Log.info(message);
                    }

                }
            }
        } catch (Exception ex) {
            // Any failure is rethrown as ECheckFailed, including one that happens after some links
            // were already moved. The inherited loop turns it into a result for this document and
            // carries on.
            throw new ECheckFailed("Ошибка при переносе документов в папку " + moveTo
                    + "!\n" + ex.getMessage(), ex);
        }
        return true;
    }

    /**
     * The message gives the document's type, organisation and registration date, then the name of
     * the folder the document is in when this is called.
     */
    private String getLogMessage(Doc doc) {

        StringBuffer message = new StringBuffer("\nДокумент ");
        message.append(doc.getType().getSystemName());
        message.append(" от ");
        message.append(doc.getOrg().getSystemName());
        message.append(", дата регистрации ");
        message.append(doc.getRegisterDate());
        message.append(" перемещен из папки ");
        message.append(doc.getFolder().getName());
        message.append(" в Архив.");
        return message.toString();
    }
}
