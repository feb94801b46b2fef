// Stand-in for the host platform's base of the save-time checks of a document table that names certificates and tax-office codes.
package com.priretec.courier.stdproc.check;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.ui.UITools;

/**
 * Атрибуты элемента конфигурации: table - таблица документа, field - поле (у проверки
 * сертификатов - колонка таблицы с идентификатором сертификата), description - текст ошибки.
 */
public abstract class CheckCertInTable extends AbstractCheckProc {

	protected String table = "";

	public CheckCertInTable() {
		super("Проверка таблицы налоговых органов");
	}

	@Override
	public void init(Element element) {
		super.init(element);
		table = element.getAttribute("table");
	}

	/**
	 * Сертификат certId есть в хранилище; без хранилища (null) - нет.
	 */
	protected boolean checkCert(KeyStore keyStore, String certId) {
		try {
			return keyStore != null && keyStore.getCertificate(certId) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Сертификат certId есть в хранилище и действует сегодня.
	 */
	protected boolean checkCertDate(KeyStore keyStore, String certId) {
		try {
			Certificate cert = keyStore == null ? null : keyStore.getCertificate(certId);
			if (!(cert instanceof X509Certificate))
				return false;
			((X509Certificate) cert).checkValidity();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Показывает найденные ошибки и спрашивает, сохранять ли документ с ними: 0 - да, 1 - нет,
	 * -1 - окно закрыто.
	 */
	protected int showErrorMesage(String message) {
		return JOptionPane.showConfirmDialog(UITools.getActiveWindow(), message + "\nСохранить документ?", title,
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
	}
}
