/*
 * A dialog that shows one label and icon button per requested import type. Clicking a button
 * records that type and disposes the dialog, while Cancel just disposes it. Callers read
 * getImportType after the dialog closes, and -1 means no type was chosen.
 */
package com.priretec.courier.action.handlers;

import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ImportTypePanel extends OKCancelDlg
{
  /**
   * These codes are compared in getMessage and getIcon; any other value gets the info-file label
   * and icon.
   */
  public static int IS_FILE = 1;
  public static int IS_NP = 2;
  public static int IS_GKK = 3;
  public static int IS_GKNP = 4;
  private int importType;
  private List<Integer> importTypes;

  public ImportTypePanel(Window parent,List<Integer> importTypes)
  {
    super(parent,"Выбор варианта импорта настроек абонента");
    // -1 stays when the dialog is closed with Cancel or the window control.
    this.importType = -1;
    this.importTypes=importTypes;
    initComponents();
  }
  private void initComponents()
  {
    GridBagConstraints gridBagConstraint = new GridBagConstraints();
    gridBagConstraint.anchor = GridBagConstraints.WEST;
    gridBagConstraint.weightx = 1;
    gridBagConstraint.gridwidth = GridBagConstraints.REMAINDER;

    JPanel importTypePanel = new JPanel(new GridBagLayout());
    // Each type fills one grid row: a label with RELATIVE width, then a button with REMAINDER,
    // which ends the row.
    for(final Integer type:importTypes)
    {
      JLabel jLabel = new JLabel(getMessage(type));
      jLabel.setFont(new Font("Tahoma",Font.BOLD,12));
      JButton jButton = new JButton(getIcon(type));
      jButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evt)
        {
          importType = type;
          dispose();
        }
      });
      gridBagConstraint.gridwidth = GridBagConstraints.RELATIVE;
      importTypePanel.add(jLabel,gridBagConstraint);
      gridBagConstraint.gridwidth = GridBagConstraints.REMAINDER;
      importTypePanel.add(jButton,gridBagConstraint);
    }
    JPanel buttonPanel = new JPanel();
    JButton cancelButton = new JButton();
    cancelButton.setText("Отмена");
    cancelButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        dispose();
      }
    });
    buttonPanel.add(cancelButton);

    getContentPane().add(importTypePanel,BorderLayout.CENTER);
    getContentPane().add(buttonPanel,BorderLayout.SOUTH);
  }
  private String getMessage(Integer type)
  {
    // Comparing an Integer with these int codes unboxes it, so values are compared and not
    // references.
    if(type==IS_NP) return "Импорт профиля абонента из ПК Образец Отчет";
    if(type==IS_GKK) return "Импорт профиля абонента из ПК ГНИВЦ Курьер Корпорация";
    if(type==IS_GKNP) return "Импорт профиля абонента из ПК ГНИВЦ КУРЬЕР";
    return "Импорт профиля абонента из info файла";
  }
  private ImageIcon getIcon(Integer type)
  {
    // The IS_NP and IS_GKNP types share one icon; IS_FILE and unknown codes fall through to the
    // default icon.
    if(type==IS_NP||type==IS_GKNP)
      return UITools.loadImageIcon("com/priretec/courier/image/import/cr.gif");
    else if(type==IS_GKK)
      return UITools.loadImageIcon("com/priretec/courier/image/import/ccje.gif");
    return UITools.loadImageIcon("com/priretec/courier/image/import/paste.gif");
  }

  public int getImportType()
  {
    return importType;
  }
}
