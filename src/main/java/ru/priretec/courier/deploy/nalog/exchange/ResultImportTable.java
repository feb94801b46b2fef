/*
 * Modal Swing dialog that lists report files prepared for tax-reporting import and lets the user
 * check, view, edit and choose which of them to import. The upper table (jTable1) has one row per
 * entry of fileAttrMap, and selecting a row fills the lower table (jTable2) with the forms parsed
 * from that file and updates the date and size labels. Per-file check flags live in
 * FileAttributeHolder objects shared with the caller: checkProcedure writes them, and the import
 * buttons and the cell renderer read them. After the dialog is disposed, the chosen File list is
 * returned through getImportedFilesList, which gives null after cancel.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.exchange.util.ReadablePeriod;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.MNSUtils;
import com.priretec.mns.db.MNSTaxDeclaration;
import com.priretec.mns.doc.MNSPayer;
import com.priretec.mns.doc.MNSXMLPayer;
import com.priretec.ui.StateableJDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.table.StateableJTable;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.dialog.InfoDialog;
import ru.priretec.courier.deploy.nalog.exchange.check.CheckProcedure;

/**
 * Диалог отображения списка файлов для импорта.
 */
public class ResultImportTable extends StateableJDlg {

    /**
     * Check configuration per file, keyed by the same file name shown in column 3 of jTable1.
     * checkProcedure reads its check list, and setFormTableData and prepareTableView read its
     * document type.
     */
    Map<String, DocTypeXMLCfg> fileConfigs;
    /**
     * Attributes and check flags per file, keyed by file name. Its size sets the row count of
     * jTable1, and its entries are the objects the check code updates in place, so the caller's
     * map holds the new flags after the dialog closes.
     */
    Map<String, FileAttributeHolder> fileAttrMap;

    /**
     * Progress indicator used while jTable1 is built. It is also passed into each check procedure,
     * and its parent component decides the owner window of the error protocol dialog.
     */
    public IProgressIndicator ip;
    /**
     * Per-file properties keyed by file name. prepareTableView takes the payer count from it, and
     * checkProcedure passes the entry to the trust check.
     */
    private HashMap<String, ReportFileProperty> fileProperty;

    public ShowMessage show_messag;
    /**
     * Список отобранных для импорта файлов
     */
    private List<File> files;

    /**
     * View row last selected in jTable1, kept by SharedListSelectionHandler so that ViewFile knows
     * which file the jTable2 selection belongs to. It stays 0 until a selection arrives.
     */
    private int jTable1ChoosenRow;
    // номер колонки с именем файла в таблице с файлами
    private static final int ATTR_COLUMN_FILE_NAME_IDX = 3;

    // префикс файлов, для которых не проводится проверка доверенности
    private static final String BANK_NOTICE_FILE_NAME_PREFIX = "VO_FVBG";
    /**
     * Both prefixes are compared against the upper-cased file name in isFileNameBelongsTo2NDFL.
     */
    private static final String NDFL2_V4_FILE_NAME_PREFIX = "ДОХОД_2НДФЛ";
    private static final String NDFL2_V5_FILE_NAME_PREFIX = "NO_NDFL2";
    // ключи для сохранения состояния визуальных компонентов
    private String TABLE1_VIEW_PART = "ResultImportTable.JTable1";
    /**
     * Suffixes appended to the caller's part key so both tables keep separate entries in the same
     * Properties.
     */
    private String TABLE2_VIEW_PART = "ResultImportTable.JTable2";
    //признак того, что диалог находится в состоянии инициализации
    //true - диалог находится в состоянии инициализации,
    //false - диалог завершил инициализацию и теперь находится в рабочем состоянии
    private boolean isInit = false;
    /**
     * Read in init from the session. When false, 2-NDFL files get the placeholder row in jTable2
     * instead of parsed forms.
     */
    private boolean isKNDFormView;

    /**
     * Создает диалог без исходных данных
     */
    public ResultImportTable() {
        // Builds the widgets without any input maps. Failures while building, such as the file
        // table having no data, are logged instead of thrown.
        try {
            initComponents();
        } catch (Exception e) {
            CommonUtils.logMessage(
                    "Ошибка при отображении файла "
                    + "в связанной таблице", e, true);
        }
    }

    /**
     * Stores the data maps before calling initComponents, because prepareTable and the first fill
     * of jTable2 read them. Both owner constructors delegate here after the superclass call.
     */
    public void init(Map<String, DocTypeXMLCfg> fileConfigs,
            Map<String, FileAttributeHolder> fileAttrMap, IProgressIndicator ip,
            HashMap<String, ReportFileProperty> fileProperty) {
        this.fileConfigs = fileConfigs;
        this.fileAttrMap = fileAttrMap;
        this.ip = ip;
        this.fileProperty = fileProperty;
        show_messag = new ShowMessage(ip);

        // Session property that defaults to true when not set.
        isKNDFormView = Session.getSession().getProperty("MNS.Import.isKNDFormView", true);
        try {
            // isInit is raised around initComponents because selecting row 0 there fires
            // SharedListSelectionHandler, which must not rebuild jTable2 while initComponents
            // builds it itself.
            isInit = true;
            initComponents();
            isInit = false;
        } catch (Exception e) {
            CommonUtils.logMessage(
                    "Ошибка при отображении файла "
                    + "в связанной таблице", e, true);
        }
    }

    /**
     * Builds the dialog for a frame owner. The maps are used directly, not copied, so flags
     * changed by checks are visible to the caller.
     */
    public ResultImportTable(JFrame owner, Map<String, DocTypeXMLCfg> fileConfigs,
            Map<String, FileAttributeHolder> fileAttrMap, IProgressIndicator ip,
            HashMap<String, ReportFileProperty> fileProperty) {
        super(owner, true);
        init(fileConfigs, fileAttrMap, ip, fileProperty);
    }

    public ResultImportTable(JDialog owner, Map<String, DocTypeXMLCfg> fileConfigs,
            Map<String, FileAttributeHolder> fileAttrMap, IProgressIndicator ip, HashMap<String, ReportFileProperty> fileProperty) {
        super(owner, true);
        init(fileConfigs, fileAttrMap, ip, fileProperty);
    }

    /**
     * Lays out three panels from top to bottom: the file table with the edit and error buttons,
     * the form table with the file date and size labels and a view button, and the import and
     * cancel buttons. jTable1, jTable2 and both value labels are created before prepareTable and
     * the row 0 selection, because the selection listener and setLables write into them.
     */
    private void initComponents() throws Exception {
        JPanel jPanel1 = new JPanel();
        JScrollPane jScrollPane1 = new JScrollPane();
        jTable1 = new StateableJTable();
        JPanel jPanel4 = new JPanel();
        JButton jButton2 = new JButton();
        JButton jButton8 = new JButton();
        JPanel jPanel2 = new JPanel();
        JScrollPane jScrollPane2 = new JScrollPane();
        jTable2 = new StateableJTable();
        JLabel jLabel1 = new JLabel();
        JLabel jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        JButton jButton6 = new JButton();
        JPanel jPanel3 = new JPanel();
        JButton jButton3 = new JButton();
        JButton jButton4 = new JButton();
        JButton jButton5 = new JButton();
        JButton jButton7 = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("\u0418\u043c\u043f\u043e\u0440\u0442 \u043e\u0442\u0447\u0435\u0442\u043d\u043e\u0441\u0442\u0438 ");

        jPanel1.setBorder(
                javax.swing.BorderFactory.createTitledBorder(
                        "\u0418\u043c\u043f\u043e\u0440\u0442\u0438\u0440\u0443\u0435\u043c\u044b\u0435 \u0444\u0430\u0439\u043b\u044b"));

        // Fills jTable1 from fileAttrMap and installs the selection listener. This needs jLabel3
        // and jLabel4 to exist already.
        prepareTable();
        jScrollPane1.setViewportView(jTable1);

        // Selects the first file so that the labels and jTable2 start from row 0. With an empty
        // fileAttrMap this call throws, and the build ends in the caller's catch.
        jTable1.setRowSelectionInterval(0, 0);

        jButton2.setText("\u041f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u0435\u0442\u044c \u043e\u0448\u0438\u0431\u043a\u0443");
        // Runs the full check on the selected file and reports its result.
        jButton2.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed();
            }
        });

        jButton8.setText("\u0420\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0444\u0430\u0439\u043b");
        // Opens the selected file in the external editor and then rechecks it. Exceptions are
        // logged here because the handler method declares Exception.
        jButton8.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try {
                    jButton8ActionPerformed();
                } catch (Exception e) {
                    CommonUtils.logMessage("Ошибка при отображении файла в связанной таблице", e, true);
                }
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap(537, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton8)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton2)
                .addContainerGap()));
        jPanel4Layout.setVerticalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jButton2)
                .addComponent(jButton8))
                .addContainerGap()));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 920, Short.MAX_VALUE));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 143, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

        jPanel2.setBorder(
                javax.swing.BorderFactory.createTitledBorder("\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u044b"));

        jTable2.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Initial contents of jTable2 are the forms of the file in jTable1 row 0, the same file
        // the labels show. The seven read-only columns follow the order in which setTableVal fills
        // them: row number, declaration code, form name, period, form kind, correction number and
        // format version.
        jTable2.setModel(
                new DefaultTableModel(
                        setFormTableData(jTable1.getValueAt(0,
                                jTable1.convertColumnIndexToView(ATTR_COLUMN_FILE_NAME_IDX))
                                .toString()),
                        new String[]{"\u2116",
                            "\u041a\u041d\u0414",
                            "\u041d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u0435 \u0444\u043e\u0440\u043c\u044b",
                            "\u041e\u0442\u0447\u0435\u0442\u043d\u044b\u0439 \u043f\u0435\u0440\u0438\u043e\u0434",
                            "\u0412\u0438\u0434 \u0444\u043e\u0440\u043c\u044b",
                            "\u041d\u043e\u043c. \u043a\u043e\u0440\u0440.",
                            "\u0412\u0435\u0440\u0441\u0438\u044f \u0444\u043e\u0440\u043c\u0430\u0442\u0430"
                        }) {

                    Class[] types = new Class[]{
                        Integer.class, String.class, String.class, String.class, String.class, String.class, String.class
                    };
                    boolean[] canEdit = new boolean[]{
                        false, false, false, false, false, false, false
                    };

                    @Override
                    public Class getColumnClass(int columnIndex) {
                        return types[columnIndex];
                    }

                    @Override
                    public boolean isCellEditable(int rowIndex, int columnIndex) {
                        return canEdit[columnIndex];
                    }
                });

        jTable2.setColumnSelectionAllowed(false);
        jTable2.setRowSelectionAllowed(true);
        jTable2.getSelectionModel().setLeadSelectionIndex(0);

        jScrollPane2.setViewportView(jTable2);

        jLabel1.setText("\u0414\u0430\u0442\u0430 \u043f\u043e\u0441\u043b\u0435\u0434\u043d\u0435\u0433\u043e \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u044f \u0444\u0430\u0439\u043b\u0430:");

        jLabel2.setText("\u0420\u0430\u0437\u043c\u0435\u0440 \u0444\u0430\u0439\u043b\u0430:");

        // Shows the modification date and size of the row 0 file.
        setLables(jTable1.getValueAt(0,
                jTable1.convertColumnIndexToView(ATTR_COLUMN_FILE_NAME_IDX)).toString());

        jButton6.setText("\u041f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u0435\u0442\u044c \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabel1)
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel4)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 586, Short.MAX_VALUE)
                .addComponent(jButton6)
                .addContainerGap())
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 920, Short.MAX_VALUE));
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel1)
                .addComponent(jLabel3))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel2)
                .addComponent(jLabel4)))
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButton6)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)));

        jButton3.setText("\u0418\u043c\u043f\u043e\u0440\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0435");

        jButton4.setText("\u0418\u043c\u043f\u043e\u0440\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0432\u0441\u0435");
        // Imports every listed file that has all six check flags set, whether or not its checkbox
        // is ticked.
        jButton4.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton4ActionPerformed();
            }
        });

        // Imports only the ticked files that have all six check flags set.
        jButton3.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed();
            }
        });

        jButton5.setText("\u041e\u0442\u043c\u0435\u043d\u0430");
        // Cancel leaves files null, and getImportedFilesList hands that null to the caller.
        jButton5.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // признак операции отмена
                files = null;
                dispose();
            }
        });

        jButton6.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ViewFile();
            }
        });

        jButton7.setText("\u0418\u043c\u043f\u043e\u0440\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0432\u0441\u0435 \u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b\u0435");
        // Imports the files whose last check passed, ignoring the checkboxes and the six flags.
        jButton7.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton7ActionPerformed();
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButton3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton7)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButton4)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 316, Short.MAX_VALUE)
                .addComponent(jButton5)
                .addContainerGap()));
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jButton5)
                .addComponent(jButton3)
                .addComponent(jButton7)
                .addComponent(jButton4))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jPanel2, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()));

        jPanel2.getAccessibleContext().setAccessibleParent(jScrollPane1);

        // pack sizes the dialog from the preferred sizes set by the layouts above, for example the
        // preferred width of 920 for both scroll panes.
        pack();
    }

    // загружаем только корректные файлы
    private void jButton7ActionPerformed() {
        // Collects only the entries whose isCheckPassed is true. In this dialog that flag is set
        // by the check and edit buttons through checkProcedure. The list follows the map's order,
        // not the table's.
        List<File> tmpList = prepareFileArray(fileAttrMap, true);
        if (tmpList != null && tmpList.size() > 0) {
            // A non-null list together with dispose is what the caller sees as a completed import
            // choice.
            files = tmpList;
            dispose();
        } else {
            JOptionPane.showMessageDialog(this,
                    "Корректных документов в списке нет",
                    "Информация об импорте документов", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private void jButton3ActionPerformed() {
        // A new list is made on every press, so an earlier attempt leaves nothing behind. If
        // nothing qualifies the list stays empty and the dialog stays open.
        files = new ArrayList<>(1);
        int rows = jTable1.getModel().getRowCount();
        // перебираем список файлов
        for (int i = 0; i < rows; i++) {
            // Column 0 is the editable checkbox. prepareTableView starts it as false in every row.
            Boolean choosen = (Boolean) jTable1.getValueAt(i, jTable1.convertColumnIndexToView(0));
            if (choosen) {
                // Rows are read through the view, so with the sorter active the loop still visits
                // each row once, in view order.
                String fileName = jTable1.getValueAt(i, jTable1.convertColumnIndexToView(ATTR_COLUMN_FILE_NAME_IDX)).toString();
                FileAttributeHolder attr = fileAttrMap.get(fileName);
                // в импортируемый список кладем только файлы, у которых выставлены все признаки проверок
                if (attr.isOriginalFileName()
                        && attr.isInnCheck()
                        && attr.isCodeNOCheck()
                        && attr.isNeedToSetUPFlag()
                        && attr.isTransitForbiden()
                        && attr.isNeedToSetUPFlagForPresentation()) {
                    files.add(attr.getFullPath());
                }
            }
        }
        if (files.isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    "Не было выбрано ни одного корректного файла для импорта",
                    "Сообщение", JOptionPane.INFORMATION_MESSAGE);
        } else {
            dispose();
        }
    }

    // просмотр ошибки по выбранному файлу
    private void jButton2ActionPerformed() {
        // The view row is used, and the same row is selected again after the refresh below.
        int selectedRow = jTable1.getSelectedRow();

        if (selectedRow < 0) {
            JOptionPane.showMessageDialog(this,
                    "Файл отчетности не выбран. Проверка не возможна.",
                    "Сообщение", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        String fileName = jTable1.getValueAt(selectedRow,
                jTable1.convertColumnIndexToView(ATTR_COLUMN_FILE_NAME_IDX)).toString();

        DocTypeXMLCfg xmlcfg = fileConfigs.get(fileName);
        FileAttributeHolder attr = fileAttrMap.get(fileName);
        try {
            // On a failed check, checkProcedure has already shown its protocol dialog or logged
            // the error, so only success is announced here.
            if (checkProcedure(attr, xmlcfg)) {
                attr.setCheckPassed(true);
                JOptionPane.showMessageDialog(this, "Документ корректен", "Результат "
                        + "проверки",
                        JOptionPane.PLAIN_MESSAGE);
            } else {
                attr.setCheckPassed(false);
            }
        } catch (Exception ex) {
            // Any exception escaping checkProcedure marks the file as failed, after the message
            // and the log entry.
            String msg = "Ошибка выполнения проверки документа";
            JOptionPane.showMessageDialog(this,
                    msg,
                    "Результат проверки", JOptionPane.PLAIN_MESSAGE);
            Log.error(msg, ex);
            attr.setCheckPassed(false);
        }
        // The row is saved before the model refresh and selected again after it, so the same file
        // stays highlighted while its row is repainted with the new flag colours.
        int selSaveIdx = jTable1.getSelectedRow();
        // обновляем таблицу
        ((AbstractTableModel) jTable1.getModel()).fireTableDataChanged();
        // восстанавливаем выделение
        jTable1.setRowSelectionInterval(selSaveIdx, selSaveIdx);

    }

    /**
     * Opens the selected file through a batch file in the working directory. cstart.bat is used
     * when the name ends in lower-case .xml and cstart1.bat otherwise, and the canonical file path
     * is passed as the only argument. The method waits for the process to exit and reports a
     * non-zero exit code.
     */
    private void jButton1ActionPerformed() {

        String[] cmd = new String[2];

        int selectedRow = jTable1.getSelectedRow();
        if (selectedRow < 0) {
            JOptionPane.showMessageDialog(this,
                    "Файл отчетности не выбран. Просмотр не возможен.",
                    "Сообщение", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        String fileName = (String) jTable1.getValueAt(selectedRow,
                jTable1.convertColumnIndexToView(ATTR_COLUMN_FILE_NAME_IDX));
        FileAttributeHolder attr = fileAttrMap.get(fileName);

        if (fileName.endsWith(".xml")) {
            cmd[0] = new File(System.getProperty("user.dir"), "cstart.bat").getPath();
        } else {
            cmd[0] = new File(System.getProperty("user.dir"), "cstart1.bat").getPath();
        }

        try {
            // The canonical path resolves relative parts, so the batch file receives an absolute
            // name.
            cmd[1] = attr.getFullPath().getCanonicalPath();
            Process process = Runtime.getRuntime().exec(cmd);
            try {
                // await process
                int exitCode = process.waitFor();
                if (exitCode != 0) {
                    JOptionPane.showMessageDialog(this,
                            "Системная ошибка при просмотре файла", "Ошибка", JOptionPane.ERROR_MESSAGE);
                    process.destroy();
                }
            } catch (InterruptedException x) {
                CommonUtils.logMessage("Ошибка при просмотре файла:", x, true);
            }
        } catch (IOException ioe) {
            CommonUtils.logMessage("Ошибка при выполнении команды:", ioe, true);
        }
    }

    /**
     * The size test only asks whether fileAttrMap has any entry. The rows actually taken are
     * filtered by the six flags below, and the checkbox ticks are ignored.
     */
    private void jButton4ActionPerformed() {
        // проверяем, что список файлов для импорта не пуст
        if (prepareFileArray(fileAttrMap, false).size() > 0) {
            files = new ArrayList<>(1);
            int rows = jTable1.getModel().getRowCount();
            // перебираем список файлов
            for (int i = 0; i < rows; i++) {
                String fileName = jTable1.getValueAt(i, jTable1.convertColumnIndexToView(ATTR_COLUMN_FILE_NAME_IDX)).toString();
                FileAttributeHolder attr = fileAttrMap.get(fileName);
                // в импортируемый список кладем только файлы, у которых выставлены все признаки проверок
                if (attr.isOriginalFileName()
                        && attr.isInnCheck()
                        && attr.isCodeNOCheck()
                        && attr.isNeedToSetUPFlag()
                        && attr.isTransitForbiden()
                        && attr.isNeedToSetUPFlagForPresentation()) {
                    files.add(attr.getFullPath());
                }
            }
        }

        if (files.isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    "Не было выбрано ни одного корректного файла для импорта",
                    "Сообщение", JOptionPane.INFORMATION_MESSAGE);
        } else {
            dispose();
        }
    }

    /**
     * Opens the selected file with cstart1.bat from the working directory and waits for it to
     * exit. It then reruns checkProcedure so the flags and the row colour follow the edited
     * content. The recheck also runs after a non-zero exit code, once that error has been shown.
     */
    private void jButton8ActionPerformed() throws Exception {

        String[] cmd = new String[2];

        int selectedRow = jTable1.getSelectedRow();

        if (selectedRow < 0) {
            JOptionPane.showMessageDialog(this,
                    "Файл отчетности не выбран. Редактирование не возможно.",
                    "Сообщение", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        String fileName = (String) jTable1.getValueAt(selectedRow,
                jTable1.convertColumnIndexToView(ATTR_COLUMN_FILE_NAME_IDX));
        FileAttributeHolder attr = fileAttrMap.get(fileName);

        // выполним редактирование
        cmd[0] = new File(System.getProperty("user.dir"), "cstart1.bat").getPath();

        try {
            cmd[1] = attr.getFullPath().getCanonicalPath();
            Process process = Runtime.getRuntime().exec(cmd);

            try {
                // ожидаем редактирование файла
                int exitCode = process.waitFor();
                if (exitCode != 0) {
                    JOptionPane.showMessageDialog(this,
                            "Системная ошибка при редактировании файла", "Ошибка", JOptionPane.ERROR_MESSAGE);
                    process.destroy();
                }
                // выполним проверку документа
                if (checkProcedure(attr, fileConfigs.get(fileName))) {
                    attr.setCheckPassed(true);
                } else {
                    attr.setCheckPassed(false);
                }

                // attr is the object already stored under fileName, so this put leaves the map's
                // contents as they were.
                fileAttrMap.put(fileName, attr);

                int selSaveIdx = jTable1.getSelectedRow();
                // обновляем таблицу
                ((AbstractTableModel) jTable1.getModel()).fireTableDataChanged();
                // восстанавливаем выделение
                jTable1.setRowSelectionInterval(selSaveIdx, selSaveIdx);

            } catch (InterruptedException x) {
                CommonUtils.logMessage("Ошибка при редактировании файла:", x, true);
            }
        } catch (IOException ioe) {
            CommonUtils.logMessage("Ошибка при выполнении команды:", ioe, true);
        }
    }

    // сформировать данные для таблицы
    private Object[][] prepareTableView() throws Exception {
        // Builds one jTable1 row per fileAttrMap entry, in the map's iteration order: an unticked
        // checkbox, the document type description, the payer count from fileProperty, and the file
        // name. Each file name must also be a key of fileConfigs and fileProperty, because both
        // lookups are dereferenced straight away.
        Object[][] datas = new Object[fileAttrMap.size()][4];

        // номер текущей строки
        int index = 0;

        // индикатор построения таблицы
        ip.setProcessedInfo("Построение таблицы импорта");

        for (String fileName : fileAttrMap.keySet()) {

            // настройки типа документа
            DocTypeXMLCfg xmlcfg = fileConfigs.get(fileName);
            // берем описание типа документа
            String DocTypeDescr = xmlcfg.getDocTypeDescription();

            datas[index][0] = false;
            datas[index][1] = DocTypeDescr;
            datas[index][2] = fileProperty.get(fileName).getDocPayersSize();
            datas[index][3] = fileName;

            // меняем значение индикатора
            ip.setProgress(fileAttrMap.size() * 2 + index++);
        } // конец цикла по всем файлам
        return datas;
    }

    // выставить поля перед открытием диалога
    private void setLables(String fileName) {
        // Both labels take the holder's strings unchanged. The name must be a key of fileAttrMap.
        FileAttributeHolder attr = fileAttrMap.get(fileName);// нужно выставить дату и размер файла
        jLabel3.setText(attr.getLastModDate());
        jLabel4.setText(attr.getFileSize());
    }

    /**
     * Produces the jTable2 rows for one file, one row per payer found by the XML or TXT parser,
     * with seven columns each filled by setTableVal. When no parser can be built for the file, or
     * reading an XML payer's form info throws, the result is the single placeholder row from
     * wierdDataWorkAround instead.
     */
    private Object[][] setFormTableData(String fileName)
            throws Exception {

        // если признак вывода трансформированной таблицы

        if (!isKNDFormView && isFileNameBelongsTo2NDFL(fileName)) {
            // 2-NDFL files skip parsing entirely when the session property turns the KND form view
            // off.
            return wierdDataWorkAround();
        }

        FileAttributeHolder attr = fileAttrMap.get(fileName);
        DocTypeXMLCfg xmlCfg = fileConfigs.get(fileName);
        Object[][] datas = null;

        // если файл - отчет в XML формате
        if (MNSUtils.isXMLFile(attr.getFullPath())) {
            MNSXMLParser xmlParser = MNSUtils.getMNSXMLParser(attr.getFullPath());

            // если преобразованный документ
            if (xmlParser != null) {
                int count_payers = xmlParser.getDocPayersSize();
                datas = new Object[count_payers][7];

                for (int i = 0; i < count_payers; i++) {
                    Map<String, String> payersform = null;
                    MNSXMLPayer mnsXMLPayer = xmlParser.getPayers().get(i);
                    // Before getFormInfo reads the payer, it receives the document-level KNO2, the
                    // version and the real document type.
                    mnsXMLPayer.setKNO2(xmlParser.getKNO2());

                    if (xmlCfg.getRealDocType().equals("NO_NALOG")) {
                        // NO_NALOG documents are always shown with format 5.01. Other types take
                        // the parser's ВерсФорм parameter.
                        mnsXMLPayer.setVersion("5.01");
                    } else {
                        mnsXMLPayer.setVersion(xmlParser.getParam("ВерсФорм"));
                    }

                    mnsXMLPayer.setDocType(xmlCfg.getRealDocType());

                    try {
                        MNSTaxDeclaration declaration = new MNSTaxDeclaration();
                        payersform = mnsXMLPayer.getFormInfo(declaration, xmlParser.getPayer(i));

                    } catch (Exception e) {
                        // One failing payer discards every row already built for this file, and
                        // the whole table becomes the placeholder.
                        return wierdDataWorkAround();
                    }

                    if (xmlCfg.getRealDocType().equals("MNS_SO") || xmlCfg.getRealDocType().equals("MNS_SO5")) {
                        // For MNS_SO and MNS_SO5 the code and the name are fixed. The year is the
                        // first four characters of the readable period, so a period text starting
                        // with 2012 gives a name ending in 2012 год.
                        payersform.put("TDL_DECL_CODE", "1151078");
                        String year = ReadablePeriod.getReadablePeriod(payersform).substring(0, 4);
                        StringBuffer formName = new StringBuffer("Справка о доходах физического лица за ").append(year).
                                append(" год");
                        payersform.put("TDL_DECL_NAME", formName.toString());
                    } else {
                        //для деклараций
                        if (null == payersform.get("TDL_DECL_NAME")) {
                            // A missing name and, just below, an empty name both fall back to the
                            // configured document type description.
                            payersform.put("TDL_DECL_NAME", xmlCfg.getDocTypeDescription());
                        }
                        if (payersform.get("TDL_DECL_NAME").equals("")) {
                            payersform.put("TDL_DECL_NAME", xmlCfg.getDocTypeDescription());
                        }

                    }
                    setTableVal(datas, payersform, i);
                } // for
            } else {
                datas = wierdDataWorkAround();
            }
        } else { // parse TXT
            MNSParser mns_parser = MNSUtils.getMNSTXTParser(attr.getFullPath());
            // если преобразованный документ
            if (mns_parser != null) {
                int count_payers = mns_parser.getDocPayersSize();
                datas = new Object[count_payers][7];
                for (int payer_id = 0; payer_id < count_payers; payer_id++) {
                    MNSPayer current_payer = mns_parser.getMNSDocument().getPayers().get(payer_id);

                    String formatVersion = mns_parser.getMNSDocument().getFormatVersion();
                    String typeInfo = mns_parser.getMNSDocument().getTypeInfo();

                    // Format version and KND are passed to static setters on MNSPayer, so they are
                    // set again for each payer before its forms are read.
                    MNSPayer.setVers(formatVersion);
                    MNSPayer.setKND(typeInfo);

                    int form_count = current_payer.getFormHeaders().size();
                    Map<String, String> payersform = null;
                    // Every form of the payer is read, but each pass overwrites payersform, so the
                    // row shows the last form. A payer with no forms leaves payersform null and
                    // gets a row of <NULL> cells.
                    for (int form_id = 0; form_id < form_count; form_id++) {
                        MNSTaxDeclaration declaration = new MNSTaxDeclaration();
                        payersform = current_payer.getFormInfo(declaration, form_id + 1);
                    }
                    setTableVal(datas, payersform, payer_id);
                } // for payer_id
            } else {
                datas = wierdDataWorkAround();
            }
        }
        return datas;
    }

    /**
     * Fills row i of a seven-column table from one form's TDL_ map: number i+1, code, name,
     * readable period, form kind, correction number and format version. A null map fills all seven
     * cells with <NULL>.
     */
    private void setTableVal(Object[][] datas, Map<String, String> payersform, int i) {
        if (payersform == null) {
            datas[i][0] = "<NULL>";
            datas[i][1] = "<NULL>";
            datas[i][2] = "<NULL>";
            datas[i][3] = "<NULL>";
            datas[i][4] = "<NULL>";
            datas[i][5] = "<NULL>";
            datas[i][6] = "<NULL>";
            return;
        }
        datas[i][0] = i + 1;
        datas[i][1] = payersform.get("TDL_DECL_CODE") == null ? "" : payersform.get("TDL_DECL_CODE");
        datas[i][2] = payersform.get("TDL_DECL_NAME") == null ? "" : payersform.get("TDL_DECL_NAME");
        datas[i][3] = payersform.get("TDL_DECL_VAR") == null ? "" : payersform.get("TDL_DECL_VAR");
        String version = payersform.get("TDL_FORM_FORMAT");
        // The major version is the text before the first dot. 5.01 gives 5, a value without a dot
        // is used whole, and null stays null.
        String majorVer = version == null || version.indexOf(".") < 0 ? version
                : version.substring(0, version.indexOf("."));
        datas[i][6] = payersform.get("TDL_FORM_FORMAT") == null ? ""
                : version;
        // If the major version doesn't parse, including when it is null, the error is logged and
        // ver stays 0, which takes the branch for formats below 4.
        int ver = 0;
        try {
            ver = Integer.parseInt(majorVer);
        } catch (NumberFormatException nfe) {
            CommonUtils.logMessage(new StringBuffer("Ошибка разбора версии документа НБО для таблицы визуализации").append(" атрибутов документа при импорте. Номер версии в документе: ").append(majorVer).toString(),
                    nfe, false);
        }
        // An unparsable or missing TDL_DECL_VAR is logged and leaves declVar at 0.
        Integer declVar = 0;
        try {
            declVar = Integer.parseInt(payersform.get("TDL_DECL_VAR"));
        } catch (NumberFormatException nfe) {
            CommonUtils.logMessage(new StringBuffer("Ошибка разбора номера корректировки для таблицы визуализации").append(" атрибутов документа при импорте. Номер корректировки в документе: ").append(payersform.get("TDL_DECL_VAR")).toString(),
                    nfe, false);
        }

        if (declVar != null) {
            // Before format 4 the first submission is numbered 1, so TDL_DECL_VAR 1 gives a
            // primary form with no number and 3 gives a corrective form numbered 2. From format 4
            // on, 0 marks the primary form, and for other values the number shown is TDL_DECL_VAR
            // minus 1.
            if (ver < 4) {
                if (declVar == 1) {
                    datas[i][4] = "первичный";
                    datas[i][5] = "";
                } else {
                    datas[i][4] = "корректирующий";
                    datas[i][5] = Integer.toString(declVar - 1);
                }
            } else {
                if (declVar == 0) {
                    datas[i][4] = "первичный";
                    datas[i][5] = "";
                } else {
                    datas[i][4] = "корректирующий";
                    datas[i][5] = Integer.toString(declVar - 1);
                }
            }
        } else {
            datas[i][4] = "";
            datas[i][5] = "";
        }
        // Column 3 is overwritten with the readable period, so the TDL_DECL_VAR value written
        // there earlier is never displayed.
        datas[i][3] = ReadablePeriod.getReadablePeriod(payersform);
    }

    // проверка файла
    public boolean checkProcedure(FileAttributeHolder attr, DocTypeXMLCfg xmlcfg) throws Exception {

        // инициализация параметров
        File currentFileIn = attr.getFullPath();
        // Runs every configured check on one file and returns true only when the accumulated
        // protocol text stays empty. Both parsers are built up front whatever the extension. Every
        // check procedure receives the TXT parser, and the XML parser is used only for the
        // structure test. Besides returning the result, the method writes the INN, code NO and, in
        // one case, original-name flags on attr.
        MNSParser mns_parser = MNSUtils.getMNSTXTParser(attr.getFullPath());
        MNSXMLParser xmlParser = MNSUtils.getMNSXMLParser(attr.getFullPath());

        // Checks run in two passes. Those named Проверка на соответствие формату, compared
        // ignoring case, run first in list order. The rest are collected and run afterwards in
        // their original order.
        List<CheckHolder> checkList = xmlcfg.getChecks();
        List<CheckHolder> checkListOther = new ArrayList<>();
        // протокол о проделанных проверках.
        StringBuilder sbError = new StringBuilder();
        CheckProcedure proc;
        // сначала выполняем проверку на соответствие формату,
        // все остальные проверки будем выполнять после
        for (CheckHolder checkParameters : checkList) {

            Log.info("Запущена процедура проверки: " + checkParameters.getName());

            if (checkParameters.getName().equalsIgnoreCase("Проверка на соответствие формату")) {
                try {
                    // Each procedure class is loaded by name and created through its no-argument
                    // constructor. A failure to load, initialise or run it ends the whole check
                    // with false: the failure is logged, and no protocol dialog is shown.
                    proc = (CheckProcedure) Class.forName(checkParameters.getClassName()).newInstance();
                    proc.initAttachName(currentFileIn.getName());
                    proc.init(currentFileIn, checkParameters.getCheckElement(), ip, mns_parser);

                    // выполняем проверку
                    String error = proc.check();

                    // Any non-null result, even an empty string, appends a separator. That alone
                    // makes the protocol non-empty, and the file fails.
                    if (error != null) {
                        sbError.append(error).append("\n--------------------------------------\n");
                    }
                    // окончание
                } catch (Exception ex) {
                    CommonUtils.logMessage("Ошибка при выполнении процедуры проверки: ", ex, true);
                    return false;
                }
            } else {
                checkListOther.add(checkParameters);
            }
        } // for - проверка на ФОРМАТ
        // дальше выполняем все остальные проверки
        for (CheckHolder checkParameters : checkListOther) {

            ip.setProcessedInfo(checkParameters.getName());
            Log.info("Запущена процедура проверки: " + checkParameters.getName());
            try {
                // если проверяемый элемент - файл с расширением xml,
                // в этом случае тип парсера - xml
                if (MNSUtils.isXMLFile(currentFileIn)) {
                    // проверка структуры файла
                    if (xmlParser == null) {
                        // A broken structure is recorded in the protocol, but the procedure below
                        // still runs.
                        sbError.append("Структура файла").append(currentFileIn).
                                append("нарушена").append("\n--------------------------------------\n");
                    } else if (null == xmlParser.getPayers()) {
                        sbError.append("Структура файла").append(currentFileIn).
                                append("нарушена, невозможно получить список подотчетов").
                                append("\n--------------------------------------\n");
                    }
                } else {

                    // проверка структуры файла
                    if (mns_parser == null) {
                        sbError.append("Структура файла").append(currentFileIn).
                                append("нарушена, невозможно получить список подотчетов").
                                append("\n--------------------------------------\n");
                    }
                }

                proc = (CheckProcedure) Class.forName(checkParameters.getClassName()).newInstance();
                proc.initAttachName(currentFileIn.getName());
                proc.init(currentFileIn, checkParameters.getCheckElement(), ip, mns_parser);

                // выполняем проверку
                String error = proc.check();

                if (error != null) {
                    sbError.append(error).append("\n--------------------------------------\n");
                }
                // окончание
            } catch (Exception ex) {
                CommonUtils.logMessage("Ошибка при выполнении процедуры проверки: ", ex, true);
                return false;
            }
        }

        // The current organisation's INN is looked up from its system name. If the database lookup
        // fails, the empty string is compared instead.
        LocalOrg localOrg = Session.getSession().getCurrentOrg();
        String localOrgINN = "";
        try {
            localOrgINN = MNSUtils.getInnBySystemName(localOrg.getSystemName());
        } catch (SQLException ex) {
            CommonUtils.logMessage("Ошибка при получении ИНН!", ex, false);
        }
        // For each MNSDocImport check that fails, its message is read back from this map under
        // that check's flag key.
        Map<String, String> fileCheckErrors = new HashMap<> (1);
        MNSDocImport mNSDocImport = new MNSDocImport();

        // проверка совпадения ИНН в файле с ИНН текущей организации
        boolean isCheckIn = mNSDocImport.checkInn(currentFileIn, fileCheckErrors, localOrgINN);
        // The INN and code NO results are stored on attr even when they pass, so a later recheck
        // can clear an earlier failure.
        attr.setInnCheck(isCheckIn);
        if (!isCheckIn) {
            sbError.append(fileCheckErrors.get(mNSDocImport.CHECK_INN_FLAG)).
                    append("\n--------------------------------------\n");
        }
        attr.setInnCheck(isCheckIn);

        // проверка кода НО
        boolean isCheckKNO = mNSDocImport.checkCodeNO(currentFileIn, fileCheckErrors);
        attr.setCodeNOCheck(isCheckKNO);
        if (!isCheckKNO) {
            sbError.append(fileCheckErrors.get(mNSDocImport.CHECK_KODENO_FLAG)).
                    append("\n--------------------------------------\n");
        }

        // для банковских уведомлений проверка доверенности не выполняется
        if (!(currentFileIn.getName().toUpperCase().startsWith(BANK_NOTICE_FILE_NAME_PREFIX))) {
            // The trust check is skipped for names whose upper-cased form starts with VO_FVBG. It
            // receives this file's fileProperty entry and the current organisation.
            boolean checkKppToUP = mNSDocImport.checkDoverToUP(fileCheckErrors, localOrg,
                    fileProperty.get(currentFileIn.getName()));
            if (!checkKppToUP) {
                sbError.append(fileCheckErrors.get(mNSDocImport.CHECK_DOV_FLAG)).
                        append("\n--------------------------------------\n");
            }
        }

        // если файл (кроме TXT) уже импортировался ранее, снимаем признак оригинального имени файла
        if (sbError.lastIndexOf("импортировался ранее") != -1) {
            // If any protocol text mentions an earlier import, files whose upper-cased name
            // contains no .TXT lose the original-name flag. That keeps them out of both flag-based
            // import buttons and strikes their row through.
            if (currentFileIn.getName().toUpperCase().lastIndexOf(".TXT") == -1) {
                attr.setOriginalFileName(false);
            }
        }

        // если протокол проверки файла не пустой, показываем ошибки и уходим.
        if (sbError.length() > 0) {
            // The protocol is shown in an InfoDialog owned by the window of the indicator's parent
            // component. Its view state is restored from the session state under one fixed key
            // before showing and saved there after setVisible returns.
            Window parent = UITools.getComponentOwner(ip.getParentComponent());
            InfoDialog infoDlg = new InfoDialog(parent, sbError);
            Properties state = Session.getSession().getStateHolder();
            infoDlg.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            infoDlg.restoreState(state, "ResultImportTable.InfoDialog");
            infoDlg.setVisible(true);
            infoDlg.saveState(state, "ResultImportTable.InfoDialog");
            return false;
        }

        // по завершению проверки возвращаем признак того, что файл обработан корректно
        return true;
    }

    /**
     * Looks a KND code up in Nalog/knd_names.txt, resolved against the working directory and read
     * as Windows-1251 text of key=value lines. Each line is split on =, lines with fewer than two
     * tokens are skipped, and tokens after the second are ignored, so A=B=C maps A to B. A later
     * line with the same key replaces an earlier one, and an unknown code returns null. The file
     * is read again on every call, and a missing file throws from the FileInputStream constructor.
     */
    public String getNameByKnd(String knd) throws IOException {
        Map<String, String> typeReportsMap = new HashMap<> (1);
        if (!typeReportsMap.isEmpty()) {
            typeReportsMap.clear();
        }
        File file = new File("Nalog/knd_names.txt");
        BufferedReader br = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), "Windows-1251"));
        String buff;
        try {
            while ((buff = br.readLine()) != null) {
                StringTokenizer st = new StringTokenizer(buff, "=");
                if (st.countTokens() <= 1) {
                    continue;
                }
                typeReportsMap.put(st.nextToken(), st.nextToken());
            }
        } finally {
            br.close();
        }
        return typeReportsMap.get(knd);
    }

    /**
     * Заглушка для таблицы документов, когда данные файла не удалось загрузить.
     */
    private String[][] wierdDataWorkAround() {
        // One row holding the number 1 as text followed by the not-loaded marker in the other six
        // cells, matching the seven columns of jTable2.
        String[][] datas = new String[1][7];
        datas[0][0] = Integer.toString(1);
        for (int i = 1; i < 7; i++) {
            datas[0][i] = "данные не загружены";
        }
        return datas;
    }

    /**
     * Shows the form selected in jTable2 for the file chosen in jTable1. XML files are transformed
     * with a stylesheet into HTML and opened by an external command. Other files are parsed with
     * MNSParser and handed to the form viewer with the arguments from prepareParamsToRunMNSBSView.
     * Paths are built under the working directory; the HTML opens through its cstart.bat.
     */
    public void ViewFile() {
        // Working directory with a trailing separator. It prefixes the HTML output folder, the
        // 2-NDFL stylesheet folder and the viewer paths.
        StringBuffer startPath = new StringBuffer(System.getProperty("user.dir")).append(File.separator);
        // Uses the row stored by the selection listener rather than reading the jTable1 selection
        // again.
        String fileName = (String) jTable1.getValueAt(jTable1ChoosenRow,
                jTable1.convertColumnIndexToView(ATTR_COLUMN_FILE_NAME_IDX));

        FileAttributeHolder attr = fileAttrMap.get(fileName);
        File realFile = attr.getFullPath();

        int selectedRow = jTable2.getSelectedRow();

        if (selectedRow == -1) {
            JOptionPane.showMessageDialog(this,
                    "Форма отчтености не выбрана. Просмотр невозможен.",
                    "Сообщение", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        try {
            // isXMLFile chooses between the stylesheet path and the MNSParser path. An IOException
            // it throws is logged by the outer catch.
            if (MNSUtils.isXMLFile(realFile)) {

                // константы для формирования пути
                final String xslPath = "Nalog" + File.separator + "XSL";
                final String ndflPath = new StringBuffer(startPath).append("Nalog").append(File.separator).append("2NDFL").toString();

                File xslSaxon;
                // Column 1 of jTable2 holds the declaration code taken from TDL_DECL_CODE.
                String knd = jTable2.getModel().getValueAt(selectedRow, 1).toString();

                if (!realFile.getName().toUpperCase().startsWith("ДОХОД") || !realFile.getName().
                        toUpperCase().startsWith("NO_NDFL2")) {
                    // увеличиваем длину кнд до 7, если она меньше, дописываем 0 спереди
                    while (knd.length() < 7) {
                        // Each pass prepends one zero, so a value such as 51001 becomes 0051001.
                        knd = "0" + knd;
                    }
                }

                String version = null;
                // For KND 1151061 the version is not taken from the table. A report year of 2007
                // or later, read from the file's ОтчетГод parameter, selects 5.01. An earlier year
                // leaves version null, and the check below stops the view with an exception.
                if("1151061".equals(knd)) {
                    String repYear = "";
                    
                    try {
                        repYear = MNSUtils.getParameter(realFile, "ОтчетГод", null);
                    } catch (Exception e) {
                        CommonUtils.logMessage("Ошибка определения года отчтености для формы 1151061", e, true);
                    }
                    
                    if(new Integer(repYear).intValue() >= 2007) {
                        version = "5.01";
                    }
                }
                else {
                    // Otherwise column 6, the TDL_FORM_FORMAT text, is the version.
                    version = jTable2.getModel().getValueAt(selectedRow, 6).toString();
                }

                // An empty version also stops the view before any stylesheet is looked up. The
                // outer catch logs it.
                if (version == null || version.equals("")) {
                    throw new Exception("Ошибка при определении версии.");
                }
                if (knd == null
                        || (knd.equals("") && (!realFile.getName().startsWith("ДОХОД")
                        || !realFile.getName().toUpperCase().
                        startsWith("NO_NDFL2")))) {
                    throw new Exception("Ошибка при определении версии.");
                }

                // выбираем xsl-файл для преобразования
                if (realFile.getName().startsWith("ДОХОД")
                        || realFile.getName().toUpperCase().startsWith("NO_NDFL2")) {
                    // 2-NDFL names pick <working dir>/Nalog/2NDFL/<version>.xsl, for example
                    // 5.01.xsl.
                    xslSaxon = new File(ndflPath, version + ".xsl");
                } else {
                    // The stylesheet is looked up relative to the working directory as
                    // Nalog/XSL/<knd>_<version>.xsl, for example Nalog/XSL/1151061_5.01.xsl.
                    xslSaxon = new File(xslPath, knd + "_" + version + ".xsl");
                }
                // A missing stylesheet ends the view through the outer catch, whose log message
                // includes the absolute path that was tried.
                if (!xslSaxon.exists()) {
                    throw new Exception(
                            "Отсутствует '" + xslSaxon.getAbsolutePath() + "' файл для преобразования.");
                }

                // из имени файла убираем расширение, оставляем только имя. В конец добавляем расширение html
                String fileNameForTranform
                        = realFile.getName().substring(0,
                                realFile.getName().lastIndexOf("."));

                // The HTML is written to <working dir>/Nalog/XSL with the input's extension
                // swapped, so report.xml becomes report.html.
                File resultFile = new File(new StringBuffer(startPath).append(xslPath).
                        toString(), new StringBuffer(fileNameForTranform).append(".html").toString());

                TransformerFactory tFactory
                        = TransformerFactory.newInstance();
                // Setting ACCESS_EXTERNAL_DTD to the empty string permits no protocol for loading
                // external DTDs. A factory that rejects the attribute throws
                // IllegalArgumentException, which is ignored, and the transformation goes ahead.
                try {
                    // запрет загрузки внешних DTD из преобразуемого файла
                    tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
                } catch (IllegalArgumentException iae) {
                    // фабрика не поддерживает этот атрибут
                }

                Transformer transformer
                        = tFactory.newTransformer(new StreamSource(xslSaxon));

                // The report file itself is transformed, and the output overwrites any HTML file
                // of the same name.
                transformer.transform(new StreamSource(realFile), new StreamResult(resultFile));
                // The finally block schedules the HTML for removal at JVM exit whether or not the
                // launch succeeded. An InterruptedException from waitFor is not caught here and
                // reaches the outer catch.
                try {
                    // собираем команду для запуска просмотра файла: cstart.bat рабочего каталога
                    String[] commands = {new File(System.getProperty("user.dir"), "cstart.bat").getPath(), resultFile.getAbsolutePath()};
                    // cstart.bat returns once the viewer is launched, so waitFor does not wait for the
                    // viewer to close.
                    Process pr = Runtime.getRuntime().exec(commands);
                    // ожидаем завершения команды
                    pr.waitFor();
                } catch (IOException ioe) {
                    CommonUtils.logMessage("Ошибка отображения формы отчетности", ioe, true);
                } finally {
                    // результат преобразования удаляется при выходе
                    resultFile.deleteOnExit();
                }
            } else {
                try {
                    // TXT reports are parsed again here. If parse returns false, the exception
                    // thrown is caught just below, which shows an error dialog.
                    MNSParser mns_parser = new MNSParser(realFile.getAbsolutePath());
                    mns_parser.setFile(realFile);
                    if (!mns_parser.parse()) {
                        throw new Exception("Ошибка разбора файла отчетности");
                    }
                    // The major version is the first character of column 6, so 3.00 gives 3. It
                    // decides how prepareParamsToRunMNSBSView orders the two row arguments.
                    int majorVer = Integer.parseInt(
                            jTable2.getModel().getValueAt(selectedRow, 6).toString()
                            .substring(0, 1));
                    String prefix = startPath.toString();

                    String[] cmd
                            = prepareParamsToRunMNSBSView(prefix, realFile.getAbsolutePath(), selectedRow,
                                    majorVer);
                    mns_parser.runReport(cmd);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "Ошибка при отображении формы", "Ошибка", JOptionPane.ERROR_MESSAGE);
                }
            }
        } catch (IOException ioe) {
            CommonUtils.logMessage("Ошибка определения типа файла", ioe, true);
        } catch (Exception e) {
            CommonUtils.logMessage("Ошибка при определиении xsl-файла", e, true);
        }
    }

    /**
     * Lists the full paths of the entries in filesAttrib, in its iteration order. With
     * correctOnly, only the entries whose check has passed are listed. An empty map gives an empty
     * list rather than null.
     */
    public List<File> prepareFileArray(Map<String, FileAttributeHolder> filesAttrib, boolean correctOnly) {

        // здесь будут лежать полные пути к файлам для импорта
        List<File> fileList = new ArrayList<> (1);
        // перебираем последовательно все файлы для импорта
        for (Map.Entry<String, FileAttributeHolder> entryFilesAttrib : filesAttrib.entrySet()) {
            File fullPathFile = entryFilesAttrib.getValue().getFullPath();
            if (correctOnly) {
                if (entryFilesAttrib.getValue().isCheckPassed()) {
                    fileList.add(fullPathFile);
                }
            } else {
                fileList.add(fullPathFile);
            }
        }
        return fileList;
    }

    /**
     * Builds the five arguments for MNSFormView.exe: the quoted viewer path, the quoted report
     * path, the quoted form template path, and then two row arguments. The template name is
     * code.version.mnx, taken from columns 1 and 6 of the chosen jTable2 row. With path C:\app\,
     * code 1234567 and version 3.00 it becomes C:\app\Exe\MNSBSView\form_mnx\1234567.3.00.mnx.
     */
    private String[] prepareParamsToRunMNSBSView(String path, String fileName,
            int choosenRow, int version) {
        String form = "Exe\\MNSBSView\\form_mnx\\{0}.{1}.mnx";
        String launch
                = new StringBuilder(path).append("Exe\\MNSBSView\\MNSFormView.exe").
                toString();
        String[] param = new String[5];
        String fullPathForForm = new StringBuilder(path).append("Exe\\MNSBSView\\form_mnx\\{0}.{1}.mnx").toString();

        String taxForm
                = MessageFormat.format(fullPathForForm, jTable2.getModel().
                        getValueAt(choosenRow, 1).toString(), jTable2.getModel().
                        getValueAt(choosenRow, 6).toString());
        param[0] = new StringBuilder("\"").append(launch).append("\"").toString();
        param[1] = new StringBuilder("\"").append(fileName).append("\"").toString();
        param[2] = new StringBuilder("\"").append(taxForm).append("\"").toString();
        // Format 2 passes 1 and then the jTable2 row number, and format 3 passes them the other
        // way round. For any other major version both slots stay null.
        if (version == 2) {
            param[3] = "1";
            param[4] = jTable2.getModel().getValueAt(choosenRow, 0).toString();
        }
        if (version == 3) {
            param[3] = jTable2.getModel().getValueAt(choosenRow, 0).toString();
            param[4] = "1";
        }
        return param;
    }

    /**
     * Returns the list set by an import button, or null after cancel or when no import button has
     * set it.
     */
    public List<File> getImportedFilesList() {
        return files;
    }

    /**
     * Подготовка таблицы импортируемых файлов.
     *
     * @throws Exception
     */
    public void prepareTable() throws Exception {
        // Installs jTable1's four-column model from prepareTableView. Only column 0, the import
        // checkbox, is editable, and column 3 holds the file name that serves as the key into
        // every map. The declared column classes make column 0 Boolean and column 2 Integer.
        jTable1.setModel(new DefaultTableModel(
                prepareTableView(),
                new String[]{"Импортировать",
                    "Наименование формы",
                    "Кол. форм", "Имя файла",}) {

            Class[] types = new Class[]{
                Boolean.class, String.class, Integer.class, String.class
            };
            boolean[] canEdit = new boolean[]{
                true, false, false, false
            };

            @Override
            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {

                return canEdit[columnIndex];
            }
        });

        // One renderer is registered for every column class, so the checkbox and the flag colours
        // come from the same code.
        TableCellRenderer renderer = new CustomCellTableRenderer();
        jTable1.setDefaultRenderer(Object.class, renderer);
        jTable1.setDefaultRenderer(Integer.class, renderer);
        jTable1.setDefaultRenderer(Boolean.class, renderer);
        jTable1.setDefaultRenderer(String.class, renderer);

        jTable1.setColumnSelectionAllowed(false);
        jTable1.setRowSelectionAllowed(true);
        jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ListSelectionModel listSelectionModel = jTable1.getSelectionModel();
        // The listener keeps jTable1ChoosenRow, the two labels and jTable2 in step with the
        // selected file.
        listSelectionModel.addListSelectionListener(new SharedListSelectionHandler());
        jTable1.setSelectionModel(listSelectionModel);

        jTable1.getSelectionModel().setLeadSelectionIndex(0);
        // Sorting is enabled, so the code reading jTable1 works with view rows through
        // getSelectedRow and getValueAt.
        jTable1.setAutoCreateRowSorter(true);
    }

    /**
     * Variables declaration - do not modify
     */
    private JLabel jLabel3;
    private JLabel jLabel4;
    private StateableJTable jTable1;
    private StateableJTable jTable2;
    // End of variables declaration

    public static void main(String args[]) {
        // Shows the empty dialog on the event dispatch thread. With no data maps, building the
        // file table fails inside the constructor, and the failure is logged.
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                new ResultImportTable().setVisible(true);
            }
        });
    }

    /**
     * Класс для операций с выделением
     */
    class SharedListSelectionHandler implements ListSelectionListener {

        /**
         * On each selection change the labels follow the selected file. jTable2 is rebuilt from
         * setFormTableData only after initialisation, because initComponents fills it itself.
         */
        @Override
        public void valueChanged(ListSelectionEvent e) {

            // An empty selection is ignored and leaves the labels and jTable2 as they were.
            if (jTable1.getSelectedRow() < 0) {
                return;
            }

            jTable1ChoosenRow = jTable1.getSelectedRow();
            String fileName = (String) jTable1.getValueAt(jTable1ChoosenRow,
                    jTable1.convertColumnIndexToView(ATTR_COLUMN_FILE_NAME_IDX));

            FileAttributeHolder attr = fileAttrMap.get(fileName);

            jLabel3.setText(attr.getLastModDate());
            jLabel4.setText(attr.getFileSize());

            // для предотвращения вызова на этапе инициализации диалога
            if (!isInit) {
                // If building the form rows fails, jTable2 gets an empty model with seven columns,
                // so the forms of the previous file don't stay under the new one.
                try {
                    jTable2.setModel(new DefaultTableModel(
                            setFormTableData(fileName),
                            new String[]{"\u2116",
                                "\u041a\u041d\u0414",
                                "\u041d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u0435 \u0444\u043e\u0440\u043c\u044b",
                                "\u041e\u0442\u0447\u0435\u0442\u043d\u044b\u0439 \u043f\u0435\u0440\u0438\u043e\u0434",
                                "\u0412\u0438\u0434 \u0444\u043e\u0440\u043c\u044b",
                                "\u041d\u043e\u043c. \u043a\u043e\u0440\u0440.",
                                "\u0412\u0435\u0440\u0441\u0438\u044f \u0444\u043e\u0440\u043c\u0430\u0442\u0430"})
                    {
                        Class[] types = new Class[]{
                            Integer.class, String.class, String.class, String.class,
                            String.class, String.class, String.class
                        };
                        boolean[] canEdit = new boolean[]{
                            false, false, false, false, false, false, false
                        };

                        @Override
                        public Class getColumnClass(int columnIndex) {
                            return types[columnIndex];
                        }

                        @Override
                        public boolean isCellEditable(int rowIndex, int columnIndex) {
                            return canEdit[columnIndex];
                        }
                    });
                } catch (Exception ex) {
                    CommonUtils.logMessage("Ошибка отображения вложенной таблицы", ex, true);

                    jTable2.setModel(new DefaultTableModel(
                            (Object[][]) null,
                            new String[]{"\u2116",//0
                                "\u041A\u041d\u0414", //1
                                "\u041d\u0430\u0438\u043C\u0435\u043D\u043E\u0432\u0430\u043D\u0438\u0435 \u0444\u043e\u0440\u043C\u044B", //2
                                "\u041E\u0442\u0447\u0435\u0442\u043D\u044B\u0439 \u043F\u0435\u0440\u0438\u043E\u0434", //3
                                "\u0412\u0438\u0434 \u0444\u043E\u0440\u043C\u044B", // 4
                                "\u041d\u043e\u043c\u0435\u0440 \u043a\u043e\u0440\u0440\u0435\u043a\u0442\u0438\u0440\u043e\u0432\u043a\u0438 ", // 5
                                "\u0412\u0435\u0440\u0441\u0438\u044F \u0444\u043E\u0440\u043C\u0430\u0442\u0430"}) //6
                    {
                        Class[] types = new Class[]{
                            Integer.class, String.class, String.class, String.class,
                            String.class, String.class, String.class
                        };
                        boolean[] canEdit = new boolean[]{
                            false, false, false, false, false, false, false
                        };

                        @Override
                        public Class getColumnClass(int columnIndex) {
                            return types[columnIndex];
                        }

                        @Override
                        public boolean isCellEditable(int rowIndex, int columnIndex) {
                            return canEdit[columnIndex];
                        }
                    });
                }
            }
        }
    }

// state holder part
    @Override
    public void saveState(Properties prop, String part) {
        // Stores the view state of both tables under part plus a per-table suffix. A part of Main.
        // gives the keys Main.ResultImportTable.JTable1 and Main.ResultImportTable.JTable2, and
        // restoreState must be given the same part.
        jTable1.saveState(prop, part + TABLE1_VIEW_PART);
        jTable2.saveState(prop, part + TABLE2_VIEW_PART);
    }

    @Override
    public void restoreState(Properties prop, String part) {
        jTable1.restoreState(prop, part + TABLE1_VIEW_PART);
        jTable2.restoreState(prop, part + TABLE2_VIEW_PART);
    }

    // класс отображения ячеек таблицы
    class CustomCellTableRenderer extends DefaultTableCellRenderer {
        // чек бокс для селекции строки ;)
        JCheckBox checkBox = new JCheckBox();

        Color selectionBackground;

        CustomCellTableRenderer() {
            selectionBackground = jTable1.getSelectionBackground();
        }

        /**
         * Looks up the row's file by the name in column 3 on every paint. Boolean values are drawn
         * as a centred checkbox. Other cells stay black when the file passed its last check and
         * otherwise turn red, struck through when any of the six flags is unset.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {

            Component cell
                    = super.getTableCellRendererComponent(table, value,
                            isSelected, hasFocus, row, column);

            String fileName = (String) jTable1.getValueAt(row,
                    jTable1.convertColumnIndexToView(ATTR_COLUMN_FILE_NAME_IDX));
            FileAttributeHolder attr = fileAttrMap.get(fileName);

            if (value instanceof Boolean) {
                // All checkbox cells reuse one JCheckBox, so its state is reset from value on
                // every call.
                checkBox.setSelected(((Boolean) value));
                checkBox.setHorizontalAlignment(SwingConstants.CENTER);
                return checkBox;
            } else {
                // если не прошли проверку
                if (!attr.isCheckPassed()) {
                    // и какой-либо из признаков проверок не выставлен
                    if (!attr.isOriginalFileName()
                            || !attr.isInnCheck()
                            || !attr.isCodeNOCheck()
                            || !attr.isNeedToSetUPFlag()
                            || !attr.isTransitForbiden()
                            || !attr.isNeedToSetUPFlagForPresentation()) {
                        cell.setForeground(Color.black);
                        JLabel jLabel = (JLabel) cell;

                        // The cell text is wrapped in HTML strike tags, which draws a line through
                        // it.
                        jLabel.setText("<html><strike>" + jLabel.getText() + "</strike></html>");
                    }
                    // Rows that failed the check end up red whether or not they are struck
                    // through.
                    cell.setForeground(Color.red);
                } else {
                    cell.setForeground(Color.black);
                }
            }
            return cell;
        }
    }

    /**
     * Compares the upper-cased name with both prefixes, so a lower-case name such as
     * no_ndfl2_1.xml also matches.
     */
    private boolean isFileNameBelongsTo2NDFL(String fileName) {
        // если имя начинается с префикса v4 или v5 - значит это 2 ндфл
        //4 версии файл начинается ДОХОД_2НДФЛ
        //а 5 - это NO_NDFL2
        if (fileName.toUpperCase().startsWith(NDFL2_V4_FILE_NAME_PREFIX)
                || fileName.toUpperCase().startsWith(NDFL2_V5_FILE_NAME_PREFIX)) {
            return true;
        }

        return false;
    }
}
