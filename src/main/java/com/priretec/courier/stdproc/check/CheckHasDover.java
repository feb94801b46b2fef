/*
 * Blocks saving a document when no power of attorney is found for the person it names, unless the
 * user agrees to go on. It runs only if MNSUtils.getISUP is true for the current organisation and
 * PR_PODP is "2". It then builds a request from the document's name, INN and attachment fields and
 * asks MNSUtils.getDover for matches. On an empty result it shows a yes/no dialog with the text
 * from prepareMsg.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.DoverProperty;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;

import java.sql.SQLException;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.ReportFileProperty;

/**	<p>
	Класс для проверки наличия доверенности для запроса.
	</p>
 */
public class CheckHasDover extends AbstractCheckProc {
	/**	<p>
		Конструктор по умолчанию.
		</p>
	 */
	public CheckHasDover( ) {
		super("Проверка на наличие довренности для запроса.");
	}
	/**	<p>
		Проверка документа.
		</p>

		@param dc
			Контейнер.
		@exception ECheckFailed
		
	 */
	public void checkDoc(DocContent dc) throws ECheckFailed {
		try {
			// A false result skips the whole check; a SQLException is logged, shown to the user
			// and turned into a check failure.
			if ( !MNSUtils.getISUP( Session.getSession().getCurrentOrg().getSystemName() ) ) {
				return;
			}
		} catch ( SQLException ex ) {
			Log.error("Ошибка проверки уполномоченного представителя!", ex);
			MsgBox.showErrorMessage("Ошибка проверки уполномоченного представителя!", ex);
			fail(dc, "Ошибка проверки уполномоченного представителя!");
		}
		if ( getFieldValue(dc, "PR_PODP").equals("2") ) {
			try {
				List<DoverProperty> doverProps = MNSUtils.getDover( getZaprProperty(dc) );
				// A null list passes silently; only a non-null empty list prompts the user.
				if ( null != doverProps && doverProps.size() <= 0 ) {
					// These UIManager keys are global Swing defaults, so the Russian Yes/No
					// captions stay in effect for option panes shown later in the application.
					UIManager.put("OptionPane.noButtonText", "Нет");
					UIManager.put("OptionPane.yesButtonText", "Да");
				    int answer = JOptionPane.showConfirmDialog(
				    		UITools.getActiveWindow(), 
				    		prepareMsg( getZaprProperty(dc) ),
				    		"Довренностей не найдено.",
				    		JOptionPane.YES_NO_OPTION, 
				    		JOptionPane.WARNING_MESSAGE
				    			);
				    // Only an explicit No fails; Yes or closing the dialog lets saving continue.
				    if ( answer == JOptionPane.NO_OPTION ) {
				    	fail(dc, "Доверенности не найдены. Сохранение отменено пользователем" );
				    }
				}
			} catch ( SQLException e ) {
				String msg = "Произошла ошибка при извлечении списка довренностей.";
				MsgBox.showErrorMessage(msg, e);
				Log.error(msg, e);
				fail(dc, "Произошла ошибка при извлечении списка довренностей.");
			}
		}
	}
	/**
	 * 
	 * 
	 * @param dc Контейнер.
	 * @return Запрос.
	 */
	private ReportFileProperty getZaprProperty(DocContent dc) {
		// Builds a new request on each call, so checkDoc builds two of them; the second
		// constructor argument is always null.
		String lastName = getFieldValue(dc, "family");
		String middleName = getFieldValue(dc, "patronymic");
		String firstName = getFieldValue(dc, "name");
		String inn = getFieldValue(dc, "inn");
		String fileName = "";
		// Keeps the name of the last attachment whose file name does not start with TR in any
		// letter case; with no such attachment the name stays empty.
		for ( DocAttach da : dc.getAttachList() ) {
			if ( da.getData().getTextParam(AttachParams.FileName).toUpperCase().startsWith("TR") ) {
				continue;
			}
			fileName = da.getData().getTextParam(AttachParams.FileName);
		}
		return (new ReportFileProperty(
				inn,
				null,
				firstName, 
				lastName, 
				middleName, 
				fileName
				));		
	}
	private String getFieldValue(DocContent dc, String fieldName) {
		return dc.getField(fieldName).getValue();
	}
	/**
	 * Joins a header, the full name, the INN and the closing question on separate lines.
	 */
	private String prepareMsg(ReportFileProperty prop) {
		String msg = "Не найдено доверенностей для: ";
		String question = "Сохранить документ без доверенности?";
		String fioTemplate = "ФИО: ";
		String innTemlate = "ИНН: ";
		StringBuffer notification = new StringBuffer(msg)
			.append("\n")
			.append(fioTemplate)
			.append(prop.getFullFIO())
			.append("\n")
			.append(innTemlate)
			.append(prop.getInn())
			.append("\n")
			.append(question);
		return notification.toString();
	}
	
}
