/*
 * Collects the subject, description and, when needed, the tax inspectorate (ИФНС) code for a
 * letter built from an imported file, and writes them into a caller-supplied holder. The caller
 * creates the modal dialog with the holder and file name, shows it, then reads getDescr once it
 * closes. OK checks the fields, fills the holder and disposes the dialog. Отмена or closing the
 * window sets the holder to null, so a null result means the import was cancelled. The ИФНС field
 * is prefilled from the database, can be chosen from the qref_nalorg dictionary, and is checked
 * against the registered organisations before it is accepted.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.view.DictSelectDlg;
import com.priretec.dictionary.view.SelectPath;
import com.priretec.ui.UITools;
import com.priretec.util.EDBException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import ru.priretec.core.Log;

/**
 * Диалог для задания
 * темы, описания письма
 * и ИФНС
 */
public class MNSTxtImportDialog extends javax.swing.JDialog {
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButtonIfnsSChoice;
    private JCheckBox jCheckBox1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JTextArea jTextArea1;
    private JTextField jTextField1;

    /**
     * Constructor
     * @param frm JFrame
     * @param descr MNSFreeTypeDescHolder
     * @param showUseForAll boolean
     * @param fileName String
     */
    public MNSTxtImportDialog(JFrame frm, MNSFreeTypeDescHolder descr, boolean showUseForAll, String fileName) 
    {
        // The dialog is modal, so the caller's setVisible(true) blocks until OK, Отмена or close
        // disposes it. The fields are assigned before initComponents because it reads fileName
        // into a label.
        super(frm, true);
        this.descr = descr;
        this.showCheckBox = showUseForAll;
        this.fileName = fileName;
        initComponents();
    }

    /**
     * Constructor
     * @param dlg JDialog
     * @param descr MNSFreeTypeDescHolder
     * @param showUseForAll boolean
     * @param fileName String
     */
    public MNSTxtImportDialog(JDialog dlg, MNSFreeTypeDescHolder descr, boolean showUseForAll, String fileName) 
    {
        // Same as the frame constructor, but the dialog is owned by another dialog.
        super(dlg,true);
        this.descr = descr;
        this.showCheckBox = showUseForAll;
        this.fileName = fileName;
        initComponents();
    }


    /**
     * Builds the components, prefills the ИФНС code, wires the button handlers and lays everything
     * out. It ends with pack(), so the dialog takes its preferred size.
     */
    private void initComponents()
    {
        jCheckBox1 = new JCheckBox();
        jLabel2 = new JLabel();
        jTextField1 = new JTextField(new PlainDocument()
           {
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
              {
               // Caps the subject at 150 characters. An insertion that would go past the cap is
               // dropped whole, not cut short: with 148 characters typed, pasting 5 gives 153 >
               // 150, so nothing is inserted.
               if ((getLength() + str.length()) > 150) return;
               super.insertString(offs,str,a);
              }   
           },
           null,50);
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea(new PlainDocument()
        {
         public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
           {
            // Caps the description at 255 characters in the same all-or-nothing way as the
            // subject.
            if ((getLength() + str.length()) > 255) return;
            super.insertString(offs,str,a);
           }   
        });
        jButton1 = new JButton();
        jButton2 = new JButton();
        jButtonIfnsSChoice = new JButton(UITools.loadImageIcon("com/priretec/courier/image/small/property.gif"));
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jTextField2 = new JTextField(new PlainDocument()
           {
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
              {
               // Caps the ИФНС code at 4 characters. Pasting "12345" into an empty field inserts
               // nothing, because 0 + 5 > 4.
               if ((getLength() + str.length()) > 4) return;
               super.insertString(offs,str,a);
              }
           },
           null,50);

        // Closing with the window button disposes the dialog and clears the holder, as Отмена
        // does, so getDescr returns null.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                descr = null;
            }
        });
        setTitle("Заполнение реквизитов письма");

        jCheckBox1.setEnabled(this.showCheckBox);
        jCheckBox1.setEnabled(true);
        jCheckBox1.setToolTipText("Выбрать для всех импортируемых документов");
        jCheckBox1.setHorizontalTextPosition(10);
        jCheckBox1.setText("Использовать для этого и последующих импортируемых документов");

        jLabel2.setText("Тема:");

        jTextField1.setToolTipText("Введите тему письма");

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Описание письма"));

        jTextArea1.setColumns(20);
        jTextArea1.setRows(13);
        jTextArea1.setToolTipText("Заполнить описание письма");
        jScrollPane1.setViewportView(jTextArea1);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 518, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 165, GroupLayout.PREFERRED_SIZE))
        );

        jButton1.setText("ОК");
        jButton1.setToolTipText("Создать письмо с описнаием");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("Отмена");
        jButton2.setToolTipText("Отмена создания письма с описанием");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButtonIfnsSChoice.setToolTipText("Выбор ИФНС из справочника");
        jButtonIfnsSChoice.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonChoiceIfnsActionPerformed(evt);
            }
        });

        jLabel3.setText("Имя файла: ");

        jLabel4.setText(fileName);

        jLabel5.setText("ИФНС:");

      // Поле ИФНС скрывается, если организация не головная
      // и зарегистрирована единственная ИФНС
      if (ExchangeUtil.isMainOrg() || ExchangeUtil.getMNSExtOrg().size() != 1)
        try {
          // Prefills the code with the system name of the destination read from the database. If
          // that read fails, the error is only logged and the field stays empty, so OK will then
          // ask for the ИФНС.
          jTextField2.setText(ExchangeUtil.getDestinationFromDB().getSystemName());
        } catch (EDBException ex) {
          Log.error("Ошибка определения данных для ИФНС",ex);
        }
      else
      {
        // When the row is hidden, GroupLayout leaves it out of the layout, since it honours
        // component visibility by default. OK then skips the ИФНС checks.
        jLabel5.setVisible(false);
        jTextField2.setVisible(false);
        jButtonIfnsSChoice.setVisible(false);
      }

        jTextField2.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              jTextField2ActionPerformed(evt);
          }
         });


        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jCheckBox1, GroupLayout.DEFAULT_SIZE, 538, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jTextField1, GroupLayout.DEFAULT_SIZE, 496, Short.MAX_VALUE))
                            .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, 436, Short.MAX_VALUE)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabel5)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jTextField2, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE)
                                        .addGap(2, 2, 2)
                                        .addComponent(jButtonIfnsSChoice)))))
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addGap(80, 80, 80)
                        .addComponent(jLabel4)
                        .addContainerGap(486, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButton2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton1)
                        .addGap(13, 13, 13))))
            .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Top to bottom: file name, ИФНС row, subject, check box, description panel, then Отмена
        // and ОК side by side.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(13, 13, 13)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jLabel4))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(jTextField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonIfnsSChoice))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBox1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton2)
                    .addComponent(jButton1))
                .addContainerGap())
        );
        pack();
    }

    /**
     * Checks run in order: subject and description, then, only if the ИФНС field is shown, that it
     * is non-empty and that the code is registered. Any failure shows a message and returns,
     * leaving the dialog open and the holder unchanged.
     */
    private void jButton1ActionPerformed(ActionEvent evt)
    {
        // если заголовок или описание не заполнены
        if ( (jTextField1.getText().length() == 0) || (jTextArea1.getText().length() == 0))
        {
          JOptionPane.showMessageDialog(this, "Не заполнены обязательные к заполнению поля \"Тема\" или \"Описание\".", "Ошибка заполнения формы", JOptionPane.INFORMATION_MESSAGE);
          return;
        }

      if (jTextField2.isVisible())
      {
        // проверим ИФНС
        if (jTextField2.getText().length() == 0)
        {
          JOptionPane.showMessageDialog(this, "Не заполнено обязательное к заполнению поле \"ИФНС\".", "Ошибка заполнения формы", JOptionPane.INFORMATION_MESSAGE);
          return;
        }
        // Проверим, есть ли такая ИФНС в справочнике
        ExternalOrg ex = null;
        try
        {
          // Looks the typed code up among the registered external organisations. A database error
          // is reported and logged, and the dialog stays open.
          ex = ExchangeUtil.getExternalOrgBySystemName(jTextField2.getText());
        }
        catch (EDBException ex1)
        {
            String str = "Ошибка при проверке наличия ИФНС!";
            JOptionPane.showMessageDialog(this, str, "Ошибка", JOptionPane.INFORMATION_MESSAGE);
            Log.error(str, ex1);
            return;
        }
        // должна быть
        if (ex == null)
        {
            JOptionPane.showMessageDialog(this, "Введенный номер ИФНС не зарегистрирован в системе!", "Ошибка", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
      }

        // Both buttons are disabled before the holder is written, so a second click cannot run
        // this again while the dialog is closing.
        jButton1.setEnabled(false);
        jButton2.setEnabled(false);

        descr.setTheme( jTextField1.getText() );
        descr.setDescription(jTextArea1.getText());
        descr.setUseForAll (jCheckBox1.isSelected());
        // With exactly one registered ИФНС, its system name becomes the code even when the field
        // is visible. With zero or several, the field text is used, and it has already passed the
        // checks above.
        List<ExternalOrg> list = ExchangeUtil.getMNSExtOrg();
        if (list.size() == 1)
          descr.setKno(list.get(0).getSystemName());
        else
          descr.setKno(jTextField2.getText());
        // Disposing ends the modal wait in the caller, which then reads the filled holder through
        // getDescr.
        this.dispose();
}

    private void jButton2ActionPerformed(ActionEvent evt)
    {
        // A null holder tells the caller that no letter should be created.
        descr=null;
        this.dispose();
    }

    private void jTextField2ActionPerformed(ActionEvent evt)
    {
      //не убирать
    }

    /**
     * Opens the ИФНС dictionary browser over table qref_nalorg with an empty path. Only when the
     * browser returns status 1 is the CODE cell of the chosen record copied into the ИФНС field.
     */
    private void jButtonChoiceIfnsActionPerformed(java.awt.event.ActionEvent evt)
    {
      SelectPath selectPath = new SelectPath(DictRegistry.getInstance().
          getTableByName("qref_nalorg"), new String[]
                                         {
      });
      try {
        DictSelectDlg dBrowser = new DictSelectDlg(this, selectPath, DictSelectDlg.class.getName() + ".helpID", null);
        try {
          dBrowser.setVisible(true);
          if (dBrowser.getReturnStatus() == 1) {
            jTextField2.setText(
                dBrowser.getSelection().getTargetRecord().getCell("CODE").getValueAsString());
          }
        } finally {
          // The dictionary data is closed whether or not a record was chosen. Any exception from
          // the browser is logged, and the field keeps its previous text.
          dBrowser.closeData();
        }
      } catch (Exception ex) {
        Log.error("Ошибка при вызове справочника ИФНС!",ex);
      }

    }

    /**
     * Returns the filled holder after OK, null after Отмена or if the window was closed.
     */
    public MNSFreeTypeDescHolder getDescr()
    {
        return descr;
    }

    /**
     * Set by the constructor, filled on OK, and set to null by Отмена or closing the window.
     */
    private MNSFreeTypeDescHolder descr;
    private boolean showCheckBox = true;
    /**
     * Shown as is in the label beside "Имя файла:".
     */
    private String fileName;
    private javax.swing.JTextField jTextField2;
    private javax.swing.JLabel jLabel5;
}
