/*
 * Carries the identifying data taken from a report file: the payer's INN, KPP and name parts, plus
 * kno2. It also holds a payer count and a KPP read from the file name. INN, KPP and the name parts
 * are fixed at construction; kno2, the payer count and the file-name KPP can change through
 * setters.
 */
package ru.priretec.courier.deploy.nalog.exchange;

public class ReportFileProperty {
    
    private String inn;   
    
    private  String kpp;
    
    private  String firstName;
    
    private  String lastName;
    
    private  String patronymic;
    
    private  String kno2;
    
    private  int docPayersSize;
    
    /**
     * Stays null until setKppUPFromFileName is called, since neither constructor sets it.
     */
    private  String kppUPFromFileName;
    
    public ReportFileProperty(String inn, String kpp, String firstName, String lastName, String patronymic, String kno2){
        // When no payer count is given, -1 is stored as the count.
        this(inn, kpp, firstName, lastName, patronymic, kno2, -1);
    }
    
    public ReportFileProperty(String inn, String kpp, String firstName, String lastName, String patronymic, String kno2, int docPayersSize){
        this.inn = inn;
        this.kpp = kpp;
        this.firstName = firstName;
        this.lastName = lastName;
        this.patronymic = patronymic;
        this.kno2 = kno2;
        this.docPayersSize  = docPayersSize;
    }

    public String getInn() {
        return inn;
    }
    
    public String getKpp() {
        return kpp;
    }
    
    public String getFirstName() {
        return firstName;
    }
    
    public String getLastName() {
        return lastName;
    }
    
    public String getPatronymic() {
        return patronymic;
    }
    
    
    /**
     * Joins last name, first name and patronymic with ", " and turns nulls into empty strings, so
     * "X", null and "Z" give "X, , Z" and the two separators are always present.
     */
    public String getFullFIO() {
        return (lastName == null ? "" : lastName) + ", " + 
        		(firstName == null ? "" : firstName) + ", " + 
        		(patronymic == null ? "" : patronymic);
    }
    
    public String getKno2() {
        return kno2;
    }

    public void setKno2(String kno2) {
        this.kno2 = kno2;
    }
    
    public void setKppUPFromFileName(String kppUPFromFileName){
        this.kppUPFromFileName = kppUPFromFileName;
    }
    
    public String getKppUPFromFileName(){
        return this.kppUPFromFileName;
    }

	public int getDocPayersSize() {
		return docPayersSize;
	}

	public void setDocPayersSize(int docPayersSize) {
		this.docPayersSize = docPayersSize;
	}
}
