/*
 * Adds MNS-specific document preparation before the common sign-adding flow and supplies a dialog
 * for choosing a key. execute gathers the selected documents, adjusts correction and refusal
 * notices when MNSUtils reports the last signature, then hands over to the inherited execute.
 * getChoserSignKey narrows the organization's key levels to the current user's keys whose
 * certificates are currently valid, shows ChooseKeyDialogThis, and reads the chosen key once
 * showWindow returns. Inside the dialog, the table selection listener and the button handler share
 * the choosedKey field, which holds the key for the single selected row or null.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.handlers.dialogs.ChooseKeyDialogTableModel;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.util.MNSUtils;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.ui.MsgBox;
import com.priretec.ui.StateableJDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.priretec.core.Log;

/**
 * Класс обработки добавления подписи МНС
 */
@SuppressWarnings("serial")
public class AddSignCommonHandlerMNS extends AddSignCommonHandler {

	/**
	 * Конструктор
	 *
	 * @param acc доступ к визуальному интерфейсу
	 */
	public AddSignCommonHandlerMNS(IActionAccess acc, Object obj) {
		super(acc, obj);
	}

	@Override
	public void execute() {
		try {
			// Multi-document access supplies every selected document. Any other access is cast to
			// IEditActionAccess, so it must implement that interface or the cast fails into the
			// catch below.
			List<Doc> selectedDocList = new ArrayList<Doc>();
			if (acc instanceof IMultiDocActionAccess) {
				selectedDocList.addAll(((IMultiDocActionAccess) acc).getSelectedDocs());
			} else {
				selectedDocList.add(((IEditActionAccess) acc).getCurrentDoc());
			}
			for (Doc doc : selectedDocList) {
				// Only these two notice types match, compared case-insensitively. Each document is
				// modified only when MNSUtils.isLastSign returns true for the inherited key and
				// that document, and the modification happens before super.execute runs.
				if (doc.getType().getSystemName().equalsIgnoreCase("MNS_NOTICE_CORRECT_OUT") &&
						MNSUtils.isLastSign(key, doc)) {
					MNSUtils.modifyKvON(doc, key);
				}
				if (doc.getType().getSystemName().equalsIgnoreCase("MNS_NOTICE_REFUSE_OUT") &&
						MNSUtils.isLastSign(key, doc)) {
					MNSUtils.modifyUoON(doc, key);
				}
			}
			super.execute();
		} catch (Exception ex) {
			// Any exception here, including one from super.execute, is shown in a message box and
			// logged with the same text, and is not rethrown to the caller.
			String msg = "\u041e\u0448\u0438\u0431\u043a\u0430 \u0432\u044b\u0431\u043e\u0440\u0430 \u043a\u043b\u044e\u0447\u0430 \u043f\u043e\u0434\u043f\u0438\u0441\u0438:" + ex;
			MsgBox.showErrorMessage("\u041e\u0448\u0438\u0431\u043a\u0430 \u0432\u044b\u0431\u043e\u0440\u0430 \u043a\u043b\u044e\u0447\u0430 \u043f\u043e\u0434\u043f\u0438\u0441\u0438:" + ex);
			Log.error(msg, ex);
		}
	}

	/**
	 * Выбрать ключ подписи из доступных для данного пользователя.
	 *
	 * @return выбранный в диалоге ключ.
	 * @throws Exception ошибка работы с ключами или отмена выбора пользователем.
	 */
	public SignKey getChoserSignKey() throws Exception {
		java.util.List<SignKeyLevel> signKeyLevelList = Session.getCoreManager().getSignManager()
				.getSignKeyLevelListByOrg(Session.getSession().getCurrentOrg());
		java.util.List<SignKey> signKeyUserList = Session.getCoreManager().getSignManager()
				.getSignKeysByUser(Session.getSession().getCurrentUser());
		SignKey result;
		// Holds the key levels offered in the dialog, in the organization list's order. That order
		// later becomes the table's model row order.
		List<SignKeyLevel> keys = new ArrayList<SignKeyLevel>(1);
		for (SignKeyLevel keyLevel : signKeyLevelList) {
			try {
				SignKey signKey = keyLevel.getKey();
				// A level is kept only when its key is also in the user's list, as judged by
				// List.contains and so by SignKey.equals.
				if (!signKeyUserList.contains(signKey)) {
					continue;
				}
				// When validation against the current date throws a CertificateException, the
				// level is skipped silently. Other exceptions leave the method.
				signKey.getInfo().validate(new Date());
				keys.add(keyLevel);
			} catch (CertificateException ex) {
			}
		}
		Window owner = UITools.getActiveWindow();
		// An active window that is not a Frame is cast to Dialog, so the dialog's owner must be
		// one of the two.
		ChooseKeyDialogThis dialog = owner instanceof Frame
				? new ChooseKeyDialogThis((Frame) owner,
				keys) : new ChooseKeyDialogThis((Dialog) owner,
				keys);
		dialog.showWindow();
		result = dialog.getChoosedKey();
		// A null result covers Cancel, closing from the window frame, and an empty list where OK
		// stays disabled. All of these become an exception, so callers never receive a null key.
		if (result == null) {
			throw new Exception("\u041e\u043f\u0435\u0440\u0430\u0446\u0438\u044f \u043e\u0442\u043c\u0435\u043d\u0435\u043d\u0430 \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u0435\u043c");
		}
		return result;
	}

	/**
	 * Диалог выбора ключа подписи.
	 */
	@SuppressWarnings("javadoc")
	public class ChooseKeyDialogThis extends StateableJDlg implements ActionListener, ListSelectionListener {

		/**
		 * Кнопка "OK".
		 */
		protected JButton buttonOk;
		/**
		 * Кнопка "Отмена".
		 */
		protected JButton buttonCancel;

		/**
		 * Кнопка "Просмотр сертификата"
		 */
		protected JButton buttonViewSertificate;

		/**
		 * Rows are appended in signList order, so a model row index equals the index in signList.
		 */
		private ChooseKeyDialogTableModel tableModel;
		/**
		 * Таблица с ключами подписи.
		 */
		public JTable jTable;
		/**
		 * Размер диалога по ширине.
		 */
		public static final int WIDTH = 500;
		/**
		 * Размер диалога по высоте.
		 */
		public static final int HEIGHT = 250;

		/**
		 * Список ключей подписи
		 */
		protected final List<SignKeyLevel> signList;
		/**
		 * Выбранный ключ подписи
		 */
		protected SignKey choosedKey;

		public ChooseKeyDialogThis(java.awt.Dialog parent, List<SignKeyLevel> signList) throws java.awt.HeadlessException {
			super(parent, "\u0412\u044b\u0431\u043e\u0440 \u043a\u043b\u044e\u0447\u0430", true);
			this.signList = signList;
			init();
		}

		public ChooseKeyDialogThis(java.awt.Frame parent, List<SignKeyLevel> signList) throws java.awt.HeadlessException {
			super(parent, "\u0412\u044b\u0431\u043e\u0440 \u043a\u043b\u044e\u0447\u0430", true);
			this.signList = signList;
			init();
		}

		public void init() {
			addWindowListener(new WindowsListener());
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.WEST;
			constraints.weightx = 1.0;
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			JPanel jPanel = new JPanel(new GridBagLayout());

			JPanel button_panel = new JPanel();
			jPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

			buttonOk = new JButton("\u041e\u041a");
			buttonCancel = new JButton("\u041e\u0442\u043c\u0435\u043d\u0430");

			buttonViewSertificate = new JButton("\u041f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u0435\u0442\u044c \u0441\u0435\u0440\u0442\u0438\u0444\u0438\u043a\u0430\u0442");

			// Подключим кнопки к слушателю
			buttonOk.addActionListener(this);
			buttonCancel.addActionListener(this);
			buttonViewSertificate.addActionListener(this);
			// The model is created with one column and then given two identifiers, key name and
			// level name. These match the two values setValues adds per row.
			tableModel = new ChooseKeyDialogTableModel(0, 1);
			tableModel.setColumnIdentifiers(new String[]{"\u041a\u043b\u044e\u0447 \u043f\u043e\u0434\u043f\u0438\u0441\u0438", "\u0422\u0438\u043f"});
			jTable = new JTable(tableModel);
			// The row sorter lets view order differ from model order, which is why selections are
			// mapped back with convertRowIndexToModel before indexing signList.
			jTable.setAutoCreateRowSorter(true);
			ListSelectionModel selectionModel = jTable.getSelectionModel();
			selectionModel.addListSelectionListener(this);
			// These calls run before any row exists. OK finds no selected row and returns, and
			// view does nothing because choosedKey is still null. Cancel sets choosedKey to null
			// and calls closeWindow.
			actionPerformed(new ActionEvent(buttonOk, 1, ""));
			actionPerformed(new ActionEvent(buttonCancel, 1, ""));
			actionPerformed(new ActionEvent(buttonViewSertificate, 1, ""));

			// JPanel's default FlowLayout ignores the "West" name, so the buttons simply appear
			// left to right in this order.
			button_panel.add("West", buttonOk);
			button_panel.add("West", buttonCancel);
			button_panel.add("West", buttonViewSertificate);

			JScrollPane jsp = new JScrollPane(jTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			TitledBorder titleBorder = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
					" \u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u043a\u043b\u044e\u0447 \u0434\u043b\u044f \u043f\u043e\u0434\u043f\u0438\u0441\u0438");

			jsp.setBorder(titleBorder);
			getContentPane().add("North", jPanel);
			getContentPane().add("Center", jsp);
			getContentPane().add("South", button_panel);

			setSize(WIDTH, HEIGHT);
			// Centers the dialog on the screen. On a 1920 by 1080 screen the corner lands at 960
			// minus 250 = 710 and 540 minus 125 = 415. showWindow later repositions the dialog
			// relative to its parent.
			setLocation(screenSize.width / 2 - WIDTH / 2, screenSize.height / 2 - HEIGHT / 2);

			// Both buttons start disabled and are enabled only by valueChanged once exactly one
			// row is selected.
			buttonOk.setEnabled(false);
			buttonViewSertificate.setEnabled(false);
		}

		public void showWindow() {
			// Rows must be added before the first row is selected. Selecting row 0 fires
			// valueChanged, which sets choosedKey to the first listed key and enables OK and
			// certificate viewing.
			setValues(signList);
			setLocationRelativeTo(super.getParent());
			if (signList.size() > 0) {
				jTable.setRowSelectionInterval(0, 0);
			}
			// getChoserSignKey reads getChoosedKey as soon as this call returns.
			setVisible(true);
		}

		public SignKey getChoosedKey() {
			return choosedKey;
		}

		/**********************************************************************
		 * Обработчик нажатий на кнопки.
		 */
		@Override
		public void actionPerformed(ActionEvent event) {
			int[] index;
			// Viewing relies on choosedKey, which valueChanged keeps in step with the single
			// selected row.
			if (buttonViewSertificate.equals(event.getSource())) {
				if (getChoosedKey() != null) {
					viewCert(getChoosedKey());
				}
			}

			if (buttonOk.equals(event.getSource())) {
				index = jTable.getSelectedRows();
				// OK does nothing unless exactly one row is selected, the same condition under
				// which valueChanged enables it.
				if (index.length != 1) {
					return;
				}
				choosedKey = signList.get(jTable.convertRowIndexToModel(index[0])).getKey();
				closeWindow();
			}
			if (buttonCancel.equals(event.getSource())) {
				choosedKey = null;
				closeWindow();
			}
		}

		private void setValues(List<SignKeyLevel> listSigns) {
			if (listSigns == null)
				return;
			int n = listSigns.size();
			for (int i = 0; i < n; i++) {
				SignKey signKey = listSigns.get(i).getKey();
				// Each row holds the key's name and its level's name, in list order.
				tableModel.addRow(new Object[]{signKey.getName(), listSigns.get(i).getLevel().getName()});
			}
		}

		/**********************************************************************
		 * Обработка выбора на списке.
		 */
		@Override
		public void valueChanged(ListSelectionEvent ex) {
			int j = jTable.getSelectedRowCount();
			// Zero or several selected rows disable both buttons but leave choosedKey at its last
			// value. Exactly one row maps the view index through the sorter to signList and stores
			// that key.
			if (j != 1) {
				buttonOk.setEnabled(false);
				buttonViewSertificate.setEnabled(false);
			} else {
				int[] selection = jTable.getSelectedRows();
				choosedKey = signList.get(jTable.convertRowIndexToModel(selection[0])).getKey();
				buttonOk.setEnabled(true);
				buttonViewSertificate.setEnabled(true);
			}
		}

		public void closeWindow() {
			// Hides the dialog and then releases its resources. Both OK and Cancel end here.
			setVisible(false);
			dispose();
		}

		/**
		 * Closing from the window frame clears choosedKey; every other callback is empty.
		 */
		private class WindowsListener implements WindowListener {
			public void windowIconified(WindowEvent e) {
			}

			public void windowDeiconified(WindowEvent e) {
			}

			public void windowActivated(WindowEvent e) {
			}

			public void windowDeactivated(WindowEvent e) {
			}

			public void windowOpened(WindowEvent e) {
			}

			public void windowClosed(WindowEvent e) {
			}

			public void windowClosing(WindowEvent e) {
				choosedKey = null;
			}
		}

		/**
		 * Вывести диалог просмотра свойств сертификата.
		 *
		 * @param key Ключ, сертификат которого нужно просмотреть.
		 */
		private void viewCert(SignKey key) {
			MSCertificate cert = null;
			try {
				try {
					// A failure in getCertificate or in the cast to MSCertificate is shown and
					// logged, leaving cert null so no viewer opens.
					cert = (MSCertificate) key.getCertificate();
				} catch (Exception ex) {
					MsgBox.showErrorMessage(ex.toString(), ex);
					Log.error("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f \u0441\u0435\u0440\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u0430 \u043a\u043b\u044e\u0447\u0430", ex);
				}
				if (cert != null) {
					cert.showViewDialog();
				}
			} catch (Exception e) {
				// An error from the certificate viewer itself is only logged, not shown to the
				// user.
				Log.error("\u041e\u0448\u0438\u0431\u043a\u0430 \u043e\u0442\u043a\u0440\u044b\u0442\u0438\u044f \u0434\u0438\u0430\u043b\u043e\u0433\u0430 \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u0430 \u0441\u0432\u043e\u0439\u0441\u0442\u0432 \u0441\u0435\u0440\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u0430", e);
			}
		}
	}

}
