// Stand-in for the host platform's menu handler "sign": the user chooses a sign key, and each selected document gets a CMS signature made with it.
package com.priretec.courier.action.handlers;

import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.PasswordRecovery;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.manager.SignManager;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.LittleEndian;

import ru.priretec.core.Log;

/**
 * Ключ выбирается при создании обработчика (getChoserSignKey, модуль может дать свой выбор), до
 * выполнения; отмена выбора отменяет действие. Подписываются документы, выделенные в окне папки,
 * или документ окна. Подписываемые данные дает формат подписи соглашения об обмене организации
 * документа. Документ, который модуль подписывает по-старому (SignDocUtils модуля, isLegacySign),
 * получает подпись в блок подписей старого формата ключом и алгоритмом старого формата.
 */
public class AddSignCommonHandler extends Handler {

	/** Объект пункта меню (его элемент конфигурации). */
	protected Object obj;
	/** Выбранный ключ подписи. */
	protected SignKey key;

	public AddSignCommonHandler(IActionAccess acc, Object obj) {
		super(acc);
		this.obj = obj;
		try {
			key = getChoserSignKey();
		} catch (Exception ex) {
			throw new IllegalStateException("Ключ подписи не выбран: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Ключ подписи из ключей своей организации, которые есть у пользователя и действуют сегодня:
	 * единственный такой ключ, иначе выбранный пользователем.
	 */
	public SignKey getChoserSignKey() throws Exception {
		SignManager signManager = Session.getCoreManager().getSignManager();
		List<SignKey> userKeys = signManager.getSignKeysByUser(Session.getSession().getCurrentUser());
		List<SignKey> keys = new ArrayList<SignKey>();
		List<String> names = new ArrayList<String>();
		for (SignKeyLevel keyLevel : signManager.getSignKeyLevelListByOrg(Session.getSession().getCurrentOrg())) {
			SignKey signKey = keyLevel.getKey();
			if (!userKeys.contains(signKey) || keys.contains(signKey))
				continue;
			try {
				signKey.getInfo().validate(new Date());
			} catch (CertificateException ex) {
				continue;
			}
			keys.add(signKey);
			names.add(signKey.getName() + " (" + keyLevel.getLevel().getName() + ")");
		}
		if (keys.isEmpty())
			throw new Exception("У пользователя нет действующих ключей подписи организации " + Session.getSession().getCurrentOrg());
		if (keys.size() == 1)
			return keys.get(0);
		Object choice = JOptionPane.showInputDialog(UITools.getComponentOwner(acc == null ? null : acc.getParentComponent()),
				"Ключ подписи:", "Выбор ключа", JOptionPane.QUESTION_MESSAGE, null, names.toArray(), names.get(0));
		if (choice == null)
			throw new Exception("Операция отменена пользователем");
		return keys.get(names.indexOf(choice));
	}

	@Override
	public void execute() {
		for (Doc doc : getDocs()) {
			try {
				sign(doc);
			} catch (Exception ex) {
				String msg = "Ошибка подписи документа \"" + doc.getName() + "\"";
				Log.error(msg, ex);
				MsgBox.showErrorMessage(msg, ex);
			}
		}
	}

	private List<Doc> getDocs() {
		List<Doc> docs = new ArrayList<Doc>();
		if (acc instanceof IMultiDocActionAccess)
			docs.addAll(((IMultiDocActionAccess) acc).getSelectedDocs());
		else if (acc instanceof IDocActionAccess)
			docs.add(((IDocActionAccess) acc).getCurrentDoc());
		else if (acc instanceof IEditActionAccess)
			docs.add(((IEditActionAccess) acc).getCurrentDoc());
		return docs;
	}

	/**
	 * Подписывает документ выбранным ключом и сохраняет его.
	 */
	protected void sign(Doc doc) throws Exception {
		if (key == null)
			throw new Exception("Ключ подписи не выбран");
		if (doc.isReadOnly())
			throw new Exception("Документ нельзя изменять");
		SignManager signManager = Session.getCoreManager().getSignManager();
		SignFormat format = getExchangeAgreement(doc).getSignFormat();
		ISignDocUtils utils = getSignDocUtils();
		if (utils != null && utils.isLegacySign(doc)) {
			SignKey legacyKey;
			try {
				legacyKey = utils.getLecacySignKey(key);
			} catch (EDBObjectNotFound ex) {
				legacyKey = null; // ключа того же сертификата с алгоритмом старого формата нет
			}
			SignKey signKey = legacyKey != null ? legacyKey : key;
			SignFormat legacyFormat = utils.getLegacySignFormat();
			SignAlgorithm legacyAlg = utils.getLegacySignAlg();
			SignBlock block = signManager.getSignBlock(doc);
			if (block == null)
				block = new SignBlock(legacyAlg != null ? legacyAlg : signKey.getAlgorithm(), legacyFormat != null ? legacyFormat : format);
			byte[] content = block.getSignFormat().getDocContent(doc, block.getFirstLine());
			byte[] sign = signManager.createSignData(content, signKey, privateKey(signKey));
			block.setData(appendSign(block.getData(), sign));
			doc.getContent().getSigns().setLegacySigns(block);
			doc.setSigned(true);
		} else
			signManager.signDoc(doc, key, privateKey(key), format);
		DocumentFactory.getInstance().saveDocument(doc);
	}

	/**
	 * Закрытый ключ ключа подписи; пароль, которого нет в настройках, запрашивается у пользователя.
	 */
	private PrivateKey privateKey(SignKey signKey) throws Exception {
		return new SessionKeyManager(new PasswordRecovery(acc == null ? null : acc.getParentComponent())).getNotCheckedPrivateKey(signKey);
	}

	/**
	 * Соглашение об обмене организации документа (своей организации, если у документа ее нет).
	 */
	private static ExchangeAgreement getExchangeAgreement(Doc doc) throws Exception {
		Org org = doc.getOrgOwned() != null ? doc.getOrgOwned() : Session.getSession().getCurrentOrg();
		ExchangeAgreement agreement = org.getExchangeAgreement();
		if (agreement == null)
			throw new Exception("У организации " + org + " нет соглашения об обмене: формат подписи неизвестен");
		return agreement;
	}

	/**
	 * Правила подписи модуля своей организации: класс com.priretec.courier.util.SignDocUtils
	 * с именем модуля на конце; null, если модуль его не дает.
	 */
	private static ISignDocUtils getSignDocUtils() throws Exception {
		LocalOrg org = Session.getSession().getCurrentOrg();
		Class<?> c;
		try {
			c = Class.forName("com.priretec.courier.util.SignDocUtils" + OrgLoaderService.getInstance().getModuleName(org));
		} catch (ClassNotFoundException ex) {
			return null;
		}
		return (ISignDocUtils) c.getDeclaredConstructor().newInstance();
	}

	/**
	 * Блок подписей с добавленной подписью: число подписей, затем длина и данные каждой.
	 */
	private static byte[] appendSign(byte[] block, byte[] sign) {
		int count = block == null || block.length < 4 ? 0 : LittleEndian.intFromBytes(block, 0);
		int oldLength = count == 0 ? 4 : block.length;
		byte[] result = new byte[oldLength + 4 + sign.length];
		if (count > 0)
			System.arraycopy(block, 0, result, 0, block.length);
		LittleEndian.intToBytes(result, 0, count + 1);
		LittleEndian.intToBytes(result, oldLength, sign.length);
		System.arraycopy(sign, 0, result, oldLength + 4, sign.length);
		return result;
	}
}
