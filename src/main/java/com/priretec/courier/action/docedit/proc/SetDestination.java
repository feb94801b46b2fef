/*
 * Sets the recipients of the owned document from the edit form. invoke first clears any existing
 * destinations and saves the document. When the current organization is the main one, it applies
 * the default destination of each recipient list named "ФНС". Otherwise it sets the single
 * external organization whose system name is in the field named by ifns. A blank document name is
 * then replaced by the type's name, and each stage catches its own errors, so a failure in one
 * does not stop the next.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

import ru.priretec.core.Log;

/**
 * Установка адресата.
 */
public class SetDestination extends AbstractEditProc {
    /**
     * Name of the form field that holds the external organization's system name, read from the
     * element's "field" attribute in init; invoke does not use its fieldName argument for this.
     */
    public String ifns;

    public SetDestination() {
        super("Установка адресата");
    }

    @Override
    public void init(Element element) {
        super.init(element);
        ifns = element.getAttribute("field");
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {

        try {
            List<DocDestination> docDestList = Session.getSession().getCurrentCoreManager()
                    .getDocDestinationManager().getDestinations(dc.getOwnedDoc());
            if (!docDestList.isEmpty()) {
                docDestList.clear();
                Session.getSession().getCurrentCoreManager().getDocDestinationManager().
                        setDestinations(dc.getOwnedDoc(), docDestList);
                DocumentFactory.getInstance().saveDocument(dc.getOwnedDoc());
                DocumentFactory.getInstance().saveDocument(dc.getOwnedDoc());
            }
        } catch (Exception ex) {
            Log.error("Ошибка обработки имеющегося списка адерсатов", ex);
        }

        if (ExchangeUtil.isMainOrg()) {
            try {
                // Every list with exactly that name is applied, so two matching lists lead to two
                // calls.
                for (RecipientList recipientLists : Session.getCoreManager().getOrgManager().getRecipientLists()) {
                    if (recipientLists.getName().equals("ФНС")) {
                        MNSUtils.setDefaultDestination(dc.getOwnedDoc(), recipientLists.getDBID());
                    }
                }
            } catch (Exception ex) {
                String msg = "Ошибка при установке адресата по умолчанию !";
                MsgBox.showErrorMessage(msg, ex);
                Log.error(msg, ex);
            }
        } else {
            try {
                // Получение ifns
                ExternalOrg externalOrg = Session.getCoreManager()
                        .getOrgManager().getExternalOrgBySystemName(dc.getField(ifns).getValue());
                //Проверка валидности
                if (!Session.getCoreManager().getOrgManager().
                        getExternalOrgsByLocalOrg(Session.getSession().getCurrentOrg()).contains(externalOrg)) {
                    // Reached when the organization is not linked to the current local
                    // organization; this case and a failed lookup both end in the "unknown
                    // correspondent" dialog below.
                    throw new Exception();
                }
                // The previous destinations are replaced by this one organization.
                List<DocDestination> dest = new ArrayList<DocDestination>(1);
                dest.add(new DocDestination(externalOrg));
                Session.getSession().getCurrentCoreManager()
                        .getDocDestinationManager().setDestinations(dc.getOwnedDoc(), dest);
            } catch (Exception ex) {
                String msg = "Неизвестный корреспондент \"" + dc.getField(ifns).getValue() + "\"";
                JOptionPane.showMessageDialog(UITools.getActiveWindow(), msg);
                Log.error(msg, ex);
            }
        }
        // A null name, or one made only of whitespace, is replaced; a failure to read the type
        // name is ignored.
        if (dc.getOwnedDoc().getName() == null || "".equals(dc.getOwnedDoc().getName().trim())) {
            try {
                dc.getOwnedDoc().setName(dc.getOwnedDoc().getType().getName());
            } catch (SQLException e) {
            }
        }
    }
}
