/*
 * Helpers for the legacy exchange format. They build outgoing file names from the organisation's
 * INN and KPP, the first destination, a two-digit year and a stored counter. They create
 * description and info files and attach them to documents. They keep file-name lookups in the
 * MNSFileReceive and ExtendedDocAttributes tables on the system DBMS. They also turn a returned
 * mail message into an error document that is linked to the source document it names. Every
 * database method holds the connection lock between lockConnection and releaseConnection, and the
 * release sits in a finally block.
 */
package com.priretec.courier.format.legacy.exchange.oldformat;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.exchange.MNSDocumentPropertyOldFormat;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSAttachesExtractor;
import com.priretec.courier.util.MNSUtils;
import com.priretec.mns.doc.MNSDocState;
import com.priretec.util.DBMS;
import com.priretec.util.MoveDocUtils;
import com.priretec.util.StringTools;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Message;

import ru.priretec.courier.deploy.util.AttachCount;

public class OldFormatUtils {
	
	/**
	 * {2} appears twice, so the destination system name is written twice in a row; the whole
	 * pattern is appended to a caller prefix before MessageFormat parses it, so braces or single
	 * quotes in the prefix are read as format syntax.
	 */
	public static final String ATTR_FREEFORMATDOC_FILENAME_PATTERN = "{0}_{1}_{2}{2}_{3}_{4}.doc";
	/**
	 * Passed to CreateFileInfo.getInfoFile as the information type of generated info files.
	 */
	public static final String ATTR_TYPE_INFO_FOR_OLD_FORMAT = "СООБЩЕНИЕНП";
	/**
	 * System name of the document type that createDescDoc instantiates.
	 */
	public static final String ATTR_DOCTYPE_DESC = "DESCRIPTION_DOC";
	/**
	 * Attachment type used for the .desc file that createDescDoc attaches.
	 */
	public static final String DESC_ATTACH_TYPE = "MNSОписание сообщения";
	
	/**
	 * Определение уникального имени для документа
	 * @param countDoc - количество документов со случая создания базы до настоящего момента
	 * @param doc - документ
	 * @return - имя для нового документа
	 * @throws SQLException 
	 */
	public static String getFileNameForFreeFormatDoc(String prefix, int countDoc, Doc doc) throws SQLException{
		// Only the first KPP of the list is used, so the list must not be empty.
		String inn = MNSUtils.getInnBySystemName(doc.getOrg().getSystemName());
        String kpp = MNSUtils.getKPPBySystemName(doc.getOrg().getSystemName()).get(0);
        // The counter is left-padded with zeros to eight characters, for example 42 gives
        // "00000042".
        String count = StringTools.padLeft( Integer.toString(countDoc), 8, '0');
        String kno;
        List<DocDestination> destinationList = Session.getCoreManager().getDocDestinationManager().getDestinations(doc);
        // The first destination's target organisation decides the recipient part, and the default
        // system name from ExchangeUtil is used when the document has no destinations.
        if (destinationList.size() > 0){
        	kno = destinationList.get(0).getTargetOrg().getSystemName();
        }
        else {
        	kno = ExchangeUtil.getSystemNameNO();
        }
        // With INN 7700, KPP 770001, recipient 7701, year digits YY and count 42, the result is
        // prefix + "7700_770001_77017701_YY_00000042.doc".
        return MessageFormat.format(prefix+ATTR_FREEFORMATDOC_FILENAME_PATTERN,	inn, kpp, kno, new SimpleDateFormat ("yy").format(new java.util.Date ()), count);
	}
	
	/**
	 * Определение уникального имени для документа, количество 
	 * документов опред. по типу исходящих свободно фор. док.
	 * @param doc - документ
	 * @return - имя для нового документа
	 * @throws Exception 
	 */
	public static String getFileNameForFreeFormatDoc(String prefix, Doc doc) throws Exception{
		return getFileNameForFreeFormatDoc(prefix, doc, true);
	}
	
	/**
	 * When upIndex is false the stored count is only read, so a later call gets the same number;
	 * the two-argument overload always passes true.
	 */
	public static String getFileNameForFreeFormatDoc(String prefix, Doc doc, boolean upIndex) throws Exception{
		AttachCount att_count;
		// The counter is keyed by document type system name, owning organisation system name and
		// the current two-digit year.
		att_count = new AttachCount(doc.getType().getSystemName(), doc.getOrgOwned().getSystemName(), new SimpleDateFormat ("yy").format(new java.util.Date ()));
		try{
			// The count is read as text and must parse as an int, or NumberFormatException is
			// thrown.
			return getFileNameForFreeFormatDoc(prefix, Integer.parseInt(att_count.getCount()), doc);
		} finally{
			// Runs in finally, so with upIndex set the counter is still advanced when building the
			// name throws.
			if (upIndex) {
				att_count.setCount();
			}
		}
	}

	
	/**
	 * Добавление вложения с информацией о вложенных файлах
	 */
	public static void addInfoAttach(DocContent docContent, String attachFileName, String idPacket) throws Exception{
		File infoFile = createInfoFile(attachFileName, docContent.getOwnedDoc());

		// The attachment type is looked up from the generated info file's name in the OUTPUT
		// direction.
		String attachTypeInfo = MNSDocumentPropertyOldFormat.getAttachTypeByFileName(infoFile.getName(), MNSDocumentPropertyOldFormat.OUTPUT);
		DocAttach docAttachInfo = MNSUtils.getDocAttach(attachTypeInfo, true);
        // The temporary info file is marked as a removable source once it is stored.
        docAttachInfo.setRemoveSource(true);
        docAttachInfo.setDataFile(infoFile);
        docAttachInfo.getData().setTextParam(AttachParams.FileName, infoFile.getName());
        // PACKET_ID ties the info attachment to the batch identifier given by the caller.
        docAttachInfo.getData().setTextParam("PACKET_ID", idPacket);
		
        docContent.getAttaches().addAttach(docAttachInfo);
    }
	
	
	/**
	 * Создание файла с информацией по вложениемю
	 * @param name- имя вложения
	 * @param doc - документ для которого создается файл информации  
	 * @return файл информации
	 * @throws Exception 
	 */
	public static File createInfoFile(String name, Doc doc) throws Exception{
		String inn = MNSUtils.getInnBySystemName(doc.getOrg().getSystemName());

		// A null or whitespace-only INN stops the method before any file is written.
		if (inn == null || inn.trim().length()==0 )
			throw new Exception("Ошибка получения ИНН налогоплательщика");

		// The recipient passed to the info file is always the default system name, not the
		// document's destinations.
		String kno = ExchangeUtil.getSystemNameNO();
		File infoFile = CreateFileInfo.getInfoFile (name, inn, kno, ATTR_TYPE_INFO_FOR_OLD_FORMAT, ExchangeUtil.getNameProgram());
		return infoFile;
	}
	
	/**
	 * Создание документа с вложением - содержит оригинальное имя файла
	 * @param realFileName - имя исходного файла
	 * @return - документ с вложениями
	 * @throws Exception 
	 */
	public static Doc createDescDoc(String realFileName, String attachFileName) throws Exception{
		Doc docDesc=null;
		try {
			DocType dt = Session.getCoreManager().getDocTypeManager().getType(ATTR_DOCTYPE_DESC);
			LocalOrg org = Session.getSession().getCurrentOrg();
			docDesc = new Doc(dt);
			docDesc.setOrg(org);
			// The "New" fill group is applied only when it exists for this type, so a type without
			// it is saved with bare content.
			if (FillGroupManager.getInstance().isFillGroupExist(dt, "New")) {
				FillGroupManager.getInstance().getFillGroup(dt, "New").processDoc(docDesc.getContent());
			}
			// The document is saved first so that default destinations are set on a stored
			// document.
			DocumentFactory.getInstance().saveDocument(docDesc);
			Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(docDesc);
		}
		 catch (Exception e) {
			 throw new Exception("Ошибка формирования документа:", e);
		 }
		
		try {
			// The file is placed in TMP under the working directory and named after attachFileName
			// with ".desc" appended; its only content is the original file name in Windows-1251.
			File desc = new File(System.getProperty("user.dir") + File.separator + "TMP", attachFileName
					  + ".desc");
			CreateFileInfo.writeFile(desc, realFileName, "Windows-1251");
			
			DocAttach docAttachInfo = MNSUtils.getDocAttach(DESC_ATTACH_TYPE, true);
		    docAttachInfo.setRemoveSource(true);
		    docAttachInfo.setDataFile(desc);
		    docAttachInfo.getData().setTextParam(AttachParams.FileName, desc.getName());
		    
		    // The attachment is added after the save above, and this method does not save again.
		    docDesc.getContent().getAttaches().addAttach(docAttachInfo); 
		    return docDesc;
		} catch (Exception ex) {
			throw new Exception("Ошибка формирования вложений:", ex);
		}
		
	}

	/**
	 * Создание инфо к документу ответу
	 * @throws Exception 
	 */
	public static void createAnswerInfo(Doc doc, String fileName, String[] infoFileProp) throws Exception{

		// The info file is named after the original file name derived from fileName, with ".info"
		// appended.
		String origFileName = MNSDocumentPropertyOldFormat.getOriginalFileNameFirst(fileName);
		String inn = MNSUtils.getInnBySystemName(doc.getOrgOwned().getSystemName());
		List<DocDestination> destinationList = Session.getCoreManager().getDocDestinationManager().getDestinations(doc);
		// At least one destination is required, because its target organisation supplies the
		// recipient id.
		if(destinationList.isEmpty()){
			throw new Exception("Не установлены адресаты по умолчанию");
		}
		String kno = destinationList.get(0).getTargetOrg().getSystemName();
		// The pattern in infoFileProp[0] gets an empty string as {0} and the recipient system name
		// as {1}; "{0}{1}" yields the recipient itself, and an empty pattern gives "", which falls
		// back to the recipient on the next lines.
		String idPol = MessageFormat.format(infoFileProp[0], "", kno);
		if (idPol == null || idPol.length()==0){
			idPol = destinationList.get(0).getTargetOrg().getSystemName();
		}
		// infoFileProp must hold at least two entries; the second is written as the information
		// type.
		String typeInfo = infoFileProp[1];
		
		String infoFileName = origFileName + ".info";
		File dataFile = new File("TMP/", infoFileName);
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(dataFile), "Windows-1251"));

		try {
			// Each key line ends with "\n" except the last one, written in Windows-1251.
			writer.write("ИдОтпр:"+inn+"\n");
			writer.write("ИдПол:"+idPol+"\n");
			writer.write("ТипИнф:"+typeInfo+"\n");
			writer.write("ВерсПрог:"+ExchangeUtil.getNameProgram());
		} finally {
			writer.close();
		}
		
		DocAttach docAttach = MNSUtils.getDocAttach("MNSNotSignописание");
		docAttach.getData().setTextParam(AttachParams.FileName, infoFileName);
		docAttach.setDataFile(dataFile);
		docAttach.setRemoveSource(true);
		// The info file is attached as an unsigned description and removed from TMP once it is
		// stored.
		doc.getContent().getAttaches().addAttach(docAttach);
		
		// The whole document is saved, including the new attachment.
		DocumentFactory.getInstance().saveDocument(doc);
	}

	/**
     * Получение идентификационного типа документа по имени файла 
     */
	public static String getXTaxTypeFromDocByFileName(String fileName, Org to) throws Exception{
		
    	// The send batch is found by file name between the current organisation and the given one,
    	// and only the first document id in it is used.
    	SendBatch sb = Session.getCoreManager().getSendBatchManager().getSendBatchByFile(Session.getSession().getCurrentOrg(), to, fileName);
    	List<Integer> docIdList = Session.getCoreManager().getSendBatchManager().getDocsID(sb);
    	// An empty string signals that no batch document, no loaded document or no .info
    	// attachment was found.
    	if (docIdList == null || docIdList.isEmpty()){
    		return "";
    	}
    	Doc doc = MNSUtils.getDoc(docIdList.get(0).intValue());
    	if (doc == null)
    		return "";
    	File docAttachFile = null;
    	
    	for (DocAttach docAttach : doc.getContent().getAttachList()){
    		// Only the first attachment whose file name ends in .info, ignoring case, is read.
    		if (docAttach.getData().getTextParam(AttachParams.FileName).toLowerCase().endsWith(".info")){
    			docAttachFile = MNSUtils.getAttachDataFile(docAttach);
    			break;
    		}
    	}
    	if (docAttachFile == null){
    		return "";
    	}
    	String xTaxType;
    	BufferedReader reader =
       		new BufferedReader(
       			new InputStreamReader(
       				new FileInputStream(docAttachFile), "Windows-1251"));
    	try {
    		// Lines are read in Windows-1251 until one starts with the type key, and everything
    		// after its first colon is returned, so "ТипИнф:X" gives "X"; if no line matches,
    		// readLine ends the loop with null and null is returned.
    		while ((xTaxType = reader.readLine()) != null){
    			if (xTaxType.startsWith("ТипИнф")){
    				xTaxType = xTaxType.substring(xTaxType.indexOf(':')+1);
    				break;
    			}
    		}
    	} finally {
    		reader.close();
    	}
       	return xTaxType;
	}
	
	/**
	 * Returns the Message_ID of the first matching row, or null when the file name was never
	 * recorded.
	 */
	public static String getReceiveMessageIDByFileName(String fileName) throws SQLException{
		String retValue = null;
		DBMS db = DBMS.getSystemDBMS();
		String query = "SELECT Message_ID FROM MNSFileReceive WHERE FileName=?";
		db.lockConnection();
	    try {
			PreparedStatement stmt = db.prepareStatement(query);
	        try {
	        	stmt.setString(1, fileName);
				ResultSet rs = stmt.executeQuery();
	            try{
	            	while (rs.next()) {
	            		retValue = rs.getString(1);
	            		break;
	            	}
	            }
	            finally {   rs.close(); }
	        }
	        finally { stmt.close(); }
	    }
	    finally {   db.releaseConnection();  }
	    return retValue;
	}
	
	/**
	 * Records which received message carried a file so getReceiveMessageIDByFileName can find it
	 * later.
	 */
	public static void insertFileNameReceive(String fileName, String messageID){
		String Query = "INSERT INTO MNSFileReceive (FileName, Message_ID) VALUES (?, ?)";
		DBMS db = DBMS.getSystemDBMS();
		try {
			db.lockConnection();
			try {
				PreparedStatement stmt = db.prepareStatement(Query);
				try {
					stmt.setString(1, fileName);
					stmt.setString(2, messageID);
					stmt.executeUpdate();
				}
				finally { stmt.close(); }
			}
			finally {   db.releaseConnection();  }
		} catch (SQLException e) {
			// SQL errors are only printed, so the caller cannot tell whether the row was written.
			e.printStackTrace();
		}
	}

	/**
	 * Имя столбца таблицы ExtendedDocAttributes, совпадающее с заданным, или null
	 */
	private static String getExtendedDocAttributesColumn(DBMS db, String columnName) throws SQLException{
		// WHERE 1=0 returns no rows but still exposes the table's column metadata.
		PreparedStatement stmt = db.prepareStatement("SELECT * FROM ExtendedDocAttributes WHERE 1=0");
		try {
			ResultSet rs = stmt.executeQuery();
			try {
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					// The match ignores case and returns the column's own spelling, so only a name
					// the table reports is later concatenated into SQL.
					if (md.getColumnName(i).equalsIgnoreCase(columnName)) {
						return md.getColumnName(i);
					}
				}
				return null;
			}
			finally {   rs.close(); }
		}
		finally { stmt.close(); }
	}

	/**
	 * Создание документа сообщения об ошибке 
	 * или при неизвестной ошибке 
	 * @return false, если исходный документ не найден и документ не создан
	 */
	public static boolean createWarningDocByMessage(Org from, LocalOrg localOrg, Message mess, String bodyMessage) throws Exception{
		String SOED_REJ_PREFIX   = "Re:"; 
		String ATTACHE_SOED_REJ  = "MNSNotSignСообщение почтового сервера";
		String ATTACHE_SAOED_REJ = "MNSNotSignСообщение сервера автоматической обработки";
		String COMMENT_SOED_REJ  = "Сообщение почтового сервера";
		String COMMENT_SAOED_REJ = "Сообщение сервера автоматической обработки";
		boolean file4Processing = true;
		
		// The error document is created from the sending organisation and filed under the local
		// organisation's incoming folder.
		Doc doc = MNSUtils.createDoc("MNS_ERROR", from, true);

		Folder fld = localOrg.getRootFolder().getSubFolder("Документы (входящие)");
		doc.setFolder(fld);

		// The file name is taken from the Base64-decoded subject, while the "Re:" test below
		// checks the raw subject.
		String fileName = MNSUtils.decodeTextBase64(mess.getSubject());
		int index;
		if ((index = fileName.lastIndexOf(":")) >= 0){
			// Keeps the text after the last colon, without surrounding spaces. For example
			// "Re: x: a.xml" gives "a.xml". A subject without a
			// colon yields an empty name.
			fileName = fileName.substring(index+1).trim();
		} else {
			fileName = "";
		}
		// Delivery receipts and logs, named ending in rcpt or log, are attached but not matched to
		// a source document.
		if(fileName.endsWith("rcpt") || fileName.endsWith("log")){
			file4Processing = false;
		}

		// The sent date is stored as text in the JVM's default locale date-time format.
		String sendDateValue = DateFormat.getDateTimeInstance().format(mess.getSentDate());
		doc.getContent().getField("SendDateCorrespondent").setValue(sendDateValue); 

		// The raw message is always written to the same TMP/Message.eml path and attached from
		// there.
		File file = new File("TMP/Message.eml");
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		try {
			mess.writeTo(bos);
		} finally {
			bos.close();
		}

		// A subject starting with "Re:" selects the mail-server comment, attachment type and
		// MNSDocState.ERROR; any other subject selects the automatic-processing texts and state id
		// 6.
		if(mess.getSubject().startsWith(SOED_REJ_PREFIX)){
			return createErrMsgAttachment(doc, file, COMMENT_SOED_REJ, ATTACHE_SOED_REJ, fileName, MNSDocState.ERROR, bodyMessage, file4Processing);
		} else {
			return createErrMsgAttachment(doc, file, COMMENT_SAOED_REJ, ATTACHE_SAOED_REJ, fileName, 6, bodyMessage, file4Processing);
		}
	}

	private static boolean createErrMsgAttachment(Doc doc, File file, String commentAtt, String attType,
			String fileName, int docState, String bodyMessage, boolean toProcess)
		throws Exception 
	{
		// Stays "unknown" when the source document has no destinations.
		String mainDocFileName = "unknown";

		DocAttachContent attaches = doc.getContent().getAttaches();
		DocAttach docAttach = MNSUtils.getDocAttach(attType);
		docAttach.setDataFile(file);
		docAttach.getData().setTextParam(AttachParams.FileName, file.getName());
		docAttach.getData().setTextParam(AttachParams.Comment, commentAtt);
		docAttach.setRemoveSource(true);
		// The message file is attached before the source lookup, so it is on the document even
		// when false is returned.
		attaches.addAttach(docAttach);

		if(toProcess){
			// The source document is the one whose attachment carries the file name taken from the
			// subject.
			Doc srcDoc = MNSUtils.getDocById(getDocIDByFileName(fileName));
			if (srcDoc == null){
				return false;
			}
			MNSUtils.createLink(doc, srcDoc);
			DocumentFactory.getInstance().saveDocument(doc);
			
			// The chosen state and message body are set on the source and on every document from
			// getLinkDocList.
			srcDoc.setState(MNSDocState.fromId(docState), bodyMessage);
			for(Doc linkDoc : MoveDocUtils.getLinkDocList(srcDoc)){
				linkDoc.setState(MNSDocState.fromId(docState), bodyMessage);
			}
			if (!srcDoc.getDestinations().isEmpty()){
				mainDocFileName = ((DocDestination) srcDoc.getDestinations().get(0)).getBatchFileName();
			}
			// Attachments are extracted from the source and from each non-null linked document
			// under the first destination's batch file name.
			MNSAttachesExtractor.extractAttaches(srcDoc, false, mainDocFileName, null); 
			for (Link link : srcDoc.getContent().getLinks().getLinks()){
				if(link == null){
					continue;
				}
				Doc linkDoc = link.getLinkDoc();
				if(linkDoc == null){
					continue;
				}
				MNSAttachesExtractor.extractAttaches(linkDoc, false, mainDocFileName, null); 
			}
		}

		// The error document always ends in state 12, but it is saved only on the processing path;
		// otherwise it is just registered in the cache.
		doc.setState(MNSDocState.fromId(12), bodyMessage);
		DocumentFactory.getInstance().registerDocumentInCache(doc);
		return true;
	}

	public static int getDocIDByFileName(String fileName) throws SQLException{
		// Selects documents owning an attachment whose FileName parameter equals the given name,
		// leaving out attachments that carry the delivery-receipt value in any parameter.
		StringBuffer qry = new StringBuffer("SELECT DocAttach.Doc");
	    qry.append(" FROM DocAttach, AttachParams ");
	    qry.append("WHERE DocAttach.ID = AttachParams.Attach ");
	    qry.append("AND DocAttach.ID NOT IN ");
	    qry.append("(SELECT AttachParams.Attach FROM AttachParams ");
	    qry.append("WHERE AttachParams.ValueData = 'Квитанция о доставке  документа в ИМНС') ");
	    qry.append("AND AttachParams.Name='FileName' ");
	    qry.append("AND AttachParams.ValueData = ?");
	    
	    int idDoc = -1;
	    DBMS db = DBMS.getSystemDBMS();
	    db.lockConnection();
	    try {
			PreparedStatement stmt = db.prepareStatement(qry.toString());
	        try {
                stmt.setString(1, fileName);
				ResultSet rs = stmt.executeQuery();
	            try{
	            	// Every row overwrites idDoc, so the last row returned wins; without ORDER BY
	            	// that order is up to the database. -1 means no match.
	            	while (rs.next()) {
	            		idDoc = rs.getInt(1);
	            	}
	            }
	            finally {   rs.close(); }
	        }
	        finally { stmt.close(); }
	    }
	    finally {   db.releaseConnection();  }
		
		return idDoc;
	}

	public static void setExtendedDocAttributes(DocContent docContent, String attachFileName) throws Exception{
		for(int i = 0; i < docContent.getAttachList().size(); i++){
			DocAttach da = (DocAttach)docContent.getAttachList().get(i);
			String filename = da.getData().getTextParam(AttachParams.FileName);
			if(!filename.startsWith("TR")){
				break;
			}
		}
		
		// Only the FILENAME attribute is stored, keyed by the owning document's DBID.
		Map<String, Object> params = new HashMap<String, Object>(1);
		params.put("FILENAME", attachFileName);
		DocAttributesManager.getInstance().setParameters(docContent.getOwnedDoc().getDBID(), params);
	}
	
	public static Doc findExistDocFromExtendedDocAttributes(String fileName, String ext) throws Exception{
		// The stored name is the original name derived from fileName and ext, and the most recent
		// match is wanted.
		String fName = MNSDocumentPropertyOldFormat.getOriginalFileName(fileName, ext);
		int id = getDocIdFromExtendedDocAttributesByFileName(fName, true);	
		// The id can be -1 when nothing matches.
		return MNSUtils.getDocById(id);
	}
	
	/**
	 * With last set every row is read and the final docId kept; otherwise the first row is
	 * returned. -1 means no row matched.
	 */
	public static int getDocIdFromExtendedDocAttributesByFileName(String fileName, boolean last) throws SQLException{
		DBMS db = DBMS.getSystemDBMS();
		int docId = -1;
		String query = "SELECT DocID FROM ExtendedDocAttributes WHERE FileName=?";
		db.lockConnection();
	    try {
			PreparedStatement stmt = db.prepareStatement(query);
	        try {
	        	stmt.setString(1, fileName);
				ResultSet rs = stmt.executeQuery();
	            try{
	            	while (rs.next()) {
	            		docId = rs.getInt(1);
	            		if(!last){// если нужен последний документ, то по каждому проходим
	            			break;
	            		}
	            	}
	            }
	            finally {   rs.close(); }
	        }
	        finally { stmt.close(); }
	    }
	    finally {   db.releaseConnection();  }
	    return docId;
	}
	
	public static void updateExtendedDocAttributesFromDate(String originalFileName, String fieldNameForExtendedDocAttributes, Date date){
		// A null or empty field name is a no-op.
		if (fieldNameForExtendedDocAttributes == null || fieldNameForExtendedDocAttributes.length() == 0){
			return;
		}
		// The date is stored as text in the JVM's default locale date-time format.
		String formatDate = DateFormat.getDateTimeInstance().format(date);
		DBMS db = DBMS.getSystemDBMS();
		try {
			db.lockConnection();
			try {
				String column = getExtendedDocAttributesColumn(db, fieldNameForExtendedDocAttributes);
				// An unknown column makes the method return quietly; the finally block still
				// releases the lock.
				if (column == null){
					return;
				}
				// Updates every row with this file name, not just one document.
				String query = "UPDATE ExtendedDocAttributes SET " + column + "=? WHERE FileName=?";
				PreparedStatement stmt = db.prepareStatement(query);
				try {
					stmt.setString(1, formatDate);
					stmt.setString(2, originalFileName);
					stmt.executeUpdate();
				}
				finally { stmt.close(); }
			}
			finally {   db.releaseConnection();  }
		} catch (SQLException e) {
			// SQL errors are printed and not rethrown, so a failed update goes unreported to the
			// caller.
			e.printStackTrace();
		}
	}
}
