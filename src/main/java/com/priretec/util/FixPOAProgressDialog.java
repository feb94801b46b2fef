/*
 * Fills in missing name fields of person records in the qref_JUR_PERSON dictionary from
 * power-of-attorney XML files attached to MNS_DOV documents, while a modal dialog shows progress.
 * The constructor starts a SwingWorker. The worker loads the ids of records that still lack a
 * first or last name into jpIds, then walks the documents. For each one it exports the matching
 * attachment, binds it to a Dover object, finds the qref_POA rows with the same number and dates,
 * and copies INN and name parts into each linked record. Each update removes its id from jpIds, so
 * that list is the shared state; the loop stops once it is empty or the task is cancelled. Worker
 * events reach propertyChange, which updates the labels and, when the task is done, lists the POAs
 * still unfilled or shows a completion message.
 */
package com.priretec.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.model.CommonUtils;
import com.priretec.dictionary.view.DictViewDlg;
import com.priretec.dictionary.view.SelectPath;
import com.priretec.ui.UITools;
import com.priretec.ui.help.HelpManager;
import com.priretec.util.xml.XMLPersistence;

import java.awt.ScrollPane;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.Dover;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.FIOType;

/**
 * Listens to its own worker, so the labels and the bar change only through propertyChange.
 */
public class FixPOAProgressDialog extends javax.swing.JDialog implements PropertyChangeListener {

    /**
     * Created and started in the constructor. The break button cancels it; after that, no more of
     * its events reach this dialog.
     */
    private final SwingWorker<String, Void> task;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton breakButton;
    /**
     * Shows how many of the records pending at start still lack names, which is the current size
     * of jpIds.
     */
    private javax.swing.JLabel brokenPOALeft;
    /**
     * Shows how many documents the loop has handled so far, counting those with no matching
     * attachment.
     */
    private javax.swing.JLabel handledDocs;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JProgressBar progress;
    // End of variables declaration//GEN-END:variables
    public static final String POA_DIR_SYSTEM_NAME = "POA";
    /**
     * Matches the number and both dates as strings taken from the XML. Columns 2 to 4 are the
     * three qref_JUR_PERSON ids checked in getDoverRecordId.
     */
    public static final String QUERY_GET_POA_WITH_UP = "SELECT ID, PL_ID, DOV_ID, WIT_ID FROM qref_POA WHERE POA_NUMBER=? AND POA_DATE_START=? AND POA_DATE_END=?";
    /**
     * Bound in getOrgUpIDbyINN.
     */
    public static final String QUERY_GET_UP_BY_INN_ONLY = "SELECT ORG_ID FROM qref_org_up WHERE INN=?";
    public static final String QUERY_GET_UP_BY_INN_ONLY_AND_FIO = "SELECT ORG_ID FROM qref_org_up WHERE INN=?";
    /**
     * Bound in getOrgUpIDbyINNAndKPP, with INN first and KPP second.
     */
    public static final String QUERY_GET_UP_BY_INN_AND_KPP = "SELECT ORG_ID FROM qref_org_up WHERE INN=? AND KPP=?";
    public static final String QUERY_GET_UP_BY_INN_AND_KPP_AND = "SELECT ORG_ID FROM qref_org_up WHERE INN=? AND KPP=?";
    /**
     * checkFioINNinDict reads only columns 2 and 3, the last and first name.
     */
    public static final String QUERY_JP = "SELECT FL_INN, FL_LASTNAME, FL_FIRSTNAME, FL_PATRONIMICNAME FROM qref_JUR_PERSON WHERE ID=?";
    /**
     * Both bounds are inclusive and are set in getDocIDList. The newest document comes first.
     */
    public static final String QUERY_GET_MNS_DOV = "SELECT ID FROM Doc WHERE CreateDate >= ? AND CreateDate <= ? AND DocType in (Select ID From DocType WHERE SystemName='MNS_DOV') ORDER BY CreateDate DESC";
    /**
     * Defines a pending record: its first or last name is empty or NULL. The patronymic and the
     * INN play no part, which matches the test in checkFioINNinDict.
     */
    public static final String QUERY_JP_AVAILABLE_RECORDS = "SELECT ID FROM qref_JUR_PERSON WHERE (FL_FIRSTNAME='' OR FL_FIRSTNAME IS NULL) OR (FL_LASTNAME='' OR FL_LASTNAME IS NULL)";
    /**
     * The parameter order is INN, last, first, patronymic, id, as updateFioInDict binds them.
     */
    public static final String UPDATE_JPFIO = "UPDATE qref_JUR_PERSON SET FL_INN=?, FL_LASTNAME=?, FL_FIRSTNAME=?, FL_PATRONIMICNAME=? WHERE ID=?";
    /**
     * Compared with the upper-cased attachment file name, so the match ignores case in the file
     * name. For that to work, this prefix must stay in upper case.
     */
    public static final String DOV_PREFIX = "NO_DOVER";

    /**
     * Shows the dialog.
     *
     * @param parent - parent window
     *
     */
    public static void execute(java.awt.Window parent) {
        // The worker is already running when the dialog appears. Because the dialog is modal, this
        // call blocks until the dialog is hidden or disposed.
        new FixPOAProgressDialog(parent).setVisible(true);
    }

    /**
     * Creates the dialog and starts the background task.
     */
    private FixPOAProgressDialog(java.awt.Window parent) {
        // The default modality type makes the dialog block input to its owner while it is open.
        super(parent, DEFAULT_MODALITY_TYPE);
        initComponents();
        this.setLocationRelativeTo(parent);

        // doInBackground runs off the Swing event thread, and its string result is never read.
        // Progress reaches the dialog only through property-change events.
        task = new SwingWorker<String, Void>() {
            @Override
            protected String doInBackground() throws Exception {
                try {
                    //загрузить список данных из справочника юл
                    jpIds = getAvailableJPRecords();
                    int totalPOA = jpIds.size();
                    // Nothing is pending, so there is no work. When the state then turns DONE,
                    // propertyChange also finds jpIds empty and shows its own message.
                    if (totalPOA == 0) {
                        javax.swing.JOptionPane.showMessageDialog(UITools.getActiveWindow(), "\u0412\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u0435 \u043f\u0440\u043e\u0446\u0435\u0434\u0443\u0440\u044b \u043d\u0435 \u0442\u0440\u0435\u0431\u0443\u0435\u0442\u0441\u044f.\n", "\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435.", javax.swing.JOptionPane.PLAIN_MESSAGE);
                        return "";
                    }
                    //получить ссылки на документы МНС_ДОВ
                    docIDList = getDocIDList();
                    int totalDocs = docIDList.size();
                    // There are no documents to read. jpIds is still non-empty here, so the DONE
                    // handler lists every POA linked to a pending record.
                    if (totalDocs == 0) {
                        javax.swing.JOptionPane.showMessageDialog(UITools.getActiveWindow(), "\u0414\u043e\u0432\u0435\u0440\u0435\u043d\u043d\u043e\u0441\u0442\u0438 \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u044b.", "\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0431 \u043e\u0448\u0438\u0431\u043a\u0435.", javax.swing.JOptionPane.PLAIN_MESSAGE);
                        return "";
                    }
                    //бежим по доверенностям
                    for (int i = 0; i < totalDocs; i++) {
                        Integer docId = docIDList.get(i);
                        //получаем файл доверки
                        File dover_file = getMNSDovFile(docId);
                        //выборка записи из таблицы доверенностей
                        if (dover_file != null) {
                            Dover dover = getDover(dover_file);
                            // Any record filled here drops out of jpIds, which is what the fixed
                            // count below measures.
                            if (dover != null) getDoverRecordId(dover);
                        }
                        // The old value 0 always differs from i + 1, which is at least 1. A
                        // property-change event is skipped only when the old and new values are
                        // equal, so this event always fires.
                        firePropertyChange("handledDocs", 0, i + 1);
                        // Example: 10 records pending at start and 7 still in jpIds gives fixedPOA
                        // = 3. The label then shows 10 − 3 = 7, the number still left.
                        int fixedPOA = totalPOA - jpIds.size();
                        // Integer division keeps the value inside 0 to 100, as setProgress
                        // requires. With 3 documents, the steps are 33, 66 and 100.
                        setProgress(((i + 1)) * 100 / totalDocs);
                        // The old value -1 never equals a list size, so this event always fires
                        // too.
                        firePropertyChange("brokenPOALeft", -1, totalPOA - fixedPOA);
                        // The break button calls cancel(false), which does not interrupt the
                        // thread. The loop therefore stops here, after the current document, or
                        // once every pending record has been filled.
                        if (fixedPOA == totalPOA || isCancelled()) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.error("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u0438 \u043c\u0435\u0442\u043e\u0434\u0430 doInBackground.", e);
                    throw e;
                }

                return "";
            }
        };
        // The listener is added before execute, so no progress or state event is missed.
        task.addPropertyChangeListener(this);
        task.execute();
    }

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        progress = new javax.swing.JProgressBar();
        breakButton = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        handledDocs = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        brokenPOALeft = new javax.swing.JLabel();

        // Closing the window disposes the dialog. Only the button path calls cancel on the worker.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("\u0417\u0430\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u0435 \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u0438 \u043e \u0434\u043e\u0432\u0435\u0440\u0435\u043d\u043d\u043e\u0441\u0442\u044f\u0445");
        setResizable(false);

        breakButton.setText("\u041f\u0440\u0435\u0440\u0432\u0430\u0442\u044c");
        // The same button closes the dialog after the task is done, since the DONE handler only
        // changes its text. Calling cancel on a finished worker has no effect.
        breakButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                breakButtonActionPerformed(evt);
            }
        });

        jLabel1.setText("\u041e\u0431\u0440\u0430\u0431\u043e\u0442\u0430\u043d\u043e \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u043e\u0432:");

        // The value labels use bold Tahoma and start at 0 until the first worker event arrives.
        handledDocs.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        handledDocs.setText("0");

        jLabel3.setText("\u041e\u0441\u0442\u0430\u043b\u043e\u0441\u044c \u043d\u0435\u0437\u0430\u043f\u043e\u043b\u043d\u0435\u043d\u043d\u044b\u0445 \u0441\u043f\u0440\u0430\u0432\u043e\u0447\u043d\u0438\u043a\u043e\u0432 \u042e\u041b:");

        brokenPOALeft.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        brokenPOALeft.setText("0");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Lays out the two caption labels on the left with their value labels in a column on the
        // right, the bar below them, and the button near the centre through a fixed 137-pixel gap
        // on its right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(progress, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel1)
                                    .addComponent(jLabel3))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 94, Short.MAX_VALUE)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                    .addComponent(brokenPOALeft, javax.swing.GroupLayout.DEFAULT_SIZE, 42, Short.MAX_VALUE)
                                    .addComponent(handledDocs, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                        .addContainerGap())
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(breakButton)
                        .addGap(137, 137, 137))))
        );
        // Stacks the two label rows, then the 27-pixel-high bar, then the button, from top to
        // bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(handledDocs))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(brokenPOALeft))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 26, Short.MAX_VALUE)
                .addComponent(progress, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(breakButton)
                .addContainerGap())
        );

        // Sizes the dialog to its preferred layout. The dialog cannot be resized, so this size
        // stays.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void breakButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_breakButtonActionPerformed
        // Removed first, so the DONE state event that follows cancel never reaches this dialog and
        // no summary message appears after a break.
        task.removePropertyChangeListener(this);
        // With false the worker thread is not interrupted. The worker notices the request at its
        // next isCancelled check.
        task.cancel(false);
        // Hiding the modal dialog lets the blocked setVisible call in execute return.
        this.setVisible(false);
    }//GEN-LAST:event_breakButtonActionPerformed
    /**
     * Invoked when task's properties change.
     */
    public void propertyChange(java.beans.PropertyChangeEvent evt) {
        // SwingWorker delivers these events on the event thread, so Swing components can be
        // updated here. "progress" comes from setProgress, the two label names come from
        // firePropertyChange in doInBackground, and "state" is fired by the worker itself.
        if (evt.getPropertyName().equals("progress")) {
            progress.setValue((Integer) evt.getNewValue());
        } else if (evt.getPropertyName().equals("handledDocs")) {
            handledDocs.setText(evt.getNewValue().toString());
        } else if (evt.getPropertyName().equals("brokenPOALeft")) {
            brokenPOALeft.setText(evt.getNewValue().toString());
        } else if (evt.getPropertyName().equals("state")) {
            // DONE is reached after a normal finish, an early break inside the loop, or a thrown
            // exception.
            if (evt.getNewValue().equals(SwingWorker.StateValue.DONE)) {
                breakButton.setText("\u0417\u0430\u043a\u0440\u044b\u0442\u044c");
                // Fills the bar even when the loop ended early because every record was filled.
                progress.setValue(100);
                // Some records are still missing names, so the POAs that refer to them are listed.
                if (jpIds.size() > 0) {
                    String ids = "";
                    // An AWT ScrollPane of 600 by 400 wraps the text area and is passed as the
                    // message content of the warning dialog.
                    ScrollPane scrollPane = new ScrollPane();
                    JTextArea jTextArea = new JTextArea();
                    scrollPane.setSize(600,400);
                    scrollPane.add(jTextArea);
                    jTextArea.setText("\u041d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u044b \u0434\u0430\u043d\u043d\u044b\u0435 \u0434\u043b\u044f \u0434\u043e\u0432\u0435\u0440\u0435\u043d\u043d\u043e\u0441\u0442\u0435\u0439:\n");
                    jTextArea.append("--------------------------------------------\n");
                    for (Iterator<Integer> it = jpIds.iterator(); it.hasNext();) {
                        ids += it.next();
                        if (it.hasNext()) ids += ",";
                    }
                    // ids is the pending list joined by commas. For [5, 8] this gives "... WHERE
                    // PL_ID IN (5,8) OR DOV_ID IN (5,8) OR WIT_ID IN (5,8)". Only integers come from
                    // jpIds, and the branch runs only when it is non-empty, so the IN list is never empty.
                    String QUERY_GET_POA = "SELECT ID,POA_NUMBER,POA_DATE_START,POA_DATE_END FROM qref_POA WHERE PL_ID IN ("+ ids;
                    QUERY_GET_POA += ") OR DOV_ID IN ("+ ids + ") OR WIT_ID IN ("+ ids + ")";
                    try {
                         // Adds one block of number, start date and end date per matching qref_POA
                         // row.
                         jTextArea.append(getPoaProperties(QUERY_GET_POA));
                    } catch (SQLException e) {
                        // If the query fails, the warning still appears, showing only the header
                        // lines.
                        Log.error("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u0432\u044b\u0432\u043e\u0434\u0435 \u0438\u0442\u043e\u0433\u043e\u0432\u043e\u0433\u043e \u043e\u043a\u043d\u0430", e);
                    }
                    javax.swing.JOptionPane.showMessageDialog(this, scrollPane,"\u0412\u043d\u0438\u043c\u0430\u043d\u0438\u0435",JOptionPane.WARNING_MESSAGE);
                } else if (jpIds.size() == 0) {
                    javax.swing.JOptionPane.showMessageDialog(this, "\u0414\u0430\u043d\u043d\u044b\u0435 \u0443\u0441\u043f\u0435\u0448\u043d\u043e \u0432\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u044b.", "\u0412\u043d\u0438\u043c\u0430\u043d\u0438\u0435",JOptionPane.WARNING_MESSAGE);
                }
            }
        }
    }
    /**
     * Holds the ids of qref_JUR_PERSON records still missing a name. The worker reads and shrinks
     * it, and the DONE handler reads what remains. Its size is also the remaining count shown in
     * the label.
     */
    private List<Integer> jpIds = new ArrayList<Integer>(); //массив данных из справочника юл
    /**
     * Filled by getDocIDList in the query's order, newest first.
     */
    public List<Integer> docIDList = new ArrayList<Integer>(); //массив ссылок на документы типа МНС_ДОВ

    /**
     * Runs the query it is given and expects columns 2 to 4 to be the POA number and its two
     * dates, each read as text. Each row becomes three labelled lines and a dashed separator; no
     * rows gives an empty string.
     */
    public String getPoaProperties(String query) throws SQLException {
        final String numDovHeader = "\u041d\u043e\u043c\u0435\u0440 \u0434\u043e\u0432\u0435\u0440\u0435\u043d\u043d\u043e\u0441\u0442\u0438: ";
        final String begDateHeader = "\u0414\u0430\u0442\u0430 \u043d\u0430\u0447\u0430\u043b\u0430 \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u044f: ";
        final String endDateHeader = "\u0414\u0430\u0442\u0430 \u043e\u043a\u043e\u043d\u0447\u0430\u043d\u0438\u044f \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u044f: ";
        StringBuilder msg = new StringBuilder();
        // Each database method uses the same pattern. It locks the shared connection first and
        // releases it in the outermost finally. The result set and statement are closed in nested
        // finally blocks, so each resource is freed even when a later step throws.
        DBMS db = Session.getCoreManager().getDBMS();
        db.lockConnection();
        try {
            PreparedStatement stmt = db.prepareStatement(query);
            try {
                ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        Integer id = rs.getInt(1);
                        String poaNumber = rs.getString(2);
                        msg.append(numDovHeader).append(poaNumber).append("\n");
                        String startDate = rs.getString(3);
                        msg.append(begDateHeader).append(startDate).append("\n");
                        String endDate = rs.getString(4);
                        msg.append(endDateHeader).append(endDate).append("\n");
                        msg.append("--------------------------------------------").append("\n");
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } finally {
            db.releaseConnection();
        }
        return  msg.toString();
    }

    /**
     * Получить список документов типа МНС_ДОВ
     *
     * @throws java.sql.SQLException
     */
    public List<Integer> getDocIDList() throws SQLException {
        List<Integer> result = new ArrayList<Integer>();
        DBMS db = Session.getCoreManager().getDBMS();
        db.lockConnection();
        try {
            PreparedStatement stmt = db.prepareStatement(QUERY_GET_MNS_DOV);
            // The range bounds are fixed literals and are not passed in by the caller.
            stmt.setDate(1, Date.valueOf("2011-11-01"));
            stmt.setDate(2, Date.valueOf("2012-01-24"));
            try {
                ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        Integer docId = rs.getInt(1);
                        result.add(docId);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } finally {
            db.releaseConnection();
        }
        return result;
    }

    /**
     * Получить файл доверенности
     *
     * @throws Exception
     */
    File getMNSDovFile(int docID) throws Exception {
        File result = null;
        Doc doc = CommonUtils.getDocById(docID);
        List docs = doc.getContent().getAttachList();
        for (Iterator it = docs.iterator(); it.hasNext();) {
            DocAttach da = (DocAttach) it.next();
            if (da.getData().getTextParam(AttachParams.FileName).toUpperCase().startsWith(DOV_PREFIX)) {
                result = da.getData().exportToFile();
                result.deleteOnExit();

            }
        }
        return result;
    }

    /**
     * Обработать записи доверенности из таблицы доверенностей
     *
     * @throws java.sql.SQLException - исключение sql при использовании QUERY_GET_POA_WITH_UP
     */
    public void getDoverRecordId(Dover dover) throws SQLException {
        String start_date = dover.getDocument().getUchSvDov().getDataNach();
        String finish_date = dover.getDocument().getUchSvDov().getDataOkon();
        String poa_number = dover.getDocument().getUchSvDov().getNomDover();

        DBMS db = Session.getCoreManager().getDBMS();
        db.lockConnection();
        try {
            PreparedStatement stmt = db.prepareStatement(QUERY_GET_POA_WITH_UP);
            try {
                stmt.setString(1, poa_number);
                stmt.setString(2, start_date);
                stmt.setString(3, finish_date);
                ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        // getInt returns 0 for SQL NULL, so a missing link becomes 0. A 0 is
                        // handled only if jpIds holds 0.
                        Integer plID = rs.getInt(2);
                        // A record is updated only when it is still in jpIds and its database row
                        // still lacks a first or last name.
                        if (jpIds.contains(plID))
                            if (!checkFioINNinDict(plID))  processPLBlock(dover, plID);
                        Integer dovID = rs.getInt(3);
                        if (jpIds.contains(dovID))
                            if (!checkFioINNinDict(dovID)) processDoverBlock(dover, dovID);
                        Integer witID = rs.getInt(4);
                        if (jpIds.contains(witID))
                            if (!checkFioINNinDict(witID)) processWitBlock(dover, witID);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } finally {
            db.releaseConnection();
        }
    }

    /**
     * Returns true only when the record has both a first and a last name. If no row exists, both
     * names stay null and the result is false. The INN and patronymic columns are fetched but not
     * tested.
     */
    public boolean checkFioINNinDict(int idJP) throws SQLException {
        String firstName = null;
        String lastName = null;
        DBMS db = Session.getCoreManager().getDBMS();
        db.lockConnection();
        try {
            PreparedStatement stmt = db.prepareStatement(QUERY_JP);
            try {
                stmt.setInt(1, idJP);
                ResultSet rs = stmt.executeQuery();
                try {
                    if (rs.next()) {
                        lastName = rs.getString(2);
                        firstName = rs.getString(3);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } finally {
            db.releaseConnection();
        }
        return isFieldNotNullOrEmpty(firstName) && isFieldNotNullOrEmpty(lastName);
    }

    /**
     * Null gives false and "" gives false. A string of spaces gives true, since it is not trimmed.
     */
    public boolean isFieldNotNullOrEmpty(String field) {
        return (field != null) ? !field.isEmpty() : false;
    }


    /**
     * Overwrites all four columns, so a null patronymic or INN from the XML is written as is. The
     * id leaves jpIds only after executeUpdate succeeds, so a failed update keeps it pending.
     */
    public void updateFioInDict(FIOType inputFio, String inn, int id) throws SQLException {
        DBMS db = Session.getCoreManager().getDBMS();
        db.lockConnection();
        try {
            PreparedStatement stmt = db.prepareStatement(UPDATE_JPFIO);
            try {
                stmt.setString(1, inn);
                stmt.setString(2, inputFio.getFamilia());
                stmt.setString(3, inputFio.getImya());
                stmt.setString(4, inputFio.getOtchestvo());
                stmt.setInt(5, id);
                stmt.executeUpdate();
                //удаляем обработанные записи из общего списка
                jpIds.remove(jpIds.indexOf(id));
            } finally {
                stmt.close();
            }
        } finally {
            db.releaseConnection();
        }
    }

    /**
     * Получить список данных Справочника ЮЛ, где не заполнены ФИО
     *
     * @throws java.sql.SQLException
     */
    public List<Integer> getAvailableJPRecords() throws SQLException {
        List<Integer> result = new ArrayList<Integer>();
        DBMS db = Session.getCoreManager().getDBMS();
        db.lockConnection();
        try {
            PreparedStatement stmt = db.prepareStatement(QUERY_JP_AVAILABLE_RECORDS);
            try {
                ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        Integer docId = rs.getInt(1);
                        result.add(docId);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } finally {
            db.releaseConnection();
        }
        return result;
    }

    /**
     * For the DOV_ID link, takes the name and INN of the organisation head under SvDover, SvJULFL,
     * JUL, SvRukOrg. It writes only when both the last and first name are present and non-empty;
     * an absent or incomplete block leaves the record pending.
     */
    public void processDoverBlock(Dover dover, int dovID) throws SQLException {
        if (dover.getDocument().getSvDover() != null && dover.getDocument().getSvDover().getSvJULFL() != null
                && dover.getDocument().getSvDover().getSvJULFL().getJUL() != null && dover.getDocument().getSvDover().getSvJULFL().getJUL().getSvRukOrg() != null
                && dover.getDocument().getSvDover().getSvJULFL().getJUL().getSvRukOrg().getFio() != null && dover.getDocument().getSvDover().getSvJULFL().getJUL().getSvRukOrg().getFio().getFamilia() != null
                && dover.getDocument().getSvDover().getSvJULFL().getJUL().getSvRukOrg().getFio().getImya() != null
                && !dover.getDocument().getSvDover().getSvJULFL().getJUL().getSvRukOrg().getFio().getFamilia().isEmpty() && !dover.getDocument().getSvDover().getSvJULFL().getJUL().getSvRukOrg().getFio().getImya().isEmpty())
        {
            updateFioInDict(dover.getDocument().getSvDover().getSvJULFL().getJUL().getSvRukOrg().getFio(),
                    dover.getDocument().getSvDover().getSvJULFL().getJUL().getSvRukOrg().getInnfl(), dovID);
        }
    }

    /**
     * For the WIT_ID link, takes the name and INN from Udostov, SvFizLitz. It has the same
     * all-or-nothing test on the last and first name.
     */
    public void processWitBlock(Dover dover, Integer witId) throws SQLException {
        if (dover.getDocument().getUdostov() != null && dover.getDocument().getUdostov().getSvFizLitz() != null
                && dover.getDocument().getUdostov().getSvFizLitz().getFio() != null && dover.getDocument().getUdostov().getSvFizLitz().getFio().getFamilia() != null
                && dover.getDocument().getUdostov().getSvFizLitz().getFio().getImya() != null
                && !dover.getDocument().getUdostov().getSvFizLitz().getFio().getFamilia().isEmpty() && !dover.getDocument().getUdostov().getSvFizLitz().getFio().getImya().isEmpty())
        {
            updateFioInDict(dover.getDocument().getUdostov().getSvFizLitz().getFio(),
                    dover.getDocument().getUdostov().getSvFizLitz().getInnFL(), witId);
        }
    }

    /**
     * For the PL_ID link, takes the name and INN of the head under SvPredst, NPJUL, SvRukOrg, with
     * the same test on the last and first name before writing.
     */
    public void processPLBlock(Dover dover, Integer plID) throws SQLException {
        if (dover.getDocument().getSvPredst() != null && dover.getDocument().getSvPredst().getNPJUL() != null
                && dover.getDocument().getSvPredst().getNPJUL().getSvRukOrg() != null && dover.getDocument().getSvPredst().getNPJUL().getSvRukOrg().getFio() != null
                && dover.getDocument().getSvPredst().getNPJUL().getSvRukOrg().getFio().getFamilia() != null && dover.getDocument().getSvPredst().getNPJUL().getSvRukOrg().getFio().getImya() != null
                && !dover.getDocument().getSvPredst().getNPJUL().getSvRukOrg().getFio().getFamilia().isEmpty() && !dover.getDocument().getSvPredst().getNPJUL().getSvRukOrg().getFio().getImya().isEmpty())
        {
            updateFioInDict(dover.getDocument().getSvPredst().getNPJUL().getSvRukOrg().getFio(),
                    dover.getDocument().getSvPredst().getNPJUL().getSvRukOrg().getInnfl(), plID);
        }        
    }

    /**
     * Получить объект Dover на основе xml-файла
     */
    public Dover getDover(File dovFile) {
        Dover dover = null;
        try {
            FileInputStream is = new FileInputStream(dovFile);
            try {
                dover = (Dover) XMLPersistence.load(Dover.class, is);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            Log.error("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u0441\u0432\u044f\u0437\u044b\u0432\u0430\u043d\u0438\u0438 xml-\u0444\u0430\u0439\u043b\u0430 \u0438 \u043a\u043b\u0430\u0441\u0441\u0430", e);
        }
        // Returns null when the file cannot be read or bound; the error is only logged, and the
        // caller then skips the document.
        return dover;
    }

    /**
     * Получить id записи ЮЛ из справочника по ИНН
     *
     * @return список id записей
     * @throws java.sql.SQLException в случае sql-исключения
     */
    public List<Integer> getOrgUpIDbyINN(String inn) throws SQLException {
        List<Integer> result = new ArrayList<Integer>();
        DBMS db = Session.getCoreManager().getDBMS();
        db.lockConnection();
        try {
            PreparedStatement stmt = db.prepareStatement(QUERY_GET_UP_BY_INN_ONLY);
            try {
                stmt.setString(1, inn);
                ResultSet rs = stmt.executeQuery();
                try {
                    if (rs.next()) {
                        Integer orgUpID = rs.getInt(1);
                        result.add(orgUpID);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } finally {
            db.releaseConnection();
        }
        return result;
    }

    /**
     * Получить id записи ЮЛ из справочника по ИНН и КПП
     *
     * @return список id записей
     * @throws java.sql.SQLException в случае sql-исключения
     */
    public List<Integer> getOrgUpIDbyINNAndKPP(String inn, String kpp) throws SQLException {
        List<Integer> result = new ArrayList<Integer>();
        DBMS db = Session.getCoreManager().getDBMS();
        db.lockConnection();
        try {
            PreparedStatement stmt = db.prepareStatement(QUERY_GET_UP_BY_INN_AND_KPP);
            try {
                stmt.setString(1, inn);
                stmt.setString(2, kpp);
                ResultSet rs = stmt.executeQuery();
                try {
                    if (rs.next()) {
                        Integer fizPersID = rs.getInt(1);
                        result.add(fizPersID);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } finally {
            db.releaseConnection();
        }
        return result;
    }

    /**
     * Открыть справочник доверенностей
     *
     * @throws Exception
     */
    public void showDict() throws Exception {
        String[] selectPath = {"POA"};
        SelectPath searchPath = new SelectPath(selectPath);
        SelectPath.PathStep step = (SelectPath.PathStep) searchPath.getSteps().next();
        DictViewDlg dict = new DictViewDlg(UITools.getActiveWindow(), step.getTarget(),
                DictViewDlg.class.getName() + "." + "1",
                HelpManager.getHelpBroker("HelpSet"));
        Properties state = Session.getSession().getStateHolder();
        dict.restoreState(state, "DictViewDlg");
        dict.setVisible(true);
        dict.saveState(state, "DictViewDlg");
    }
}
