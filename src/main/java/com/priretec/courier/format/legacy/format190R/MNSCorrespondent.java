package com.priretec.courier.format.legacy.format190R;

/**
 * Получатель пакета: системное имя корреспондента и его тип (например, налоговый орган).
 */
public class MNSCorrespondent {
    private final String systemName;
    private final String type;

    public MNSCorrespondent(String systemName, String type){
        this.systemName = systemName;
        this.type = type;
    }

    public String getSystemName(){
        return systemName;
    }

    public String getType(){
        return type;
    }
}
