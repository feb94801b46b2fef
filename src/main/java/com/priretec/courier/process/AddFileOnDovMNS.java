/*
 * Attaches an ON_DOV XML file to a document by creating a separate, linked ON_DOV document that
 * holds it. The list-level execute asks once for a single file and keeps it in the file field. The
 * per-document execute rejects documents that already have an ON_DOV link or have no destinations.
 * It then copies the file into TMP under a generated name and writes the copy's base name into the
 * loaded Dover as its fileId. createDoc then runs on the event thread: it reloads that copy,
 * builds the new document with the copy attached, fills its fields through infillDoc, links and
 * saves both documents, and copies the destinations.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.EDBException;
import com.priretec.util.uuid.UUIDFactory;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov.Dover;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov.SvJurLitso;

public class AddFileOnDovMNS extends AddFileMNS {

	/**
	 * Hides the parent's field of the same name; getAttachType returns this value when the ON_DOV
	 * type has no MNS properties.
	 */
	private static final String attachTypeDefault = new StringBuffer("MNS").append("доверенность").toString();

	/**
	 * Loaded in execute and again in createDoc; infillDoc reads whichever was loaded last, and a
	 * null here ends in infillDoc's own catch.
	 */
	public Dover dover;
	public String nboFileName;
	/**
	 * Set by the list-level execute and read by execute(Doc), so that one must run first; each
	 * execute(Doc) call makes its own copy of this file.
	 */
	public File file;

	public String getFileNameForDover() {
		// Builds ON_DOV_<KNO>_<KNO2>_<system ID>_<yyyyMMdd>_<UUID>.xml with a fresh upper-case
		// UUID, so each call gives a new name; a failed lookup leaves its part empty, e.g.
		// ON_DOV__ when the KNO is unknown.
		String filePattern =
			new StringBuffer("ON_DOV_"
				).append(getKNO()
				).append("_"
				).append(getKno2FromNBOFile(getNboFileName())
				).append("_"
				).append(getSystemID()
				).append("_"
				).append
					(new SimpleDateFormat("yyyyMMdd").format(new Date())
					).append("_"
				).append(UUIDFactory.getInstance().newRandomUUID().toString().toUpperCase()
				).append(".xml"
				).toString();
		Log.debug("filePattern: "+filePattern);
		return filePattern;
	}

	public String getParentDir() {
		// The copies are written to "<user.dir>/TMP".
		return new StringBuffer(System.getProperty("user.dir")).append("/TMP").toString();
	}

	public String getKNO () {

		String kodNO;
		try {
			kodNO = ExchangeUtil.getSystemNameNO();
		} catch (EDBException ex) {
			// A database error gives an empty code, so the file name is still built.
			kodNO = "";
		}
		return kodNO;
	}

	public String getSystemID() {
		String idSystem;
		try {
			// The ID is the INN joined with the first KPP of the current organisation; an
			// SQLException makes it empty.
			idSystem = MNSUtils.getInnBySystemName(Session.getSession().getCurrentOrg().getSystemName())+
			(MNSUtils.getKPPBySystemName(Session.getSession().getCurrentOrg().getSystemName())).get(0);
		} catch (SQLException ex) {
			idSystem = "";
		}
		return idSystem;
	}

	public String getNboFileName() {
		return nboFileName;
	}

	public void setNboFileName(String nboFileName) {
		this.nboFileName = nboFileName;
	}

	public String getDocType() {
		return "ON_DOV";
	}

	public String getAttachType() {
		return attachTypeDefault;
	}

	public String getErrorMessage() {
		return "Не назначены адресаты у документа с отчетностью\nНазначьте адресатов и повторите попытку.";
	}

	public String getFileMask() {
		return "^ON_DOV_.*?[.][Xx][Mm][Ll]$";
	}

	public String getFileType() {
		return "Доверенность";
	}

	public boolean isFilesMultiselection() {
		return false;
	}

	@Override
	public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {
		// A cancelled or empty selection returns an empty result list and nothing more is done.
		File[] fileList = getFileList();
		if (fileList == null) {
			return new ArrayList<ProcessResult>();
		}
		// Multiselection is off, so only the first file counts.
		file = fileList[0];
		Log.debug("Выбран файл с доверенностью: " + file.getAbsolutePath());
		return super.execute(pi, docList);
	}

	public boolean execute(Doc doc) throws Exception {

		// Only one ON_DOV link is allowed per document; this check runs before the destination
		// check, so its message is shown first.
		for (Link link : Session.getCoreManager().getLinkManager().getLinks(doc)) {
			if (link.getLinkDoc() != null) {
				if (link.getLinkDoc().getType().getSystemName().equals("ON_DOV")) {
					JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent()
							, "Для документа уже добавлена доверенность");
					return false;
				}
			}
		}

		// Keeps the name of the last attachment not starting with TR_ (any case). With none, the
		// field is empty.
		nboFileName = "";
		for (DocAttach da : doc.getContent().getAttachList()) {
			if (!da.getData().getParam(AttachParams.FileName).toString().toUpperCase().startsWith("TR_")) {
				nboFileName = da.getData().getParam(AttachParams.FileName).toString();
			}
		}

		List<DocDestination> destination = Session.getCoreManager().getDocDestinationManager().getDestinations(doc);
		if(destination.size()==0) {
			JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent(),getErrorMessage());
			return false;
		}

		MNSDocumentProperty docProp = MNSDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
		// Unlike the parent, a type without MNS properties keeps isOldFormat from the previous
		// call; this class's createDoc does not read it.
		if(docProp!=null)
			isOldFormat = ExchangeUtil.isOldFormat() && docProp.isOldFormat();

		Log.debug("isOldFormat:" + isOldFormat);

		//создаем копию выбранного файла для последующей корректировки атрибутов
		File doverFileName = new File(getParentDir(), getFileNameForDover());
		CFile.copyFile(file, doverFileName);
		Log.debug("doverFileName: " + doverFileName +
				", doverFileName.exists ():" + doverFileName.exists());

		//выполняем корректировку атрибутов доверенности, заполняем атрибут fileId Dover
		dover = (Dover) XMLPersistence.load(Dover.class, doverFileName.getAbsolutePath());
		// The generated name ends in lower-case .xml, so the fileId is the text before its first
		// .xml.
		dover.setFileId(doverFileName.getName().substring(0,doverFileName.getName().indexOf(".xml")));
		XMLPersistence.save(dover, doverFileName.getAbsolutePath(), "Windows-1251");

		// The copy, not the chosen file, is attached on the event thread; a failure is registered
		// as the document's error.
		SwingUtilities.invokeAndWait(new CreateDocRunnable(doverFileName, doc));
		// Returns true even if createDoc failed; the failure shows only as a registered error.
		return true;
	}

	public void createDoc(File file, Doc doc) throws Exception {
		{
			Log.debug("createDoc: start");

			try {
				// Reloaded from the file itself, so infillDoc reads this file's data, not the
				// last one loaded in execute.
				setDover((Dover) XMLPersistence.load(Dover.class, file.getAbsolutePath()));

				//Создание нового документа с вложением
				DocType docTypePril = Session.getCoreManager().getDocTypeManager().getType(getDocType());
				Doc newDoc = DocumentFactory.getInstance().createDocument(docTypePril);

				//Определение типа вложения
				MNSDocumentProperty mnsDocumentProperty
						= MNSDocumentProperty.getInstanceByJEDocType(docTypePril.getSystemName());

				String attachType;
				if(mnsDocumentProperty==null)
					attachType=getAttachType();
				else
					attachType=mnsDocumentProperty.getAttachType();

				newDoc.setName(newDoc.getType().getName());

				// The attachment carries the generated copy's name, not the name of the file the
				// user picked.
				addDocAttach(file,file.getName(),attachType,newDoc);

				// PacketID
				for(DocAttach da : newDoc.getContent().getAttachList()) {
					// Every new attachment takes PACKET_ID from the source document's first
					// attachment, so the source needs at least one attachment.
					da.getData().setTextParam("PACKET_ID", doc.getContent().getAttaches().getAttach(0).getData().getTextParam("PACKET_ID"));
				}

				infillDoc(newDoc);

				MNSUtils.createLink(doc, newDoc);

				DocumentFactory.getInstance().saveDocument(newDoc);

				DocumentFactory.getInstance().saveDocument(doc);

				// скопировать адресатов
				List<DocDestination> mainDocDestList = Session.getCoreManager().getDocDestinationManager().getDestinations(doc);
				List<DocDestination> newDocDestList = new ArrayList<DocDestination>(1);
				// Only the target organisation of each destination is copied, and only after both
				// documents are saved.
				for(DocDestination docDest : mainDocDestList) {
					DocDestination newDocDest = new DocDestination(docDest.getTargetOrg());
					newDocDestList.add(newDocDest);
				}

				Session.getCoreManager().getDocDestinationManager().setDestinations(newDoc, newDocDestList);
			} catch (Exception ex) {
				Log.error("Ошибка создания документа",ex);
				// Rethrown after logging; CreateDocRunnable catches it and logs it again.
				throw ex;
			}
		}
		// Reached only on success, since the catch rethrows.
		Log.debug("createDoc: end");
	}

	public void setDover(Dover dover) {
		this.dover = dover;
	}

	public Dover getDover() {
		return dover;
	}

	public void infillDoc(Doc newDoc) {

		try {
			// Any failure here, such as a missing section, is logged and swallowed; createDoc then
			// saves the new document with these fields unset, and a null NPJUL also leaves them
			// unset.
			SvJurLitso jl = dover.getDocument().getSvPredst().getNPJUL();
			if (jl != null) {
				newDoc.getField("NAME").setValue(jl.getNaimOrg());
				newDoc.getField("INN").setValue(jl.getInnjul());
				newDoc.getField("KPP").setValue(jl.getKpp());
			}
		} catch (Exception ex) {
			Log.error("Ошибка заполнения полей",ex);
		}
	}

	/**
	 * Возвращает KNO2 из имени файла пакета с отчетностью
	 * @param file
	 */
	public String getKno2FromNBOFile(String file) {
		String pattern = "^UT_[A-Za-z0-9]*_\\d{4}_(\\d{4})_.*[.][Xx][Mm][Ll]$";
		String result = "";

		// Example: UT_AB1_1234_5678_X.xml matches and gives 5678, the second four-digit group; a
		// name that does not match, including an empty nboFileName, gives an empty string.
		Pattern pat = Pattern.compile("^UT_[A-Za-z0-9]*_\\d{4}_(\\d{4})_.*[.][Xx][Mm][Ll]$");
		Matcher matcher = pat.matcher(file);
		if (matcher.matches()) {
			result =matcher.group(1);
		}

		return result;
	}
}
