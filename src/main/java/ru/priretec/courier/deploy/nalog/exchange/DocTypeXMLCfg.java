/*
 * Holds the settings for one document type: text settings such as pattern, type names, encodings
 * and temp path, boolean flags, and lists of fill and check rules read from XML. The
 * package-private constructor sets the encodings, temp path and description, and clears the flags
 * and lists. The set...MapParameters methods later build each list from an XML element, while the
 * remaining values arrive through plain setters. Lists stay null until their builder or setter
 * runs, so callers of the list getters must handle null.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DocTypeXMLCfg {
	
	String pattern;
	String docType;
	String realDocType;
	String docTypeDescription;
	String fileAttacheType;
	String infoAttacheType;
	String coding;
	String infoattachcoding;
	
	public List<CheckHolder> getChecks() {
		return checks;
	}

	public void setChecks(List<CheckHolder> checks) {
		this.checks = checks;
	}

	public String getCoding() {
		return coding;
	}

	public void setCoding(String coding) {
		this.coding = coding;
	}

	public String getInfoattachcoding() {
		return infoattachcoding;
	}

	public void setInfoattachcoding(String infoattachcoding) {
		this.infoattachcoding = infoattachcoding;
	}
	public String getTmpPath() {
		return tmpPath;
	}

	public void setTmpPath(String tmpPath) {
		this.tmpPath = tmpPath;
	}

	public boolean isParseDoc() {
		return parseDoc;
	}

	public void setParseDoc(boolean parseDoc) {
		this.parseDoc = parseDoc;
	}

	public boolean isChangeName() {
		return changeName;
	}

	public void setChangeName(boolean changeName) {
		this.changeName = changeName;
	}

	public List<InFillDocHolder> getInfillInfo() {
		return infillInfo;
	}

	public void setInfillInfo(List<InFillDocHolder> infillInfo) {
		this.infillInfo = infillInfo;
	}

	public List<InFillDocHolder> getInfillDoc() {
		return infillDoc;
	}

	public void setInfillDoc(List<InFillDocHolder> infillDoc) {
		this.infillDoc = infillDoc;
	}

	public List<InFillDocTableHolder> getInfillTable() {
		return infillTable;
	}

	public void setInfillTable(List<InFillDocTableHolder> infillTable) {
		this.infillTable = infillTable;
	}

	/**
	 * Flags start false and lists null; tmpPath here replaces the "TMP" initializer, because field
	 * initializers run before this body, so a null argument leaves tmpPath null.
	 */
	DocTypeXMLCfg(String coding,String infoattachcoding,String tmpPath,String typeDescr){
		this.coding = coding;
		this.infoattachcoding = infoattachcoding;
		this.tmpPath = tmpPath;
		parseDoc = false;
		changeName = false;
		infillInfo = null;
		infillDoc = null;
		infillTable = null;
		checks = null;
		docTypeDescription = typeDescr;
		typeReport5x = false;
	}
	
	/**
	 * Replaces infillDoc with one holder per "infillfield" element found anywhere below xnode, in
	 * document order, each with its name and class attributes and its own "parameter" descendants;
	 * DOM returns empty strings for absent attributes, and no matches give an empty list, not
	 * null.
	 */
	public void setInfillMapParameters( Element xnode ){
		this.infillDoc = new ArrayList<InFillDocHolder>( 1 );

		NodeList xlist = xnode.getElementsByTagName( "infillfield" );
		for( int i = 0; i < xlist.getLength(); i++ ){
			Element xf = (Element) xlist.item( i );

			infillDoc.add( new InFillDocHolder( xf.getAttribute( "name" ),
					xf.getAttribute( "class" ),
					xf.getElementsByTagName( "parameter" ) ));
		}
	}
	/**
	 * Same pattern for "infilltable" elements, also passing the table attribute into each
	 * InFillDocTableHolder.
	 */
	public void setInfillTableMapParameters( Element xnode ){
		infillTable = new ArrayList<InFillDocTableHolder>( 1 );
		NodeList xlist = xnode.getElementsByTagName("infilltable");
		for( int i = 0; i < xlist.getLength(); i++ ){
			Element xf = (Element)xlist.item( i );
			infillTable.add( new InFillDocTableHolder( xf.getAttribute("name"), 
					xf.getAttribute("table"), 
					xf.getAttribute("class"), 
					xf.getElementsByTagName("parameter")));
		}
	}
	/**
	 * Same pattern for "infillinfo" elements, filling infillInfo.
	 */
	public void setInfillInfoMapParameters( Element xnode ){
		this.infillInfo = new ArrayList<InFillDocHolder>( 1 );

		NodeList xlist = xnode.getElementsByTagName( "infillinfo" );
		for( int i = 0; i < xlist.getLength(); i++ ){
			Element xf = (Element)xlist.item( i );

			infillInfo.add( new InFillDocHolder( xf.getAttribute( "name" ), 
					xf.getAttribute( "class" ),
					xf.getElementsByTagName( "parameter" ) ));
		}
	}
	/**
	 * Builds checks from "check" elements; CheckHolder normalises the message attribute, so an
	 * empty or missing one becomes "YES".
	 */
	public void setCheckMapParameters( Element xnode ){
		this.checks = new ArrayList<CheckHolder>(1);

		NodeList xlist = xnode.getElementsByTagName( "check" );
		for( int i = 0; i < xlist.getLength(); i++ ){
			Element xf = (Element)xlist.item( i );
			checks.add( new CheckHolder( xf.getAttribute( "name" ),
					xf.getAttribute( "message" ), 
					xf.getAttribute( "class" ),
					xf.getElementsByTagName( "parameter" ) ));
		}
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public String getDocTypeDescription() {
		return docTypeDescription;
	}

	public void setDocTypeDescription(String docTypeDescription) {
		this.docTypeDescription = docTypeDescription;
	}

	public String getFileAttacheType() {
		return fileAttacheType;
	}

	public void setFileAttacheType(String fileAttacheType) {
		this.fileAttacheType = fileAttacheType;
	}

	public String getInfoAttacheType() {
		return infoAttacheType;
	}

	public void setInfoAttacheType(String infoAttacheType) {
		this.infoAttacheType = infoAttacheType;
	}
	public boolean isTypeReport5x() {
		return typeReport5x;
	}

	public void setTypeReport5x(boolean typeReport5x) {
		this.typeReport5x = typeReport5x;
	}

	public String getRealDocType() {
		return realDocType;
	}

	public void setRealDocType(String realDocType) {
		this.realDocType = realDocType;
	}

	String tmpPath = "TMP";
	/**
	 * These fields are package-private, so classes in this package can read and write them without
	 * the accessors.
	 */
	boolean parseDoc;
	boolean changeName;
	boolean typeReport5x;
	List<InFillDocHolder> infillInfo;
	List<InFillDocHolder> infillDoc;
	List<InFillDocTableHolder> infillTable;
	List<CheckHolder> checks;
}
