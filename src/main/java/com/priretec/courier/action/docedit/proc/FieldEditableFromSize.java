/*
 * Toggles configured components depending on whether the key field's value has exactly the
 * configured length. init reads the keyfield and size attributes, editable elements into a
 * name-to-flag map, and clearfields elements into a list. When the length matches, the listed
 * fields are blanked and each component gets its configured flag. Otherwise each component gets
 * the opposite flag.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FieldEditableFromSize extends AbstractEditProc{
    
    public HashMap<String, String> component;
    public List<String> clears;
    public String keyfield;
    public int keyfieldize;

    public FieldEditableFromSize(){
        super("Запрещение/разрешение доступа к компонентам формы редактирования в зависемости от длины поля");
    }

    /**
     * Конфигурация процесаа <editable doc="SENDMAIL" editable="false"/>
     * @param element
     */
    public void init(Element element) {
        super.init(element);
        component = new HashMap<String, String>(1);
        clears = new ArrayList<String>(1);
        keyfield = element.getAttribute("keyfield");
        // An absent or non-numeric size attribute makes parseInt throw NumberFormatException, so
        // init fails.
        keyfieldize = Integer.parseInt(element.getAttribute("size"));
        NodeList xlist = element.getElementsByTagName("editable");
        int n = xlist.getLength();
        for(int i=0; i<n; i++){
            Element xfield = (Element)xlist.item(i);
            component.put(xfield.getAttribute("doc"), xfield.getAttribute("editable"));
        }
        xlist = element.getElementsByTagName("clearfields");
        n = xlist.getLength();
        for(int i=0; i<n; i++){
            Element xfield = (Element)xlist.item(i);
            clears.add(xfield.getAttribute("doc"));
        }
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String name){
        String docValue = dc.getField(keyfield).getValue();
        // Example: with size 10, "1234567890" (length 10) takes the first branch. An empty value
        // (length 0) takes the second.
        if(docValue.length()==keyfieldize){
            if(!clears.isEmpty()){
                for(String field : clears){
                    // Clearing happens only in the matching branch, and before the components are
                    // toggled.
                    dc.getField(field).setValue("");
                }
            }
            Set<String> keySet = component.keySet();
            for (String key : keySet) {
                // Only the exact string "true" counts. A component flagged "true" is enabled here
                // and disabled in the other branch.
                boolean vizible = component.get(key).equals("true");
                acc.setEnabled(key, vizible);
            }
        }else{
            Set<String> keySet = component.keySet();
            for (String key : keySet) {
                boolean vizible = !component.get(key).equals("true");
                acc.setEnabled(key, vizible);
            }
        }
    }

}
