/*
 * Parses a tax reporting file with MNSParser and lists every form of every payer in a table. The
 * user can open the file in an external viewer or start a form viewer executable for the selected
 * row. show calls getForms first, which fills formsMap and mns_parser; getValue then turns
 * formsMap into seven table columns, and the form-view button later reads the table and calls
 * mns_parser. The first character of a row's format version picks either the format 2 or the
 * format 3 launch pattern and form path. close, reached through the exit button or the window's
 * close box, schedules a copied file for deletion at JVM exit, disposes the dialog and clears
 * cycle.
 */
package com.priretec.courier.view.attach.menu;

import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.exchange.util.ReadablePeriod;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.mns.db.MNSTaxDeclaration;
import com.priretec.mns.doc.MNSPayer;
import com.priretec.ui.UITools;
import com.priretec.util.Executor;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ru.priretec.courier.deploy.nalog.exchange.check.util.MNSTableModel;

public class SelectTypeView {
  // Заголовок форматов
  public static String TDL_DECL_CODE = "TDL_DECL_CODE";
  public static String TDL_PERIOD_YEAR = "TDL_PERIOD_YEAR";
  public static String TDL_DECL_NAME = "TDL_DECL_NAME";
  public static String TDL_FORM_FORMAT = "TDL_FORM_FORMAT";
  public static String TDL_DECL_TYPE = "TDL_DECL_TYPE";
  /**
   * These constants are keys into the maps returned by getFormInfo; TDL_KORRECT reads the key
   * "TDL_DECL_VAR".
   */
  public static String TDL_KORRECT = "TDL_DECL_VAR";

  // Вид форм период и номер формы(для запуска программы отображения)
  public static String LAUNCH_2 = System.getProperty("user.dir") + "\\" + "exe\\MNSBSView\\MNSFormView.exe {0} {1} 1 {3}";
  /**
   * Both patterns take {0} the file and {1} the form path; LAUNCH_2 takes the row number from {3}
   * and LAUNCH_3 from {2}, and getParam fills both slots with it, so each gets the row number in
   * its own position.
   */
  public static String LAUNCH_3 = System.getProperty("user.dir") + "\\" + "exe\\MNSBSView\\MNSFormView.exe {0} {1} {2} 1";

  // Номера форм для 2 и 3 формата
  public static String FORM_2 = System.getProperty("user.dir") + "\\" + "Exe\\MNSBSView\\form_mnx\\{0}.{1}.mnx";
  /**
   * {0} is the form code and {1} the format version; example: code 123 with version 3.00 gives
   * ...\form_mnx\123.3.00.mnx.
   */
  public static String FORM_3 = System.getProperty("user.dir") + "\\" + "Exe\\MNSBSView\\form_mnx\\{0}.{1}.mnx";

  // Вид вызова программы просмотра файла
  public static final String ATTR_RUN = "\"" + System.getProperty("user.dir") + File.separator + "cstart1.bat \" \"{0}\"";

  // Ширена и высота проссмотрового окна
  public static final int WIDTH = 700;
  /**
   * Fixed dialog size; show centres it on the screen.
   */
  public static final int HEIGHT = 400;

  public Component acc;
  public JDialog dlg;
  /**
   * Set to false by close; it is public, so callers can check it after the dialog ends.
   */
  public boolean cycle;
  /**
   * True when file is a temporary copy: the file button then warns and opens the copy, and close
   * schedules its deletion.
   */
  public boolean isCopyFile;
  public JTable jTable;
  public File file;
  /**
   * Opened by the file button when file is not a copy.
   */
  private File originalFile;
  private MNSTableModel tableModel;
  private ListSelectionModel lsm;
  private ArrayList<Map<String, String>> formsMap;
  private MNSParser mns_parser;
  /**
   * Kept as fields so ExitAction can tell the buttons apart by comparing the event source.
   */
  private final JButton buttonShowFile = new JButton("Просмотреть файл");
  private final JButton buttonShow = new JButton("Просмотреть форму");
  private final JButton buttonNo = new JButton("Выход");

  /**
   * Nothing is parsed here; parsing happens in show via getForms.
   */
  public SelectTypeView(Component acc, File attFile, File originalFile, boolean isCopyFile) {
    this.acc = acc;
    this.file = attFile;
    this.originalFile = originalFile;
    this.isCopyFile = isCopyFile;
  }

  public void show() throws Exception {
    // A parse error leaves show through an exception before any dialog is built.
    getForms();

    if (acc != null)
      acc.setName("Выбор формы просмотра");

    Window parent = UITools.getComponentOwner(acc);
    // APPLICATION_MODAL makes setVisible at the end of show block until close disposes the dialog.
    dlg = new JDialog(parent, "Выбор формы просмотра", Dialog.ModalityType.APPLICATION_MODAL);

    dlg.addWindowListener(new WindowsListener());
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.WEST;
    constraints.weightx = 1.0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    JPanel jPanel = new JPanel(new GridBagLayout());
    JPanel button_panel = new JPanel();

    jPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
    buttonShowFile.addActionListener(new ExitAction());
    buttonShow.addActionListener(new ExitAction());
    buttonNo.addActionListener(new ExitAction());

    button_panel.add("West", buttonShowFile);
    button_panel.add("West", buttonShow);
    button_panel.add("West", buttonNo);


    // Rows come from formsMap, so getForms must have run before this line.
    tableModel = new MNSTableModel(getValue(), getColumnName());

    jTable = new JTable(tableModel);
    lsm = jTable.getSelectionModel();

    int v = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
    int h = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
    JScrollPane jsp = new JScrollPane(jTable, v, h);
    jsp.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), "Документы:"));

    dlg.getContentPane().add("North", jPanel);
    dlg.getContentPane().add("Center", jsp);
    dlg.getContentPane().add("South", button_panel);
    dlg.pack();

    // Selecting the first row lets the form-view button work without a click; with no rows the
    // lead index stays -1 and that button does nothing.
    if (jTable.getRowCount() > 0) {
      jTable.addRowSelectionInterval(0, 0);
      lsm.setLeadSelectionIndex(0);
    }

    dlg.setSize(WIDTH, HEIGHT);
    // Centres the window; on a 1920x1080 screen it is placed at (610, 340).
    dlg.setLocation((screenSize.width / 2) - (WIDTH / 2), (screenSize.height / 2) - (HEIGHT / 2));
    dlg.setVisible(true);
  }

  private class ExitAction implements ActionListener {

    public void actionPerformed(ActionEvent e) {

      if (e.getSource().equals(buttonShowFile)) {
        try {
          Executor ex = new Executor(System.out, System.err);

          if(isCopyFile) {
            JOptionPane.showMessageDialog(acc,
                    "Документ подписан ЭЦП! Все внесенные изменения не будут сохранены!",
                    "Сообщение", JOptionPane.INFORMATION_MESSAGE);
          }

          // Opens the copy when one was made, otherwise the original file.
          ex.exec(MessageFormat.format(ATTR_RUN, isCopyFile ? file.getAbsolutePath() : originalFile.getAbsolutePath()));
        } catch (InterruptedException e1) {
          CommonUtils.logMessage("Ошибка запуска программы просмотра файла", e1, true);
        }catch (IOException e1) {
          CommonUtils.logMessage("Ошибка запуска программы просмотра файла", e1, true);
        }
      } else if (e.getSource().equals(buttonShow)) {
        // The lead selection index is -1 when no row is selected.
        int currentSelectedRow = lsm.getLeadSelectionIndex();
        if (currentSelectedRow == -1)
          return;

        // Takes the first character of the format version column; "2.01" gives "2" and the format
        // 2 patterns, and any other leading character selects the format 3 patterns.
        String num_form = tableModel.getValueAt(currentSelectedRow, 6).toString().substring(0, 1);
        String form = (num_form.equals("2")) ? FORM_2 : FORM_3;
        String launch = (num_form.equals("2")) ? LAUNCH_2 : LAUNCH_3;

        try {
          // Uses the parser built in getForms, passing the chosen pattern and the arguments built
          // from the selected row.
          mns_parser.runReport(launch, getParam(form, currentSelectedRow));
        } catch (Exception ex) {
          CommonUtils.logMessage("Ошибка запуска программы просмотра форм отчетности", ex, true);
        }
      } else if (e.getSource().equals(buttonNo)) {
        close();
      }
      else
        close();
    }
  }

  private void close() {
    if (isCopyFile)
      file.deleteOnExit();
    dlg.setVisible(false);
    dlg.dispose();
    // Cleared after disposal so callers can see that the dialog has ended.
    cycle = false;
  }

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
      close();
    }
  }

  public void getForms() throws Exception {
    // formsMap is replaced on every call, so repeated calls do not accumulate rows.
    formsMap = new ArrayList(1);
    // Parses file, which is the copy when one was made.
    mns_parser = new MNSParser(file.getPath());
    try {
      mns_parser.parse();
    } catch (Exception e) {
      throw new Exception("Ошибка разбора файла:" + file.getName(), e);
    }

    int count_payers = mns_parser.getDocPayersSize();
    int form_count;
    MNSPayer current_payer;
    Map<String, String> payersform;

    // Flattens payers and their forms into one list; the form index passed to getFormInfo is
    // 1-based. Example: two payers with 2 and 1 forms give three maps.
    for (int payer_id = 0; payer_id < count_payers; payer_id++) {
      current_payer = mns_parser.getMNSDocument().getPayers().get(payer_id);
      form_count = current_payer.getFormHeaders().size();
      for (int form_id = 0; form_id < form_count; form_id++) {
        payersform = current_payer.getFormInfo(new MNSTaxDeclaration(), form_id + 1);
        formsMap.add(payersform);
      }
    }
  }

  private String[] getColumnName() {
    return new String[]{"№", "КНД", "Наименование формы", "Отчетный период", "Вид формы", "Номер корректировки", "Версия формата"};
  }

  /**
   * Builds one seven-column row per map; column 0 is the 1-based row number as a string.
   */
  private Object[][] getValue() {
    int n = formsMap.size();
    Object[][] data = new Object[n][7];
    for (int i = 0; i < n; i++) {
      String vo;
      Map<String, String> fieldMap = formsMap.get(i);
      data[i][0] = Integer.toString(i + 1);
      data[i][1] = fieldMap.get(TDL_DECL_CODE);
      data[i][2] = fieldMap.get(TDL_DECL_NAME);

      String period = ReadablePeriod.getReadablePeriod(fieldMap);

      data[i][3] = period;

      // TDL_KORRECT "1" means primary, with a blank correction number; any other value is
      // corrective, with the value minus one. Example: "3" gives "корректирующий" and "2".
      vo = fieldMap.get(TDL_KORRECT).equals("1") ? "первичный" : "корректирующий";

      data[i][4] = vo;
      data[i][5] = fieldMap.get(TDL_KORRECT).equals("1") ? "" : Integer.toString(new Integer(fieldMap.get(TDL_KORRECT)).intValue() - 1);
      data[i][6] = fieldMap.get(TDL_FORM_FORMAT);
    }
    return data;
  }

  /**
   * Formats the pattern with param and runs it through Runtime.exec, wrapping an IOException in
   * ECheckFailed with the original cause attached.
   */
  public void runReport(String bat_file, Object[] param) throws ECheckFailed {
    try {
      Runtime.getRuntime().exec(MessageFormat.format(bat_file, param));
    } catch (IOException e) {
      throw (ECheckFailed) new ECheckFailed(e.getMessage()).initCause(e);
    }
  }

  /**
   * Fills {0} with the quoted file path, {1} with the quoted form path, and {2} and {3} with the
   * row number from column 0. The remaining slots stay null.
   */
  private String[] getParam(String form, int currentSelectedRow) {
    String[] param = new String[7];
    param[0] = quoteArg(file.getAbsolutePath());
    param[1] = quoteArg(MessageFormat.format(form, tableModel.getValueAt(currentSelectedRow, 1).toString(), tableModel.getValueAt(currentSelectedRow, 6).toString()));
    param[2] = tableModel.getValueAt(currentSelectedRow, 0).toString();
    param[3] = param[2];

    return param;
  }

  private static String quoteArg(String value) {
    // The value is wrapped in double quotes, so an embedded quote would end the argument early;
    // such values are rejected instead.
    if (value.indexOf('"') >= 0)
      throw new IllegalArgumentException("Недопустимый символ в параметре: " + value);
    return "\"" + value + "\"";
  }

}
