package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.ui.UITools;

import java.awt.Choice;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

/**
 * Заполняет поле документа системным именем корреспондента МНС. Если
 * корреспондент один, он подставляется без диалога, иначе получатель
 * выбирается из списка в диалоговом окне. Имя заполняемого поля задается
 * атрибутом "fieldToFill".
 */
public class FillCorrespondentField extends AbstractEditProc {
  private String docField;

  protected FillCorrespondentField(String name) {
    super(name);
  }

  public FillCorrespondentField() {
    super("Заполнение поля имеющимися корреспондентами");
  }

  @Override
  public void init(Element xnode) {
    super.init(xnode);
    docField = xnode.getAttribute("fieldToFill");
  }

  public void invoke(final IEditActionAccess acc, DocContent dc, String fieldName) {
    String value = getMNSDialogDialog(acc);
    // When the dialog is cancelled, the field is set to null.
    dc.getField(docField).setValue(value);
  }

  /**
   * Диалог выбора получателя:
   * 
   * @return системное имя корреспондента или null, если корреспондент не выбран
   */
  private String getMNSDialogDialog(IEditActionAccess acc) {
    List<ExternalOrg> extOrgs = ExchangeUtil.getMNSExtOrg();
    // A single MNS correspondent is returned directly, without showing any dialog.
    if (extOrgs.size() == 1) {
      return extOrgs.get(0).getSystemName();
    }
    
    Choice choice = new Choice();
    for (ExternalOrg externalOrg : extOrgs) {
      choice.add(externalOrg.getSystemName());
    }

    Object[] options = { "ОК", "Отмена" };
    int n =
        JOptionPane.showOptionDialog(UITools.getComponentOwner(acc.getParentComponent()), choice,
            "Укажите получателя сообщения!", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null,
            options, options[1]);

    // Index 0 is "ОК"; choosing "Отмена" or closing the window (-1) both yield null.
    if (n == 0) {
      return choice.getSelectedItem();
    }
    return null;
  }
}
