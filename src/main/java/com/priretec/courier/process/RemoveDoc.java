package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;

import javax.swing.JOptionPane;

public class RemoveDoc extends DocListProcess {

	@Override
	public boolean execute(Doc doc) throws Exception {
		
		Object[] options = {"Да", "Нет"};
		// Only "Нет" (index 1, the same value as NO_OPTION) returns false. Any other result goes
		// on to delete.
		if(JOptionPane.showOptionDialog(getRule().getActionAccess().getParentComponent(), "Удалить документ из системы?", "Удаление документов", JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]) == JOptionPane.NO_OPTION) {
			return false;
		}
		DocumentFactory.getInstance().deleteDocument(doc, false);
		return true;
	}
}
