package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;

import javax.swing.JOptionPane;

public class RemoveDoc extends DocListProcess {

	@Override
	public boolean execute(Doc doc) throws Exception {
		
		Object[] options = {"Да", "Нет"};
		// Only "Да" (index 0, the same value as YES_OPTION) goes on to delete. Any other result
		// returns false.
		if(JOptionPane.showOptionDialog(getRule().getActionAccess().getParentComponent(), "Удалить документ из системы?", "Удаление документов", JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]) != JOptionPane.YES_OPTION) {
			return false;
		}
		DocumentFactory.getInstance().deleteDocument(doc, false);
		return true;
	}
}
