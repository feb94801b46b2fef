// Stand-in for the host platform's document editor window: the editor's form in a frame.
package com.priretec.courier.action.docedit;

import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import ru.priretec.courier.core.DocEditor;

/**
 * Окно редактора: форма документа (DocEditor) в JFrame. Место окна хранится в состоянии окон
 * под ключом "<part>.bounds" = "x,y,ширина,высота".
 */
public class DocEditController {

	private final DocEditor editPanel;
	private final JFrame frame;
	private final String title;

	public DocEditController(DocEditor editPanel) {
		this.editPanel = editPanel;
		title = editPanel.getCurrentDoc().getType().getName() + ": " + editPanel.getCurrentDoc().getName();
		frame = new JFrame(title);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(new JScrollPane(editPanel.getParentComponent()));
		frame.pack();
	}

	public DocEditor getEditPanel() {
		return editPanel;
	}

	boolean isOpen() {
		return frame.isDisplayable();
	}

	/**
	 * Frame.NORMAL или Frame.ICONIFIED.
	 */
	public int getFrameState() {
		return frame.getState();
	}

	public void setState(int state) {
		frame.setState(state);
	}

	public void requestFocus() {
		frame.toFront();
		frame.requestFocus();
	}

	public void restoreState(Properties prop, String part) {
		String value = prop.getProperty(part + ".bounds");
		if (value == null)
			return;
		String[] v = value.split(",");
		frame.setBounds(Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim()), Integer.parseInt(v[2].trim()),
				Integer.parseInt(v[3].trim()));
	}

	/**
	 * Признак несохраненных изменений: звездочка в заголовке окна.
	 */
	public void setModified(boolean modified) {
		frame.setTitle(modified ? "* " + title : title);
	}

	public void setVisible(boolean visible) {
		frame.setVisible(visible);
	}
}
