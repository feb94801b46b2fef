// Stand-in for the host platform's task that signs documents with one sign key, unattended (the passwords come from a password source).
package ru.priretec.courier.command;

import java.security.PrivateKey;
import java.util.List;

import com.priretec.courier.action.multiaction.ProcessTask;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.crypto.jca.ext.IPasswordRecovery;

/**
 * Каждый документ получает подпись CMS ключом задачи; подписываемые данные дает формат подписи
 * соглашения об обмене организации документа. Подписанный документ сохраняется.
 */
public class SignDocsTask extends ProcessTask {

	private SignKey signKey;
	private IPasswordRecovery passwordRecovery;

	public void setSignKey(SignKey signKey) {
		this.signKey = signKey;
	}

	public void setPasswordRecovery(IPasswordRecovery passwordRecovery) {
		this.passwordRecovery = passwordRecovery;
	}

	public void addSignToDocList(List<Doc> docs) {
		PrivateKey privateKey;
		try {
			privateKey = new SessionKeyManager(passwordRecovery).getNotCheckedPrivateKey(signKey);
		} catch (Exception ex) {
			registerTaskError("Нет закрытого ключа подписи " + signKey, ex);
			return;
		}
		indicator.setSize(docs.size());
		int count = 0;
		for (Doc doc : docs) {
			try {
				if (doc.isReadOnly())
					throw new ECheckFailed("Документ нельзя изменять");
				Org org = doc.getOrgOwned() != null ? doc.getOrgOwned() : Session.getSession().getCurrentOrg();
				ExchangeAgreement agreement = org.getExchangeAgreement();
				if (agreement == null)
					throw new ECheckFailed("У организации " + org + " нет соглашения об обмене: формат подписи неизвестен");
				Session.getCoreManager().getSignManager().signDoc(doc, signKey, privateKey, agreement.getSignFormat());
				DocumentFactory.getInstance().saveDocument(doc);
				indicator.setProcessedInfo("Подписан документ " + doc);
			} catch (Exception ex) {
				registerTaskError(new ProcessResult(doc, ex));
			}
			indicator.setProgress(++count);
		}
	}
}
