/*
 * Reads an incoming zip container into one main document plus linked secondary documents, and
 * builds answer documents from existing ones. readDoc copies the source stream to a temp zip and
 * groups entries by how their names relate to the container's original file name. It then creates
 * a document for each non-signature entry from the shared property table, attaches signature
 * entries to the group's last document, and saves and links the secondary documents to the main
 * one. createAnswerDoc mirrors a document and each of its linked documents into answer documents,
 * using docSave and copyAttach.
 */
package com.priretec.courier.format.legacy.exchange.oldformat;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.legacy.exchange.MNSDocumentPropertyOldFormat;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.FileUtil;
import com.priretec.mns.doc.MNSDocState;
import com.priretec.util.CFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ru.priretec.core.Log;

public class MNSFileFormatPriretecReportMNSFreeFormatDoc_OldFormat extends MNSFileFormatPriretecReportDefault_OldFormat {
    
    /**
     * Map keys for the main-file group and the description group; attachment groups are keyed by a
     * suffix cut from each entry name instead.
     */
    private static final String ATTR_EXTENTION_TXT_FILE = ".TXT";
    private static final String ATTR_EXTENTION_DESC_FILE = ".DESC";
    
    @Override
    public Doc readDoc(DocumentSource source, Object[] obj) throws Exception {
        Org org = source.getFileCreator();
        ExchangeAgreement exchangeAgreement = org.getExchangeAgreement();
        String originalFileName = source.getOriginalFileName();
        // ZipFile needs a file on disk, so the stream is copied first; if copying or opening fails
        // the temp file is deleted here, otherwise the outer finally deletes it.
        File tempFile=CFile.createTempFile("zip", "");
        ZipFile zip;
        try {
            FileUtil.saveFile(tempFile, source.getStream());
            zip=new ZipFile(tempFile);
        } catch (Exception e) {
            tempFile.delete();
            throw e;
        }

        
        // linkDocs moves only the secondary documents into this subfolder; the main document is
        // returned without being filed here.
        Folder fldInput = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder("Документы (входящие)");        
        Doc doc = null;
        Doc mainDoc = null;
        List<Doc> docList = new ArrayList<Doc>(1);
        Map<String, List<ZipEntry>> zipEntryMap = new HashMap<String, List<ZipEntry>>(1);
        
        
        // Upper-cased so the containment tests below ignore case: for original "A.XML" these are
        // "A.XML.GNI.SGN", "A.XML.SGN", "A.XML.DESC" and "A.XML.ATT".
        String txtFileNameSign= new StringBuffer(originalFileName).append(".gni.sgn").toString().toUpperCase();
        String txtFileNameSign_old= new StringBuffer(originalFileName).append(".sgn").toString().toUpperCase();
        String descFileName=new StringBuffer(originalFileName).append(".desc").toString().toUpperCase();
        String attFileName=new StringBuffer(originalFileName).append(".att").toString().toUpperCase();
        
        try {
            
            // The check sits inside the try, so the zip is still closed and the temp file deleted
            // when it throws.
            if(obj==null || obj.length==0){
              throw new Exception("Принят документ неизветного типа !");
            }
            
            
            Enumeration enumeration= zip.entries();
            while(enumeration.hasMoreElements()){
                ZipEntry ze=(ZipEntry)enumeration.nextElement();
                String name=ze.getName();

                // The main file and its signatures share one group; branches are tested in order,
                // so an entry matching several patterns goes only to the first.
                if( name.equalsIgnoreCase(originalFileName) || name.toUpperCase().indexOf(txtFileNameSign) != -1 || name.toUpperCase().indexOf(txtFileNameSign_old) != -1 ){
                    List<ZipEntry> list = zipEntryMap.get(ATTR_EXTENTION_TXT_FILE);
                    if(list==null)
                        list=new ArrayList<ZipEntry>(1);
                    list.add(ze);
                    zipEntryMap.put(ATTR_EXTENTION_TXT_FILE, list);
                }else  if( name.toUpperCase().indexOf(descFileName)!=-1 ){
                    List<ZipEntry> list = zipEntryMap.get(ATTR_EXTENTION_DESC_FILE);
                    if(list==null)
                        list=new ArrayList<ZipEntry>(1);
                    list.add(ze);
                    zipEntryMap.put(ATTR_EXTENTION_DESC_FILE, list);
                }else if( name.toUpperCase().indexOf(attFileName)!=-1  ){                   
                    String ext;
                    // Cuts the key after ".ATT": for original "A.XML", attTmpLength is 9 and the
                    // scan starts at index 6. So "A.XML.ATT1.XML" and "A.XML.ATT1.XML.SGN" both
                    // get "ATT1", and "A.XML.ATT1", with no later dot, takes the rest. The offsets
                    // assume the entry name starts with the original file name.
                    int attTmpLength=attFileName.length();
                    if(name.indexOf(".",(attTmpLength-3))>-1){
                      ext=name.toUpperCase().substring(attTmpLength-3,name.indexOf(".",(attTmpLength-3)));
                    }else{
                      ext=name.toUpperCase().substring(attTmpLength-3);
                    }
                    List<ZipEntry> list = zipEntryMap.get(ext);
                    if(list==null)
                        list=new ArrayList<ZipEntry>(1);
                    list.add(ze);
                    zipEntryMap.put(ext, list);
                }
                
            }
            
            // HashMap order is not fixed, so the main-document rules below pick the same winner
            // either way: the original file's document displaces an earlier description document,
            // and a description document only fills an empty slot.
            for(List<ZipEntry> listZipEntry: zipEntryMap.values()){
                List<ZipEntry> listSigns = new ArrayList<ZipEntry>(1);
                doc = null;
                for(ZipEntry ze : listZipEntry){
                    String name=ze.getName();

                    // A stream is opened for signature entries too, and the finally closes it even
                    // when the loop continues.
                    InputStream is=zip.getInputStream(ze);
                    try{
                        // Any entry with ".sgn" anywhere in its name is held back and read only
                        // after the group's document exists.
                        boolean isFileSign = name.toLowerCase().indexOf(".sgn")!=-1;
                        
                        if(isFileSign){
                            listSigns.add(ze);
                            continue;
                        }else{
                            Object[] docProp = MNSDocumentPropertyOldFormat.getPropertyByFileNamePattern(name, MNSDocumentPropertyOldFormat.INPUT);
                            if(docProp==null || docProp.length==0){
                                Log.error("Принятый контейнер " + originalFileName + " содержит неизвестный файл "+name);
                                continue;
                            }
                            
                            String docType = (String)docProp[MNSDocumentPropertyOldFormat.DOCTYPE];
                            String docAttachType = (String)docProp[MNSDocumentPropertyOldFormat.ATTACH_TYPE];
                            
                            if ((docAttachType==null)||(docAttachType.length()==0)){
                              docAttachType="MNS";
                            }
                            
                            // Создается документ
                            doc = CommonUtils.createDoc(docType, org, true);
                            doc.setName((doc.getType()).getName());
                            setFields(doc, name);
                            
                            // Вставляется файл
                            createAttach(doc, is, name, docAttachType);
                        }
                    }finally{
                        is.close();
                    }
                    
                    // The document from the original file always becomes main, and any previously
                    // chosen main document is moved to docList so it is still saved and linked.
                    if( name.equalsIgnoreCase(originalFileName) ){
                        if (mainDoc != null) {
                            docList.add(mainDoc);
                        }
                        mainDoc = doc;
                    }
                    
                    // A description document becomes main only while no main document is set.
                    if( name.toUpperCase().indexOf(descFileName) != -1 && mainDoc == null ){
                        mainDoc = doc;
                    }
                }
                
                // Signatures go to doc, the last document created in this group; a group with only
                // signatures or unknown files yields no document, and its signatures are dropped.
                if (!listSigns.isEmpty() && doc != null) {
                    // Uses the agreement's algorithm only when CommonCryptoUtil.getOldSignAlg()
                    // returns null; the sign format always comes from the agreement.
                    SignBlock legacySigns = new SignBlock((CommonCryptoUtil.getOldSignAlg() == null) ? exchangeAgreement.getSignAlgorithm() : CommonCryptoUtil.getOldSignAlg(),exchangeAgreement.getSignFormat());
                    Iterator<ZipEntry> it_signs = listSigns.iterator();
                    while(it_signs.hasNext()) {
                        ZipEntry ze = it_signs.next();
                        InputStream is = zip.getInputStream(ze);
                        try{
                          createSignBlockData(legacySigns, is);
                        }finally{
                          is.close();
                        }
                    }
                    doc.getContent().getSigns().setLegacySigns(legacySigns);
                }
                
                // Only the group's last document is queued here, and not when it is the main
                // document.
                if (doc != null && !doc.equals(mainDoc)) {
                    docList.add(doc);
                }
            
            }
            
            
            
        }finally{
            zip.close();
            tempFile.delete();
        }
        
        linkDocs(mainDoc, docList, fldInput);
        
        return mainDoc;
    }

    /**
     * In list order, files, saves and links each secondary document to mainDoc; the state
     * -10000000 leaves the state unchanged, and any other value is applied after the save through
     * MNSDocState.fromId.
     */
    private void linkDocs(Doc mainDoc, List<Doc> docList, Folder fld, int state) throws Exception {
        Iterator<Doc> itDocs = docList.iterator();
        while(itDocs.hasNext()) {
            Doc doc = itDocs.next();
            doc.setFolder(fld);
            DocumentFactory.getInstance().saveDocument(doc);
            if (state != -10000000)
                doc.setState(MNSDocState.fromId(state));
            // Линкуем с основным документом
            CommonUtils.createLink(mainDoc, doc);
        }
    }
    
    /**
     * Overload used by readDoc, which always passes state id 12.
     */
    private void linkDocs(Doc mainDoc, List<Doc> docList, Folder fld) throws Exception {
        linkDocs(mainDoc, docList, fld, 12);
    }


    @Override
    public void writeDoc(OutputStream os, Doc doc, Org correspondent) throws Exception {
    }

    /**
     * Creates the answer main document from the property row named by prop's ANSWER_DOCTYPE_ID,
     * then one answer document per link of doc, typed by the linked document's INPUT property row.
     * Each linked answer is saved with default destinations and linked under the answer main
     * document. That main document is saved last, with doc's org as its destination, and linked
     * from doc.
     */
    @Override
    public void createAnswerDoc(Doc doc, Object[] prop, String originalFileName)throws Exception {

        Object[] answerMainProp = MNSDocumentPropertyOldFormat.getPropertyByID((String)prop[MNSDocumentPropertyOldFormat.ANSWER_DOCTYPE_ID]);
        Doc answerMainDoc = CommonUtils.createDoc((String)answerMainProp[MNSDocumentPropertyOldFormat.DOCTYPE], Session.getSession().getCurrentOrg(), true);
        answerMainDoc.setName((answerMainDoc.getType()).getName());
        copyAttach(doc, answerMainDoc, (String)answerMainProp[MNSDocumentPropertyOldFormat.ATTACH_TYPE]);
        LinkContent linkContent = doc.getContent().getLinks();
        for(Link docLink : linkContent) {
            Doc linkDoc = docLink.getLinkDoc();
            Object[] linkProp = MNSDocumentPropertyOldFormat.getPropertyByDoc(linkDoc, MNSDocumentPropertyOldFormat.INPUT);
            Object[] answerProp = MNSDocumentPropertyOldFormat.getPropertyByID((String)linkProp[MNSDocumentPropertyOldFormat.ANSWER_DOCTYPE_ID]);
            Doc answerDoc = CommonUtils.createDoc((String)answerProp[MNSDocumentPropertyOldFormat.DOCTYPE], Session.getSession().getCurrentOrg(), true);
            answerDoc.setName((answerDoc.getType()).getName());
            copyAttach(linkDoc, answerDoc, (String)answerProp[MNSDocumentPropertyOldFormat.ATTACH_TYPE]);
            docSave(answerDoc, null);
            CommonUtils.createLink(answerMainDoc, answerDoc);
        }
        docSave(answerMainDoc, doc.getOrg());
        CommonUtils.createLink(doc,answerMainDoc);
    }

 /**
  * Destinations are set only when the saved document has none: a null toOrg gets the default ones,
  * otherwise toOrg becomes the only destination and must be an ExternalOrg or the cast fails.
  */
 private void docSave(Doc doc, Org toOrg)throws Exception {
     DocumentFactory.getInstance().saveDocument(doc);
     if(Session.getCoreManager().getDocDestinationManager().getDestinations(doc).isEmpty()){
         if(toOrg==null){
             Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(doc);
         }else{
             List<DocDestination> dest = new ArrayList(1);
             dest.add( new DocDestination((ExternalOrg)toOrg) );
             Session.getCoreManager().getDocDestinationManager().setDestinations(doc, dest);
         }
     }
 }

 /**
  * Copies each attachment of source into dest under the given attach type, skipping any whose file
  * name contains ".CER" in any case, such as "key.cer".
  */
 private void copyAttach(Doc source, Doc dest, String atachType)throws EUnknownAttachType, IOException, SQLException {
     DocAttach docAttachResult;
     DocAttachContent attaches = dest.getContent().getAttaches();
        for(DocAttach docAttach : source.getContent().getAttaches() ){
          if( (docAttach.getData().getTextParam(AttachParams.FileName)).toUpperCase().indexOf(".CER")!=-1 ){
            continue;
          }
            docAttachResult = copyAttachData(docAttach, atachType);
            attaches.addAttach(docAttachResult);
        }
 }

   /**
    * The copy keeps all source params, gets a new AttachData of the named type and points at the
    * same data file as the source; source removal is turned off because that file stays shared
    * with the original attachment.
    */
   private DocAttach copyAttachData(DocAttach docAttach, String atachType)throws EUnknownAttachType, IOException, SQLException{
       Map<AttachParam, Object> params = new HashMap<AttachParam, Object>(docAttach.getData().getParams());
       String attFileName = docAttach.getData().getTextParam(AttachParams.FileName);

       params.put(AttachParam.getParam(AttachParams.FileName), attFileName);

       AttachType type=AttachBuilder.getInstance().findAttachType(atachType);
       AttachData newData = new AttachData(type);
       newData.getParams().putAll(params);

       DocAttach newDocAttach = new DocAttach(newData);
       newDocAttach.setDataFile(CommonUtils.getAttachDataFile(docAttach));
       newDocAttach.setRemoveSource(false);

       return newDocAttach;
   }

    @Override
    public void exportInputDoc(Doc doc, File exportDir) {
       // нет необходимости
    }

}
