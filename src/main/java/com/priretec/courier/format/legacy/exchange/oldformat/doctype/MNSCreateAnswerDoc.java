/*
 * Handles an incoming legacy-format document according to its configured property row, producing
 * an optional reply document and optionally updating the earlier document this one answers. The
 * constructor reads the flags and states from currentDocProp and, when an answer type id is given,
 * loads that type's own property row. execute then creates the reply from the answer type, sets
 * its state, copies signatures and attachments into it, saves it addressed to the incoming
 * document's organisation and links it. When configured, it also finds the original document by
 * file name and extension, takes its signatures into the incoming document, may move its state on,
 * and links the two.
 */
package com.priretec.courier.format.legacy.exchange.oldformat.doctype;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.format.legacy.exchange.MNSDocumentPropertyOldFormat;
import com.priretec.courier.format.legacy.exchange.oldformat.OldFormatUtils;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.util.MNSUtils;
import com.priretec.mns.doc.MNSDocState;
import com.priretec.util.LittleEndian;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Each instance is built for one incoming document and file name, and execute is the only public
 * action.
 */
public class MNSCreateAnswerDoc {

    private Doc doc;
    private final String answerDocType;
    private final int answerDocState;
    private final boolean answerCopySign;
    private final boolean answerCopyAttach;
    private final String answerNotCopyExtentionForAttach;
    private final boolean originalDocCopySign;
    private final boolean answerCreateInfo;
    private final int originalDocState;

    private final String fileName;
    private final String ext;
    private final String answerExt;
    private final String[] infoFileProp;

    /**
     * Marks a state property that was null or empty, so execute skips the matching state change.
     */
    public static final int NOT_SET_STATE = -11111111;

    /**
     * Property row of the answer type, or an empty array when no answer type id is configured;
     * copyAttachData and the constructor treat length 0 as "no answer type".
     */
    private final Object[] answerDocProp;

    @SuppressWarnings("nls")
    public MNSCreateAnswerDoc(Doc _doc, Object[] currentDocProp, String _fileName)throws Exception {
        doc = _doc;

        String dState = (String) currentDocProp[MNSDocumentPropertyOldFormat.ANSWER_DOCSTATE];
        // A non-numeric state string makes Integer.parseInt throw, which aborts construction.
        answerDocState = dState != null && dState.length() != 0 ? Integer.parseInt(dState) : NOT_SET_STATE;
        // Only the exact string "1" turns on this flag and the other boolean flags read below.
        answerCopySign = currentDocProp[MNSDocumentPropertyOldFormat.ANSWER_COPY_SIGN].equals("1");
        answerCopyAttach = currentDocProp[MNSDocumentPropertyOldFormat.ANSWER_COPY_ATTACH].equals("1");
        answerNotCopyExtentionForAttach = (String) currentDocProp[MNSDocumentPropertyOldFormat.ANSWER_NOT_COPY_EXTENTION_FOR_ATTACH];
        originalDocCopySign = currentDocProp[MNSDocumentPropertyOldFormat.ORIGINAL_DOC_COPY_SIGN].equals("1");
        answerCreateInfo = currentDocProp[MNSDocumentPropertyOldFormat.ANSWER_CREATEINFO].equals("1");
        dState = (String) currentDocProp[MNSDocumentPropertyOldFormat.ORIGINAL_DOCSTATE];
        originalDocState = dState != null && dState.length() != 0 ? Integer.parseInt(dState) : NOT_SET_STATE;

        ext = (String) currentDocProp[MNSDocumentPropertyOldFormat.EXTENTION];

        fileName = _fileName;

        // Holds the answer type's receiver and tax-type values passed to createAnswerInfo; both
        // stay null when there is no answer type.
        infoFileProp = new String[2];

        String answDocTypeId = (String) currentDocProp[MNSDocumentPropertyOldFormat.ANSWER_DOCTYPE_ID];

        if (answDocTypeId != null && answDocTypeId.length() > 0) {
            answerDocProp = MNSDocumentPropertyOldFormat.getPropertyByID(answDocTypeId);

            // An id that names no configured row is a setup error, so construction fails instead
            // of continuing with no answer type.
            if (answerDocProp == null || answerDocProp.length == 0) {
                throw new Exception("Ошибка при создании ответного документа ! Ошибка конфигурирования системы. ID " + answDocTypeId + " не найден !!!");
            }

            answerDocType = (String) answerDocProp[MNSDocumentPropertyOldFormat.DOCTYPE];
            infoFileProp[0] = (String) answerDocProp[MNSDocumentPropertyOldFormat.MAIL_X_TAX_RECEIVER];
            infoFileProp[1] = (String) answerDocProp[MNSDocumentPropertyOldFormat.MAIL_X_TAX_TYPE];
        } else {
            answerDocProp = new Object[0];
            answerDocType = null;
        }

        if (answerDocProp.length == 0) {
          answerExt = null;
        }
        else {
          answerExt = (String) answerDocProp[MNSDocumentPropertyOldFormat.EXTENTION];
        }
    }

    @SuppressWarnings("nls")
    private Doc createNewDoc(DocType docType) throws Exception {
        Doc newDoc = null;
        if (docType != null) {
            newDoc = DocumentFactory.getInstance().createDocument(docType);
            if (FillGroupManager.getInstance().isFillGroupExist(docType, "New")) {
                FillGroup fillGroup = FillGroupManager.getInstance().getFillGroup(docType, "New");
                fillGroup.processDoc(newDoc.getContent());
            }
            newDoc.setOrg(newDoc.getOrgOwned());
            newDoc.setFolder(newDoc.getOrgOwned().getDefaultFolder());
        }
        return newDoc;
    }

    @SuppressWarnings("resource")
		private void copySigns(Doc source, Doc dest) throws SQLException, IOException {
        SignBlock sourceSignBlock = Session.getCoreManager().getSignManager().getSignBlock(source);
        if (sourceSignBlock != null) {
            byte[] sourceSignData = sourceSignBlock.getData();
            if (sourceSignData != null && sourceSignData.length > 0) {
            	SignBlock destSignBlock = dest.getContent().getSigns().getLegacySigns();
            	ByteArrayOutputStream baos = new ByteArrayOutputStream();
            	try {
	            	if (destSignBlock == null) {
	            		// A destination with no block gets one with the source's algorithm, format
	            		// and first line, and no data yet, so its count reads as 0.
	            		destSignBlock = new SignBlock(sourceSignBlock.getSignAlgorithm(), sourceSignBlock.getSignFormat(), sourceSignBlock.getFirstLine(), null);
	            		dest.getContent().getSigns().setLegacySigns(destSignBlock);
	            	}
	
	            	// Sign data starts with a little-endian count of signs, followed by the signs themselves
	            	byte[] destSignData = destSignBlock.getData();
	                int numberSourceSigns = LittleEndian.intFromBytes(sourceSignData, 0);
	                int numberResultSign = destSignData != null? LittleEndian.intFromBytes(destSignData, 0) : 0;
	                // Example: destination holds 2 signs and source 3, so the new header says 5,
	                // followed by the destination's sign bytes and then the source's.
	                numberResultSign += numberSourceSigns;
	                byte[] buf = new byte[4];
	                LittleEndian.intToBytes(buf, 0, numberResultSign);
					baos.write(buf);
					// Only bytes after the 4-byte count are kept, because the count is rewritten
					// in front of them.
					if (destSignData != null && destSignData.length > 4) {
						baos.write(destSignData, 4, destSignData.length - 4);
					}
					baos.write(sourceSignData, 4, sourceSignData.length - 4);
					destSignBlock.setData(baos.toByteArray());
            	}
            	finally {
            		baos.close();
            	}
            }
        }
    }

    @SuppressWarnings("nls")
    private void copyAttach(Doc source, Doc dest) throws Exception {

        DocAttachContent attaches = dest.getContent().getAttaches();
        for (DocAttach docAttach: source.getContent().getAttaches()) {
            if (!isCopyAttach(docAttach.getData().getTextParam(AttachParam.getParam(AttachParams.FileName)))) {
                continue;
            }
            DocAttach docAttachResult = copyAttachData(docAttach);
            attaches.addAttach(docAttachResult);
        }
    }

    @SuppressWarnings("nls")
    private DocAttach copyAttachData(DocAttach docAttach) throws EUnknownAttachType, IOException, SQLException {
        Map<AttachParam, Object> params = new HashMap<AttachParam, Object>(docAttach.getData().getParams());

        String attFileName;
        if (answerExt != null) {
          // The answer extension is appended, not substituted: "a.txt" with ".x" becomes
          // "a.txt.x".
          attFileName = docAttach.getData().getTextParam(AttachParam.getParam(AttachParams.FileName)) + answerExt;
        }
        else{
          attFileName = docAttach.getData().getTextParam(AttachParam.getParam(AttachParams.FileName));
        }

        params.put(AttachParam.getParam(AttachParams.FileName), attFileName);

        AttachType type;
        // With an answer type configured, its ATTACH_TYPE name picks the type; otherwise the
        // source's type is kept.
        if (answerDocProp.length > 0) {
            type = AttachBuilder.getInstance().findAttachType((String) answerDocProp[MNSDocumentPropertyOldFormat.ATTACH_TYPE]);
        } else {
            type =  docAttach.getAttachType();
        }

        AttachData newData = new AttachData(type);
        newData.getParams().putAll(params);

        DocAttach newDocAttach = new DocAttach(newData);
        // The new attachment reads its data from the source attachment's data file.
        newDocAttach.setDataFile(MNSUtils.getAttachDataFile(docAttach));
        newDocAttach.setRemoveSource(false);

        return newDocAttach;
    }

    @SuppressWarnings("nls")
    private boolean isCopyAttach(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return false;
        }
        StringTokenizer st = new StringTokenizer(answerNotCopyExtentionForAttach, "|");
        while (st.hasMoreTokens()) {
            String ex = st.nextToken();
            // Matching is by substring, so with token "SIG" the names "doc.sig" and "SIGNED.txt"
            // are both skipped.
            if (fileName.toUpperCase().indexOf(ex.toUpperCase()) != -1) {
                return false;
            }
        }
        return true;
    }

    private DocType getDocType() throws EUnknownDocType {
        return Session.getCoreManager().getDocTypeManager().getTypeForSystem(answerDocType);
    }

    /**
     * Saves the document; only a newly created one is then given a single destination, the passed
     * organisation, which must be an ExternalOrg.
     */
    private void docSave(Doc _doc, Org extOrg, boolean newDoc) throws Exception {
        DocumentFactory.getInstance().saveDocument(_doc);
        if(!newDoc) return;
        List<DocDestination> dest = new ArrayList<DocDestination>(1);
        dest.add(new DocDestination((ExternalOrg)extOrg));
        Session.getCoreManager().getDocDestinationManager().setDestinations(_doc, dest);
    }

    /**
     * Sets the state on the document and carries it to each linked document that can be sent and
     * belongs to the session's current organisation, registering each changed document in the
     * cache.
     */
    private void setStateDoc(Doc _doc, int state) throws Exception {
        DocState docState = MNSDocState.fromId(state);
        _doc.setState(docState);
        for(Link link : _doc.getContent().getLinkList()) {
            if (link == null) {
				continue;
			}
			Doc linkDoc = link.getLinkDoc();
			if (linkDoc == null || !linkDoc.getType().canBeSended() || !Session.getSession().getCurrentOrg().equals(linkDoc.getOrg())) {
				continue;
			}
            linkDoc.setState(docState, "");
            DocumentFactory.getInstance().registerDocumentInCache(linkDoc);
        }
        DocumentFactory.getInstance().registerDocumentInCache(_doc);
    }

    public void execute() throws Exception {
        Doc newDoc = null;
        // getDocType is only reached when an answer type name exists.
        if (answerDocType != null && answerDocType.length() > 0) {
            newDoc = createNewDoc(getDocType());
        }
        if (newDoc != null) {
            // State, signatures and attachments are set before saving so the save stores them; the
            // destination and the link need the saved document.
            if (answerDocState != NOT_SET_STATE) {
                setStateDoc(newDoc, answerDocState);
            }
            if (answerCopySign) {
                copySigns(doc, newDoc);
            }
            if (answerCopyAttach) {
                copyAttach(doc, newDoc);
            }
            docSave(newDoc, doc.getOrg(), true);
            MNSUtils.createLink(doc, newDoc);
            if (answerCreateInfo) {
                OldFormatUtils.createAnswerInfo(newDoc, fileName, infoFileProp);
            }
        }

        // The original is looked up only when something must be copied from it or changed on it.
        if (originalDocCopySign || originalDocState != NOT_SET_STATE) {
            Doc findDoc = OldFormatUtils.findExistDocFromExtendedDocAttributes(fileName, ext);
            if (findDoc == null) {
                // A reply whose original cannot be found is rejected, with the reconstructed
                // original file name in the message.
                throw new Exception("Ошибка при обработке принимаемого документа! Поступил документ на ранее не отправленный. Документ с именем файла "
                        + MNSDocumentPropertyOldFormat.getOriginalFileName(fileName, ext) + " не отправлялся");
            }
            if (originalDocCopySign) {
                // Here the direction is reversed: signatures of the found original are added to
                // the incoming document.
                copySigns(findDoc, doc);
            }
            if (originalDocState != NOT_SET_STATE && isUpdateState(findDoc.getState().getDBID(), originalDocState, findDoc.getType().getSystemName())) {
                    setStateDoc(findDoc, originalDocState);
            }
            MNSUtils.createLink(doc, findDoc);
        }
    }

    /**
     * True only when the new state differs and chooseState would move away from the current one;
     * if current is 3, new is 5 and chooseState returns 3, the state stays.
     */
    private boolean isUpdateState(int stateId, int newState, String systemName) {
        return stateId != newState && MNSUtils.chooseState(stateId, newState, systemName) != stateId;
    }

}
