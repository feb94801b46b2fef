/*
 * Runs a selection path as a chain of tabs, one table panel per path step, each panel built with a
 * link to the panel before it. The last panel holds the real choice: a selection in its list
 * enables OK, and getSelection or getSelectionMulti walk the panels from last to first to build
 * Selection objects keyed by the relation of the following panel. setFilterSelection pairs records
 * with panels in the same backward way to pre-fill their filters. The constructors build
 * everything through init. closeData, saveState, restoreState and setDefaultSearchValues pass each
 * call on to every panel in path order.
 */
package com.priretec.dictionary.view;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.Relation;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DictSelectMultiDlg extends OKCancelDlg implements PropertyChangeListener, ListSelectionListener {
    private static String TITLE = Messages.getString("DictSelectDlg.choice"); //$NON-NLS-1$
    
    private JTabbedPane tab = new JTabbedPane();
    
    private SelectPath selPath;
    
    /**
     * Panels in path-step order; lastPanel is the final one, or null when the path has no steps.
     */
    private List<TableEditPanel> panels = new ArrayList<TableEditPanel>(1);
    private TableEditPanel lastPanel;
    
    private JButton okButton;
    
    /**
     * selPath has to be set before init, because init reads its steps.
     */
    public DictSelectMultiDlg(Frame parent, SelectPath _selPath) throws Exception {
        super(parent, TITLE);
        
        selPath = _selPath;
        
        init();
        setLocationRelativeTo(parent);
    }
    
    public DictSelectMultiDlg(Dialog parent, SelectPath _selPath) throws Exception {
        super(parent, TITLE);
        
        selPath = _selPath;
        
        init();
        setLocationRelativeTo(parent);
    }
    
    private void init() throws Exception {
        Container cnt = getContentPane();
        
        TableEditPanel prevPanel = null;
        // Each step gets a panel linked to the previous one; updateData loads its rows once it has
        // been added to the tabs.
        for (Iterator i = selPath.getSteps(); i.hasNext();) {
            SelectPath.PathStep step = (SelectPath.PathStep) i.next();
            
            TableEditPanel panel = new TableEditPanel(step.getTarget(), step.getNextTargetRef(), prevPanel);
            // Panels report "enabled" changes here, and propertyChange mirrors them onto the
            // panel's tab.
            panel.addPropertyChangeListener(this);
            
            panels.add(panel);
            tab.add(panel);
            panel.updateData();
            prevPanel = panel;
        }
        lastPanel = prevPanel;
        // Only the last panel's list selection drives the OK button; the null check covers a path
        // with no steps.
        if (null != lastPanel) lastPanel.addListSelectionListener(this); 
        
        cnt.add(tab, BorderLayout.CENTER);
        // createButtonPanel assigns okButton, which valueChanged relies on.
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
        
        pack();
    }
    /**
     * Задать значения фильтров для выбора.
     * @param filterSelection
     * @throws Exception
     */
    public void setFilterSelection(Selection filterSelection, boolean skipSingleChoice) throws Exception {
        // Walks the panels from last to first. The last panel gets the target record, and each
        // earlier panel gets the record for the relation of the panel after it. For panels A, B, C
        // the list fills as C, B, A and is then reversed to line up with the panels.
        List<TableRecord> records = new ArrayList<TableRecord>(1);
        Relation prevRelation = null;
        for (ListIterator i = panels.listIterator(panels.size()); i.hasPrevious();) {
            TableEditPanel panel = (TableEditPanel) i.previous();
            
            TableRecord record;
            if (null == prevRelation) {
                record = filterSelection.getTargetRecord();
            } else {
                record = filterSelection.getRecordForRelation(prevRelation);
            }
            records.add(record);
            prevRelation = panel.getRelation();
        }
        Collections.reverse(records);
        
        int index = 0;
        for (Iterator i = panels.iterator(); i.hasNext();) {
            TableEditPanel panel = (TableEditPanel) i.next();
            
            TableRecord record = records.get(index++);
            // Filling stops at the first panel whose record is null or empty, so that panel and
            // all later ones keep their filters.
            if (null == record || record.isEmpty()) break;
            TableRecord filterRow = panel.getFilterRow();
            // A new filter row is built from the current one, filled from the record, and then set
            // back on the panel.
            TableRecord newFilterRow = new TableRecord(filterRow, true);
            record.fillRecord(newFilterRow);
            panel.setFilterRow(newFilterRow);
            
            // For every panel except the last: if it settles on its single choice, the tab at
            // index, which was already incremented and so points at the next panel, is selected.
            // Otherwise filling stops on this panel.
            if (skipSingleChoice && i.hasNext()) {
                if (panel.selectSingleChoice()) tab.setSelectedIndex(index);
                else break;
            }
        }
    }
    
    /**
     * True only when the visible tab is the last panel and that panel's selectSingleChoice returns
     * true; it is false when no tab is selected.
     */
    public boolean isCompleteSelection() {
        if (tab.getSelectedIndex() < 0) return false;
        if (panels.get(tab.getSelectedIndex()) != lastPanel) return false;
        
        return lastPanel.selectSingleChoice();
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("enabled".equals(evt.getPropertyName())) { //$NON-NLS-1$
            int index = tab.indexOfComponent((Component) evt.getSource());
            if (index >= 0) {
                tab.setEnabledAt(index, ((Boolean) evt.getNewValue()).booleanValue());
            }
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // OK stays enabled exactly while the last panel has a selection.
        okButton.setEnabled(lastPanel.hasSelection());
    }

    protected JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        okButton = createOKButton();
        
        buttonPanel.add(okButton);
        // OK starts disabled until valueChanged sees a selection in the last panel.
        okButton.setEnabled(false);
        getRootPane().setDefaultButton(okButton);
        
        buttonPanel.add(createCancelButton());
        
        return buttonPanel;
    }
    
    /**
     * The last panel's selected row becomes the target record, and each earlier panel's row is
     * added under the relation of the panel after it. A panel with no selected row adds nothing,
     * but its relation still becomes the key for the panel before it.
     */
    public Selection getSelection() throws Exception {
        Selection sel = new Selection();
        Relation prevRelation = null;
        for (ListIterator i = panels.listIterator(panels.size()); i.hasPrevious();) {
            TableEditPanel panel = (TableEditPanel) i.previous();
            
            TableRecord record = panel.getSelectedRow();
            if (null != record) {
                if (null == prevRelation) {
                    sel.setTargetRecord(record);
                } else {
                    sel.addPathRecord(prevRelation, record);
                }
            }
            
            prevRelation = panel.getRelation();
        }
        
        return sel;
    }
    
    /**
     * The last panel is visited first and yields one Selection per selected row, each holding that
     * row as its target. Each earlier panel's selected row is then added to every one of those
     * Selections. For example, 3 rows in the last panel and row P in its parent give 3 Selections,
     * each with P under the last panel's relation. The method returns null when there are no
     * panels.
     */
    public Selection[] getSelectionMulti() throws Exception {
        
        Selection[] selMulti = null;        
        Relation prevRelation = null;
        for (ListIterator i = panels.listIterator(panels.size()); i.hasPrevious();) {
            TableEditPanel panel = (TableEditPanel) i.previous();
            
            if (panel != lastPanel) {
                TableRecord record = panel.getSelectedRow();
                if (null != record) {
                    for (Selection sel : selMulti) sel.addPathRecord(prevRelation, record);
                }
                prevRelation = panel.getRelation();
                continue;
            }
            selMulti = new Selection[panel.getSelectedRowCount()];
            int index = 0;
            for (Iterator itSelect = panel.getSelectedRows(); itSelect.hasNext();) {
             
                TableRecord record = (TableRecord) itSelect.next();
                Selection sel = new Selection();
                if (record != null) {
                    if (null == prevRelation) {
                        sel.setTargetRecord(record);
                    } else {
                        sel.addPathRecord(prevRelation, record);
                    }
                }
                selMulti[index++] = sel;
            }
            prevRelation = panel.getRelation();
        }        
        return selMulti;
    }    
    
    public void closeData() throws Exception {
        for (TableEditPanel panel : panels) {
            panel.closeData();
        }
    }
    
    @Override
    public void saveState(Properties prop, String part) {
        // Panels are saved before the dialog's own state, and restoreState reverses that order.
        for (TableEditPanel panel : panels) {
            panel.saveState(prop, part);
        }
        
        super.saveState(prop, part);
    }
    
    @Override
    public void restoreState(Properties prop, String part) {
        super.restoreState(prop, part);
        
        for (TableEditPanel panel : panels) {
            panel.restoreState(prop, part);
        }
    }
    
    public void setDefaultSearchValues(Map searchValuesMap) {
        for (TableEditPanel panel : panels) {
            panel.setDefaultSearchValues(searchValuesMap);
        }
    }
    
}
