/*
 * Enables or disables a configured set of form components depending on whether any configured key
 * field holds its expected text. init reads keyfields elements into two parallel arrays and
 * component elements into a map from component name to an "editable" flag, plus an optional clear
 * flag. On a match, components flagged "true" are enabled and the rest disabled, after optionally
 * clearing them. Without a match the flags are reversed. A read-only document keeps every
 * component disabled either way.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.core.Log;

public class FieldEditable extends AbstractEditProc{

    
    /**
     * keyfieldsDoc[i] and keyfieldsText[i] belong together: field name and expected value at the
     * same index.
     */
    protected String[] keyfieldsDoc;
    protected String[] keyfieldsText;
    /**
     * If a component name appears twice, HashMap keeps the later flag. Iteration order is
     * unspecified.
     */
    protected HashMap<String, String> component;
    protected boolean clear;
    
    public FieldEditable(){
        super("Запрещение/разрешение доступа к компонентам формы редактирования");
    }

    /**
     * Конфигурация процесаа <keyfields doc="DOCDELIVERYID" text="Почта">
     * @param element
     */
    public void init(Element element) {
        super.init(element);
        component = new HashMap<String, String>();
       
        // DOM getAttribute returns an empty string for an absent attribute, so clearing is on only
        // for the exact text "true".
        clear = element.getAttribute("clear").equals("true");

        // getElementsByTagName matches all descendants, not just direct children.
        NodeList xlist = element.getElementsByTagName("keyfields");
        int n = xlist.getLength();
        keyfieldsDoc = new String[n];
        keyfieldsText = new String[n];
        for(int i=0; i<n; i++){
            Element xfield = (Element)xlist.item(i);
            keyfieldsDoc[i] = xfield.getAttribute("doc");
            keyfieldsText[i] = xfield.getAttribute("text");
        }

        xlist = element.getElementsByTagName("component");
        n = xlist.getLength();
        for(int i=0; i<n; i++){
            Element xfield = (Element)xlist.item(i);
            component.put(xfield.getAttribute("doc"), xfield.getAttribute("editable"));
        }
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String name){
        if(!checkField(dc)){
            editable(acc, false, true);
            return;
        }
        if(clear) clear(dc);
        editable(acc, true, false);
    }

    private void editable(IEditActionAccess acc, boolean ifEditable, boolean ifNotEditable){
        for(Map.Entry<String, String> entry : component.entrySet()){
            // Only the exact string "true" counts as editable. Example: A="true" and B="false"
            // with no match give A disabled and B enabled.
            boolean visible = entry.getValue().equals("true") ? ifEditable : ifNotEditable;
            acc.setEnabled(entry.getKey(), visible  && !acc.isDocReadOnly());
        }
    }

    protected void clear(DocContent dc){
        for(String key : component.keySet()){
            // Fields and tables whose names match component keys are emptied. Rows are removed
            // from the last index down so the remaining indexes do not shift. A failure in
            // deleteDocTables is logged and the loop continues.
            if(dc.getFields().have(key)) dc.getField(key).setValue("");

            if(dc.getTables().have(key)){
                IDocTable table = dc.getTables().getTable(key);
                for(int i=table.getRowCount()-1; i>=0; i--) table.removeRow(i);
                try{
                    dc.getTables().deleteDocTables();
                }catch(SQLException ex){
                    Log.error("Ошибка удаления таблицы документа", ex);
                }
            }
        }
    }

    /**
     * The first matching pair wins. Key fields missing from the document are skipped, and the
     * comparison is case-sensitive. An empty keyfields list always returns false.
     */
    protected boolean checkField(DocContent dc){
        for(int i=0; i<keyfieldsDoc.length; i++){
            if(dc.getFields().have(keyfieldsDoc[i]))
            {
                String doc = keyfieldsText[i];
                String text = dc.getField(keyfieldsDoc[i]).getValue();
                if(doc.equals(text)){
                    return true;
                }
            }
        }
        return false;
    }

}
