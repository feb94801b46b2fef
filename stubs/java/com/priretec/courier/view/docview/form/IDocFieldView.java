// Stand-in for the host platform's view of a document field in the editor form.
package com.priretec.courier.view.docview.form;

import javax.swing.JComponent;

public interface IDocFieldView {

	JComponent getComponent();
}
