// Stand-in for the host platform's document: its header (table Doc) and its content, read when first asked for.
package com.priretec.courier.doc;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import com.priretec.courier.app.Session;
import com.priretec.util.DBMS;

public class Doc {

	private int dbid;
	private final DocType type;
	private String name = "";
	private Org org;
	private LocalOrg orgOwned;
	private Folder folder;
	private DocState state;
	private String stateComment = "";
	private User owner;
	private Date createDate = new Date();
	private Date registerDate;
	private Date lastModifyDate = new Date();
	private boolean sealed;
	private boolean signed;
	private boolean imported;
	private boolean checked;
	private boolean linked;
	private boolean infoCreated;
	private DocContent content;
	private List<DocDestination> destinations;

	public Doc(DocType type) {
		this.type = type;
	}

	public int getDBID() {
		return dbid;
	}

	void setDBID(int dbid) {
		this.dbid = dbid;
	}

	public DocType getType() {
		return type;
	}

	public DBMS getDBMS() {
		return Session.getCoreManager().getDBMS();
	}

	/**
	 * Содержимое документа; сохраненный документ читает его из базы данных при первом обращении.
	 */
	public DocContent getContent() {
		if (content == null) {
			content = new DocContent(this);
			if (dbid != 0)
				DocumentFactory.getInstance().loadContent(this);
		}
		return content;
	}

	boolean isContentLoaded() {
		return content != null;
	}

	public DocField getField(String name) {
		return getContent().getField(name);
	}

	public String getName() {
		return name;
	}

	/**
	 * Новое наименование документа; у сохраненного документа оно сразу записывается в базу данных.
	 */
	public void setName(String name) throws SQLException {
		this.name = name;
		if (dbid != 0)
			DocumentFactory.getInstance().saveName(this);
	}

	void setNameLoaded(String name) {
		this.name = name;
	}

	/**
	 * Организация документа: своя организация для исходящего, отправитель для входящего.
	 */
	public Org getOrg() {
		return org;
	}

	public void setOrg(Org org) {
		this.org = org;
		if (org instanceof LocalOrg)
			orgOwned = (LocalOrg) org;
	}

	/**
	 * Своя организация, которой принадлежит документ.
	 */
	public LocalOrg getOrgOwned() {
		return orgOwned;
	}

	void setOrgOwned(LocalOrg orgOwned) {
		this.orgOwned = orgOwned;
	}

	public Folder getFolder() {
		return folder;
	}

	public void setFolder(Folder folder) {
		this.folder = folder;
		if (folder != null && orgOwned == null)
			orgOwned = folder.getOrg();
	}

	public DocState getState() {
		return state;
	}

	public void setState(DocState state) {
		setState(state, "");
	}

	/**
	 * Новое состояние документа; у сохраненного документа оно сразу записывается в базу данных.
	 */
	public void setState(DocState state, String comment) {
		this.state = state;
		this.stateComment = comment == null ? "" : comment;
		if (dbid != 0)
			DocumentFactory.getInstance().saveState(this);
	}

	void setStateLoaded(DocState state, String comment) {
		this.state = state;
		this.stateComment = comment == null ? "" : comment;
	}

	public String getStateComment() {
		return stateComment;
	}

	/**
	 * Состояние документа запрещает его изменение.
	 */
	public boolean isStateSealed() {
		return state != null && state.isSealed();
	}

	public User getOwner() {
		return owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}

	public Date getCreateDate() {
		return createDate;
	}

	void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getRegisterDate() {
		return registerDate;
	}

	void setRegisterDate(Date registerDate) {
		this.registerDate = registerDate;
	}

	public Date getLastModifyDate() {
		return lastModifyDate;
	}

	public void setLastModifyDate(Date lastModifyDate) {
		this.lastModifyDate = lastModifyDate;
	}

	public boolean isSealed() {
		return sealed;
	}

	public void setSealed(boolean sealed) {
		this.sealed = sealed;
	}

	public boolean isSigned() {
		return signed;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	/**
	 * Документ нельзя менять: он запечатан или его состояние это запрещает.
	 */
	public boolean isReadOnly() {
		return sealed || isStateSealed();
	}

	public boolean isImported() {
		return imported;
	}

	public void setImported(boolean imported) {
		this.imported = imported;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isLinked() {
		return linked;
	}

	public void setLinked(boolean linked) {
		this.linked = linked;
	}

	/**
	 * Документ создан программой как служебный (описание, уведомление), а не получен.
	 */
	public boolean isInfoCreated() {
		return infoCreated;
	}

	public void setInfoCreated(boolean infoCreated) {
		this.infoCreated = infoCreated;
	}

	/**
	 * Дополнительный атрибут документа (колонка таблицы ExtendedDocAttributes); null, если его нет.
	 */
	public Object getDocAttribute(String name) {
		return DocAttributesManager.getInstance().getAttribute(dbid, name);
	}

	public boolean isContainsAttaches() {
		return getContent().getAttaches().size() > 0;
	}

	/**
	 * Адресаты документа.
	 */
	public List<DocDestination> getDestinations() {
		if (destinations == null)
			destinations = Session.getCoreManager().getDocDestinationManager().loadDestinations(this);
		return destinations;
	}

	void setDestinationList(List<DocDestination> destinations) {
		this.destinations = destinations;
	}

	boolean isDestinationsLoaded() {
		return destinations != null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Doc && (o == this || dbid != 0 && ((Doc) o).dbid == dbid);
	}

	@Override
	public int hashCode() {
		return dbid;
	}

	@Override
	public String toString() {
		return "[" + dbid + "] " + type.getSystemName() + " " + name;
	}
}
