/*
 * Tells callers which documents need the legacy signature, and supplies the legacy sign format,
 * algorithm and key from the session's core managers and the default config. The constructor runs
 * init, which acts only in the old exchange format. It collects the system names of the current
 * user group's document types whose MNSDocumentProperty is marked as old format, and isLegacySign
 * later checks documents against that list. Creating the object therefore needs a live session
 * with a current user.
 */
package com.priretec.courier.util;

import com.priretec.courier.action.handlers.ISignDocUtils;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.format.legacy.exchange.MNSDocumentPropertyOldFormat;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.util.ConfigFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.core.Log;

public class SignDocUtilsMNS implements ISignDocUtils {

    /**
     * System names of legacy document types; the list stays empty when the old format is off
     * during init.
     */
    private List<String> docTypes = new ArrayList<>(1);

    public SignDocUtilsMNS() {
        init();
    }

    public void init() {
        List<DocType> docTypeList = Session.getCoreManager().getDocTypeManager().getTypeList(Session.getSession().getCurrentUser().getUserGroup());
        boolean oldFormat = ExchangeUtil.isOldFormat();
        // Outside the old format nothing is collected, so later only the second test in
        // isLegacySign can match.
        if (!oldFormat) return;

        for(DocType docType : docTypeList){
            final String docTypeSystemName = docType.getSystemName();
            MNSDocumentProperty docProp = null;
            // A failing lookup is logged and leaves docProp null, so that type is skipped and the
            // loop goes on with the rest.
            try {
                docProp = MNSDocumentProperty.getInstanceByJEDocType(docTypeSystemName);
            } catch (Exception ex) {
                Log.error("Ошибка получения настроек для документа "+docTypeSystemName, ex);
            }
            if (docProp != null && docProp.isOldFormat() && oldFormat) {
                docTypes.add(docTypeSystemName);
            }
        }
    }

    public SignFormat getLegacySignFormat() throws SQLException {
        String formatName = "MNSSignLegacy";
        // Although the method declares SQLException, the exception is logged and turned into a
        // null return, so callers must check for null.
        try {
            return Session.getCoreManager().getSignManager().getSignFormat(formatName);
        } catch (SQLException ex) {
            Log.error("Ошибка получения формата подписи "+formatName, ex);
            return null;
        }
    }

    public boolean isLegacySign(Doc doc) {
        // The property lookup runs for every document, even when the old format is off and its
        // result goes unused.
        Object[] propOld = MNSDocumentPropertyOldFormat.getPropertyIsSignByDocChecksForFileName
                (doc, MNSDocumentPropertyOldFormat.OUTPUT, "UVOT");
        // A document is legacy if its type is listed, or, in the old format, if the property
        // lookup returns a non-empty array (the document then goes out in the old format).
        return docTypes.contains(doc.getType().getSystemName()) || (ExchangeUtil.isOldFormat() && propOld != null && propOld.length > 0);
    }

    public SignAlgorithm getLegacySignAlg() throws SQLException {
        SignAlgorithm oldSignAlg = null;
        // Returns null without asking the sign manager when MNS.OldSignAlg is missing or empty.
        String oldSignAlgName = ConfigFactory.getDefaultConfig().getProperty("MNS.OldSignAlg");
        if (oldSignAlgName != null && oldSignAlgName.length() > 0) {
            oldSignAlg = Session.getCoreManager().getSignManager().getSignAlgorithm(oldSignAlgName);
        }
        return oldSignAlg;
    }

    public SignAlgorithm getLegacySignAlg(LocalOrg localOrg) throws SQLException {
        return getOldSignAlg(localOrg);
    }

    private SignAlgorithm getOldSignAlg(LocalOrg localOrg) throws SQLException {
        // The property name is the org's module name plus ".OldSignAlg", so module M reads
        // M.OldSignAlg. Unlike the no-argument overload, this value goes to the sign manager with
        // no null or empty check.
        String oldSignAlgName = ConfigFactory.getDefaultConfig().getProperty(OrgLoaderService.getInstance().getModuleName(localOrg) + ".OldSignAlg");
        return Session.getCoreManager().getSignManager().getSignAlgorithm(oldSignAlgName);
    }


    public SignKey getLecacySignKey(SignKey key) throws SQLException {
        // Outside the old format there is no legacy key, so null is returned. Otherwise the method
        // looks up the key that has the same public key reference under the old algorithm name.
        if (!ExchangeUtil.isOldFormat()) {
            return null;
        }
        return Session.getCoreManager().getSignManager().getSignKeyByPublicKey(
                key.getPublicKeyRef(), CommonCryptoUtil.getOldSignAlgName(), "");
    }
}
