package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import javax.swing.JCheckBox;

import org.w3c.dom.Element;

import ru.priretec.core.Log;

/**
 * Класс обработки редактоирования полей в зависимости от того, проставлен чекбокс или нет
 */
public class FieldEditableOnCheckBoxSelected extends AbstractEditProc{
    
    private String docField;
    /**
     * Boolean.valueOf gives true only for "true" in any case, so an absent attribute means no
     * inversion.
     */
    private Boolean inversion;

    public FieldEditableOnCheckBoxSelected(){
        super("Запрещение/разрешение доступа к компонентам формы редактирования");
    }
    
    //Конфигурация процесаа <component docField="CONFIDENTIAL" inversion="true"/>
    public void init(Element element) {
    	//инициализируем поле дока, юзер не должен его редактировать в зависимости от состояния чекбокса
    	docField = element.getAttribute("docField");
    	String _inversion = element.getAttribute("inversion").trim();
    	//инверсия условий, то есть если чекбокс нажат, поле запрещено к редактуре
        inversion = Boolean.valueOf(_inversion);
        
        Log.debug("Инициализация класса FieldEditableOnCheckBoxSelected");
        Log.debug("\ndocField=\""+docField+"\"\n");
    }

    //метод изменения состояния доступности поля определяется исходя из состояния чекбокса
    public void invoke(IEditActionAccess acc, DocContent dc, String name){
    	
    	
    	// Captured before setEnabled so the debug output shows the previous state.
    	boolean fieldEnabled = acc.getFieldView(docField).getComponent().isEnabled();
    	//если чекбокс нажат
    	if(((JCheckBox)acc.getFieldView(name).getComponent()).isSelected()){
    		//инверсия и запрет
    		acc.setEnabled(docField, !(inversion || acc.isDocReadOnly()));
    		Log.debug("Field's "+ docField +" enable state was "+ fieldEnabled +" and become true");
    		Log.debug("Field's "+ name +" has value "+
    				acc.getDocContent().getField(name).getValue());
    		Log.debug("CheckBox \""+ name +"\n has setted into " +
    				Boolean.toString(((JCheckBox)acc.getFieldView(name).getComponent()).isSelected()));
    		Log.debug("\n");
    	}
    	else{
    		//инверсия и запрет
    		acc.setEnabled(docField, inversion && !acc.isDocReadOnly());
    		Log.debug("Field's "+ docField +" enable state was "+ fieldEnabled +" and become false");
    		Log.debug("Field's "+ name +" has value "+
    				acc.getDocContent().getField(name).getValue());
    		Log.debug("CheckBox \""+ name +"\n has setted into " +
    				Boolean.toString(((JCheckBox)acc.getFieldView(name).getComponent()).isSelected()));
    		Log.debug("\n");

    	}
    		
    }

}
