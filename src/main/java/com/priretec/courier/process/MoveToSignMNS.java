/*
 * Moves documents to a signing folder and lets the user pick one when the Outgone folder holds
 * several folders of type ToSign. getFolderTo does its work on every call, without caching, and
 * first collects those subfolders. With zero or one of them, it takes the ToSign subfolder of the
 * organisation's root folder. Otherwise it shows a single-choice SelectFolders dialog listing
 * their names. The chosen folder is returned to the inherited list execute, which moves documents
 * into it.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.process.forms.SelectFolders;
import com.priretec.courier.util.exceptions.ECancelException;
import com.priretec.ui.UITools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MoveToSignMNS extends MoveToDelayedMNS {

    /**
     * This field is distinct from the moveTo of MoveToDelayedMNS; the base class receives the
     * folder only through the value returned by getFolderTo.
     */
    private Folder moveTo;

    @Override
    public Folder getFolderTo() throws Exception {
        FolderType folderOutgoneType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Outgone");
        Folder folderOutgone = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(folderOutgoneType);
        List<IFolder> folders = folderOutgone.getSubFolders();
        List<IFolder> foldersSelect = new ArrayList<IFolder>(1);
        Iterator<IFolder> iterator = folders.iterator();
        while (iterator.hasNext()) {
            IFolder folder = iterator.next();
            if (folder.getType().getSystemName().equals("ToSign")) {
                foldersSelect.add(folder);
            }
        }
        // With zero or one ToSign folder under Outgone, no dialog appears and the root's ToSign
        // subfolder is used, not the one found under Outgone.
        if (foldersSelect.size() <= 1) {
            FolderType folderType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("ToSign");
            moveTo = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(folderType);
        } else {
            SelectFolders selectFolder = new SelectFolders(UITools.getActiveWindow(), true);
            selectFolder.setTitle("Перемещение документов");
            selectFolder.list.setMultipleMode(false);
            iterator = foldersSelect.iterator();
            while (iterator.hasNext()) {
                IFolder folder = iterator.next();
                selectFolder.list.add(folder.getName());
            }
            // The first listed folder is preselected.
            selectFolder.list.select(0);
            selectFolder.setVisible(true);
            if (!selectFolder.isOk()) {
                // Cancelling throws ECancelException, which the inherited list execute catches to
                // end the run with nothing moved.
                throw new ECancelException();
            }
            String folderName = selectFolder.list.getSelectedItem();
            if (folderName != null) {
                // The choice is matched back to a folder by name under Outgone. With no selected
                // item, moveTo keeps its previous value, which is null on the first call.
                moveTo = folderOutgone.getSubFolder(folderName);
            }
        }
        return moveTo;
    }
}
