/*
 * Imports files that answer a tax-authority request to present documents, turning each file into a
 * stored document with an attachment, filled fields, destinations and links. Files enter through
 * importDoc, which asks the user to pick them, or through importAndAssign, which gets them from
 * the caller along with an optional main document. prepareTable checks each file and fills
 * fileProperty, a ResultImportTable dialog lets the user choose which files to import, and
 * realImport then passes each chosen file through importFile to createDoc. The shared instance
 * keeps mutable state between these calls: ip, fileProperty, isAttach and the errors buffer.
 * createDoc reads fileProperty by original file name, so prepareTable must have run on the same
 * files beforehand.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.event.DocContentChangeEvent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.process.AddFileOnDovMNS;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.FileUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.mns.doc.MNSPayer;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.NullProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.StringTools;
import com.priretec.util.xml.XMLPersistence;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Element;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov.Dover;
import ru.priretec.courier.deploy.util.AttachCount;
import ru.priretec.courier.deploy.util.CreateOnDov;
import ru.priretec.courier.deploy.util.HashUtils;
import ru.priretec.courier.deploy.util.IdDoc;
import ru.priretec.courier.deploy.util.IdFile;

/**
 * Клас для вготовки к импорту в БД файлов, содержащих формализованные ответы на
 * запрос о представлении документов.
 */
public class MNSPresentationImport extends MNSDocImport {

	/** Экземпляр класса. */
	private static MNSPresentationImport instance = null;
	/**
	 * Attachment type used when isAttach is true. Also returned by getAttachType, which is the
	 * fallback when MNSDocumentProperty has no entry for the document type.
	 */
	private static String ATTACH_TYPE = "MNSприложение";
	/**
	 * Element and attribute names that getReportFileProperty reads by StAX: the organisation INN
	 * and KPP come from НПЮЛ, and the person's surname, name and patronymic come from ФИО.
	 */
	private static String ELEM_NPJUL = "НПЮЛ";
	private static String ELEM_FIO = "ФИО";
	private static String ATTR_INNJUL = "ИННЮЛ";
	private static String ATTR_KPP = "КПП";
	private static String ATTR_Family = "Фамилия";
	private static String ATTR_Patronymic = "Отчество";
	private static String ATTR_Name = "Имя";

	/*
	 * Основной документ, к которому пристячиваем приложение будет, если не null
	 */
	private Doc mainDoc = null;

	/**
	 * Compared with the upper-cased file name in checkNeedToSetUPFlagForPresentation. UT_ marks a
	 * presentation file; the two longer prefixes mark files that need no further UP check.
	 */
	private String PRESENTATION_DOC_FILENAME_PREFIX = "UT_";

	private String PRESENTATION_DOC_FILENAME_IP_PREFIX = "UT_USNPT";

	private String PRESENTATION_DOC_FILENAME_FL_PREFIX = "UT_ZPUFL";

	/*
	 * Весь список ошибок
	 */
	private StringBuffer errors = new StringBuffer();

	/**
	 * Stores the main document on the instance. importAndAssign sets it, while the import methods
	 * also take the document as a parameter.
	 */
	public void setMainDoc(final Doc mainDoc) {
		this.mainDoc = mainDoc;
	}

	/**
	 * Получение единственного экземпляра класса.
	 */
	public static MNSPresentationImport getInstance() {
		// Created on the first call with a NullProgressIndicator, so ip is not null before
		// importDoc or importAndAssign runs. Later calls return the same object with its state
		// from earlier imports.
		if (instance == null) {
			instance = new MNSPresentationImport();
			instance.ip = new NullProgressIndicator();
		}
		return instance;
	}

	@Override
	public DocTypeXMLCfg getCfgByKey(final String fileName) {
		if (docTypeXMLCfgMap == null)
			return null;

		for (final String pattern : docTypeXMLCfgMap.keySet()) {
			if (Pattern.compile(pattern).matcher(fileName).matches()) {
				return docTypeXMLCfgMap.get(pattern);
			}
		}
		return null;
	}

	@Override
	public void init(final Element xnode) throws Exception {
		if (docTypeXMLCfgMap == null) {
			docTypeXMLCfgMap = new DocTypeXMLCfgMap();
		}
		prepareDocTypeXMLCfg(xnode);
	}

	@Override
	public int importDoc(final IProgressIndicator pi) throws Exception {
		fileProperty = new HashMap<String, ReportFileProperty>();
		show_messag = new ShowMessage(pi);
		// The licence check runs before anything else. The message reports the licence count minus
		// one as the user limit.
		if (!HashUtils.getInstance().checkHash(getUsersSize())) {

			show_messag
					.showYes("Превышено число пользователей, больше "
							+ Integer.toString(HashUtils.getInstance().getLicensCount() - 1));
			return 0;
		}
		// The caller's indicator replaces the NullProgressIndicator only after the licence check
		// has passed.
		this.ip = pi;
		getImportPath();
		final PresentationSelectionFiles presSelectFiles = new PresentationSelectionFiles(pi.getParentComponent());
		presSelectFiles.init(importPath, docTypeXMLCfgMap);
		// The selection dialog runs on the Swing event thread, and this call waits for it. A null
		// flist means the user cancelled; an empty array means nothing was chosen.
		SwingUtilities.invokeAndWait(presSelectFiles);
		final File[] flist = presSelectFiles.flist;
		if (flist == null)
			throw new EUserCancelled();
		// Initial progress scale. prepareTable and realImport reset the size later for their own
		// stages.
		pi.setSize(flist.length * 4);
		if (flist.length == 0) {
			return 0;
		}
		// The folder of the first chosen file becomes the import path for later runs.
		setImportPath(flist[0].getParent());
		preparefileImportMap(flist);
		try {
			Map<String, FileAttributeHolder> preparedFilesMap = prepareTable(flist);
			// поиск и удаление отсутствующих в FileAttributeHolder файлов
			for (final String key : preparedFilesMap.keySet()) {
				if (RealImportFilesCfg.getInstance().containsKey(key)) {
					continue;
				}
				RealImportFilesCfg.getInstance().remove(key);
			}
			if (preparedFilesMap.isEmpty()) {
				return 0;
			}
			// The owner window is cast to JFrame or to JDialog, so the progress component must sit
			// in one of these two window types.
			final Window parent = UITools.getComponentOwner(pi.getParentComponent());
			final ResultImportTable showtable;
			if (parent instanceof JFrame) {
				showtable = new ResultImportTable((JFrame) parent, RealImportFilesCfg.getInstance(), preparedFilesMap,
						pi, fileProperty);
			} else {
				showtable = new ResultImportTable((JDialog) parent, RealImportFilesCfg.getInstance(), preparedFilesMap,
						pi, fileProperty);
			}
			// *** Отображение диалога таблицы по центру экрана //
			final Properties state = Session.getSession().getStateHolder();

			// Restores the saved dialog size, then centres it. For example, an 800x600 dialog on a
			// 1920x1080 screen is placed at (560, 240).
			showtable.restoreState(state, "ResultImportTable");
			final Toolkit toolkit = Toolkit.getDefaultToolkit();
			final Dimension screenSize = toolkit.getScreenSize();
			final int dx = showtable.getWidth();
			final int dy = showtable.getHeight();
			showtable.setSize(dx, dy);
			final int x = (screenSize.width - dx) / 2;
			final int y = (screenSize.height - dy) / 2;
			showtable.setLocation(x, y);
			showtable.setVisible(true);
			showtable.saveState(state, "ResultImportTable");
			// The list of files to import is read as soon as setVisible returns, and the dialog's
			// state is saved first.
			final List<File> filesForImport = showtable.getImportedFilesList();
			if (filesForImport != null && filesForImport.size() > 0) {
				docCounter = realImport(filesForImport);
			} else {
				docCounter = 0;
			}
		} catch (final IOException ioe) {
			CommonUtils.logMessage("Ошибка запуска результирующего окна отображаения", ioe, true);
			docCounter = 0;
		}
		return docCounter;
	}

	private void defineFormalizedLists(final File[] files, final List<File> formalized, final List<File> unfomalized)
			throws IOException {
		for (final File file : files) {
			if (MNSUtils.isXMLFile(file)) {
				formalized.add(file);
			} else {
				unfomalized.add(file);
			}
		}
	}

	private File[] getArray(final ArrayList<File> l) {
		final File[] res = new File[l.size()];
		l.toArray(res);
		return res;
	}

	@Override
	public File createDeclFile(final File formFile, final MNSXMLParser mns_xmlparser,
			final MNSParser mns_txt_parser, final DocTypeXMLCfg xmlcfg) throws Exception {
		final Map<String, String> payersform = getFormMap(formFile, mns_xmlparser, mns_txt_parser);
		if (payersform == null) {
			JOptionPane.showMessageDialog(ip.getParentComponent(), "Ошибка разбора файла " + formFile.getName(),
					"Ошибка разбора файла", JOptionPane.INFORMATION_MESSAGE);
			Log.error("Ошибка разбора файла " + formFile.getName() + " Метод getFormMap(formFile) вернул null");
			throw new Exception("Ошибка разбора файла " + formFile.getName());
		}
		final String KNDForm = payersform.get("TDL_DECL_CODE") == null ? "" : payersform.get("TDL_DECL_CODE");
		String kno = payersform.get("kno") == null ? "" : payersform.get("kno");
		if (kno.equals("")) {
			if (MNSUtils.isXMLFile(formFile)) {
				kno = MNSUtils.getKNOFromFile(formFile.getName(), true);
				if (kno.equals("")) {
					CommonUtils.logMessage("Не возможно сформировать документ \"Декларация\"", null, true);
					throw new Exception("Не возможно сформировать документ \"Декларация\"");
				}
			} else {
				kno = MNSUtils.getKNOFromFile(formFile.getName(), false);
				if (kno.equals("")) {
					CommonUtils.logMessage("Не возможно сформировать документ \"Декларация\"", null, true);
					throw new Exception("Не возможно сформировать документ \"Декларация\"");
				}
			}
		}
		final MNSTRProtDoc decl = new MNSTRProtDoc(KNDForm, kno, "",
				fileAttachCreate(CFile.getTmpDirectory().getPath(), "TR_PROTDOC.xml"));

		final File resultFile = decl.createAttach();

		return resultFile;
	}

	/**
	 *
	 * @param files
	 * @param mainDoc
	 *            Nullable - если не пуст - добавляется к этому как к основному
	 * @return пустая строка - если все было ОК - иначе описание ошибок по файлам
	 *         вместе с деталями через \n
	 */
	public String importAndAssign(final Doc mainDoc, final File[] files) {
		setMainDoc(mainDoc);
		setAttach(true);
		final StringBuffer errors = new StringBuffer();
		clearErrors();

		fileProperty = new HashMap<String, ReportFileProperty>();
		try {
			// Reads files[0], so an empty array throws here. The general catch below then turns
			// that into the returned error text.
			setImportPath(files[0].getParent());

			preparefileImportMap(files);

			final ArrayList<File> formalized = new ArrayList<File>();
			final ArrayList<File> unformalized = new ArrayList<File>();
			defineFormalizedLists(files, formalized, unformalized);

			final Map<String, FileAttributeHolder> preparedFilesMap = prepareTable(getArray(formalized));
			// поиск и удаление отсутствующих в FileAttributeHolder файлов
			for (final String key : preparedFilesMap.keySet()) {
				if (RealImportFilesCfg.getInstance().containsKey(key)) {
					continue;
				}
				RealImportFilesCfg.getInstance().remove(key);
			}
			if (!preparedFilesMap.isEmpty()) {
				final Window parent = UITools.getComponentOwner(ip.getParentComponent());
				final ResultImportTable showtable;
				if (parent instanceof JFrame) {
					showtable = new ResultImportTable((JFrame) parent, RealImportFilesCfg.getInstance(),
							preparedFilesMap, ip, fileProperty);
				} else {
					showtable = new ResultImportTable((JDialog) parent, RealImportFilesCfg.getInstance(),
							preparedFilesMap, ip, fileProperty);
				}
				// *** Отображение диалога таблицы по центру экрана //
				final Properties state = Session.getSession().getStateHolder();

				showtable.restoreState(state, "ResultImportTable");
				final Toolkit toolkit = Toolkit.getDefaultToolkit();
				final Dimension screenSize = toolkit.getScreenSize();
				final int dx = showtable.getWidth();
				final int dy = showtable.getHeight();
				showtable.setSize(dx, dy);
				final int x = (screenSize.width - dx) / 2;
				final int y = (screenSize.height - dy) / 2;
				showtable.setLocation(x, y);
				showtable.setVisible(true);
				showtable.saveState(state, "ResultImportTable");
				final List<File> filesForImport = showtable.getImportedFilesList();
				if (filesForImport != null && filesForImport.size() > 0) {
					docCounter = realImport(filesForImport, mainDoc);
				} else {
					docCounter = 0;
				}
			}
			// Unformalized files are added to the count whether or not the table was shown.
			if (!unformalized.isEmpty()) {
				docCounter += importUnformalized(unformalized, mainDoc);
			}
			if (getErrors().length() > 0) {
				errors.append('\n').append(getErrors());
			}
		} catch (final Exception e) { // перехватываем общие ошибки
			CommonUtils.logMessage("Ошибка запуска результирующего окна отображаения", e, true);
			errors.append("Ошибка проверки списка файлов :").append(e);
		}

		return errors.toString();
	}

	private int importUnformalized(final List<File> flist, final Doc mainDoc) throws Exception {
		// Clears the error buffer first, so afterwards it holds only this pass's failures. A
		// failed file is recorded and the loop goes on with the next one; the count includes only
		// files that succeeded.
		int imported = 0; // счьтчик импортированных не формализованных файлов
		clearErrors(); // очищаем список ошибок
		for (final File file : flist) {
			try {
				createDoc(file, mainDoc);
				imported++;
			} catch (final Exception ex) {
				registerError(file.getName(), ex);
			}
		}
		return imported;
	}

	/**
	 * Очистка списка ошибок
	 */
	private void clearErrors() {
		// Replaces the buffer instead of emptying it in place.
		errors = new StringBuffer();
	}

	private StringBuffer getErrors() {
		return errors;
	}

	/**
	 * Добавление в список ошибок ошибку
	 *
	 * @param fileName
	 *            - Имя файла
	 * @param ex
	 *            - эксепшн
	 */
	private void registerError(final String fileName, final Exception ex) {
		// Writes "Ошибка импорта файла <name> :: <message>", then each stack frame on its own
		// line. No separator is added before the next file's entry.
		errors.append("Ошибка импорта файла ").append(fileName).append(" :: ").append(ex.getMessage());
		for (final StackTraceElement el : ex.getStackTrace()) {
			errors.append('\n').append(el.toString());
		}
	}

	public void createDoc(final File file, final Doc doc) throws Exception {
		// Attaches a non-XML file to doc as a new MNS_PRESENCLOSURE document. The attachment type
		// comes from MNSDocumentProperty, or from ATTACH_TYPE when there is no entry. doc must be
		// non-null and must have at least one attachment, because its PACKET_ID is copied from
		// attachment 0.
		final DocType docTypePril = Session.getCoreManager().getDocTypeManager().getType("MNS_PRESENCLOSURE");
		final Doc newDoc = DocumentFactory.getInstance().createDocument(docTypePril);
		final MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty
				.getInstanceByJEDocType(docTypePril.getSystemName());
		String attachType = null;
		if (mnsDocumentProperty == null) {
			attachType = getAttachType();
		} else {
			attachType = mnsDocumentProperty.getAttachType();
		}
		newDoc.setName(newDoc.getType().getName());
		final DocAttach docAttach = MNSUtils.getDocAttach(attachType, true);
		docAttach.setRemoveSource(false);
		docAttach.setDataFile(file);
		docAttach.getData().setTextParam(AttachParams.FileName, file.getName());
		newDoc.getContent().getAttaches().addAttach(docAttach);
		/*
		 * у приложений к квитанциям должен совпадать Packet_id с квитанцией.
		 */
		for (final DocAttach da : newDoc.getContent().getAttachList()) {
			// The loop covers every attachment of the new document, but only one has been added
			// above. It gets the same PACKET_ID as the main document's first attachment.
			da.getData().setTextParam("PACKET_ID",
					doc.getContent().getAttaches().getAttach(0).getData().getTextParam("PACKET_ID"));
		}
		// The link is created before either document is saved, and both are saved so that each
		// side stores it.
		CommonUtils.createLink(doc, newDoc);
		DocumentFactory.getInstance().saveDocument(newDoc);
		DocumentFactory.getInstance().saveDocument(doc);

		/*
		 * для созданного документа проставляем то же назначение, что и у подтверждения
		 */
		final List<DocDestination> mainDocDestList = Session.getCoreManager().getDocDestinationManager()
				.getDestinations(doc);
		// Only the target organisation of each main-document destination is carried over to the
		// new document's own destination objects.
		final List<DocDestination> newDocDestList = new ArrayList<DocDestination>(1);
		for (final DocDestination docDest : mainDocDestList) {
			final DocDestination newDocDest = new DocDestination(docDest.getTargetOrg());
			newDocDestList.add(newDocDest);
		}
		Session.getCoreManager().getDocDestinationManager().setDestinations(newDoc, newDocDestList);
		// Tells listeners that the main document's content changed, since it now has a new linked
		// document.
		DocumentFactory.getInstance()
				.fireDocContentChanged(new DocContentChangeEvent(doc.getContent(), 5, true));
	}

	@Override
	public String getAttachType() {
		return ATTACH_TYPE;
	}

	/**
	 * Saves isAttach once and puts it back before each file, because importFile sets it to false
	 * when it finishes. Without this, only the first file would be imported in attach mode.
	 * Returns how many files importFile reported as successful.
	 */
	public int realImport(final List<File> flist, final Doc mainDoc) throws Exception {
		ip.setProcessedInfo("Импорт файлов");

		ip.setSize(flist.size());
		int successfullyImported = 0;
		int fileIdx = 0;
		final boolean attach = isAttach;
		for (final File file : flist) {
			isAttach = attach;
			if (importFile(file, mainDoc)) {
				successfullyImported++;
			}
			ip.setProgress(++fileIdx);
		}
		return successfullyImported;
	}

	private boolean importFile(final File file, final Doc mainDoc) throws Exception {
		File currentFileIn = null;
		try {
			// If the file cannot be moved to the working folder, an error dialog is shown and the
			// file counts as not imported.
			currentFileIn = FileUtil.unSetReadOnlyFile(file);
		} catch (final Exception e) {
			JOptionPane.showMessageDialog(null,
					"Ошибка переноса файла " + file + "в папку Tmp/Import", "Ошибка импорта",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		final MNSXMLParser mns_xmlparser = MNSUtils.getMNSXMLParser(currentFileIn);
		final MNSParser mns_txt_parser = MNSUtils.getMNSTXTParser(currentFileIn);
		// *** Проверка на файл только для чтения
		if (!FileUtil.checkAccessRights(currentFileIn)) {
			show_messag.showYes(
					"Ошибка открытия файла: \" " + currentFileIn.getName() + "\" (Файл имеет атрибут только для чтения)");
			return false;
		}

		// *** Определение текущего формата файла
		String fileAttachName_ = currentFileIn.getName();

		// The configuration must already be registered under this file name, as
		// preparefileImportMap does. A missing entry would fail on the next line.
		final DocTypeXMLCfg xmlcfg = RealImportFilesCfg.getInstance().get(fileAttachName_);
		AttachCount count_ = null;
		String fileAttachName;
		// Renaming replaces the file's trailing counter with the next value from AttachCount,
		// which is keyed by document type, current organisation and the year read from the file.
		if (xmlcfg.isChangeName()) {
			final String year = getYear(currentFileIn, xmlcfg.getCoding());
			count_ = new AttachCount(xmlcfg.getDocType(), Session.getSession().getCurrentOrg().getSystemName(), year);
			count_.setCount();

			// запрос последнего счетчика, его увеличение
			final int attachCount = Integer.parseInt(count_.getCount());
			int countNumber = 3;
			int cutCount = 3;
			// новый формат имени: последние три символа не являются счетчиком
			boolean newFormat = false;
			// If the last three characters are digits, the name uses the old format, and a 3-digit
			// counter replaces them. Example: "ABC007" with counter 12 becomes "ABC012".
			try {
				final String buff = fileAttachName_.substring(fileAttachName_.length() - 3);
				Integer.parseInt(buff);
			} catch (final NumberFormatException ex) {
				newFormat = true;
			}
			// In the new format the last 10 characters are a 6-digit counter, a dot and a
			// 3-character extension. Example: "PFX_123456.xml" with counter 42 becomes "PFX_" +
			// "000042" + ".xml".
			if (newFormat) {
				countNumber = 6;
				cutCount = 10;
			}

			final String endFileName = StringTools.padLeft(Integer.toString(attachCount), countNumber, '0');
			fileAttachName = fileAttachName_.substring(0, fileAttachName_.length() - (cutCount)) + endFileName;
			if (newFormat) {
				// возвращаем расширение исходного файла
				fileAttachName = fileAttachName + "." + fileAttachName_.substring(fileAttachName_.length() - 3);
			}
		} else {
			fileAttachName = fileAttachName_;
		}

		Log.warn("Текущий файл: " + currentFileIn);

		// The copy is placed under the process working directory plus the configuration's
		// temporary path.
		final String courPath = System.getProperty("user.dir");
		// **Копирование во временную папку импорта файла от налоговой, с новым именем
		final File fileAttach = fileAttachCreate(courPath + File.separator + xmlcfg.getTmpPath(), fileAttachName);
		try {
			// A failed copy stops the whole batch: the IOException is logged and rethrown as a
			// plain Exception, which realImport does not catch.
			FileUtil.transferFile(currentFileIn, fileAttach);
		} catch (final IOException ioe) {
			Log.error("Операция прервана.", ioe);
			throw new Exception("Операция прервана");
		}

		// **Создание документа
		try {
			// On failure the copy is removed and isAttach is reset before the method reports the
			// file as not imported.
			if (!createDoc(fileAttach, xmlcfg, count_, mns_txt_parser, mns_xmlparser, currentFileIn.getName(),
					mainDoc)) {
				fileAttach.delete();
				Log.error("Ошибка при формировании документа для вложения "+fileAttach.getAbsolutePath());
				CommonUtils.logMessage("Ошибка при формировании документа для вложения "+currentFileIn.getAbsolutePath(),null,true);
				isAttach = false;
				return false;
			}
		} catch (final Exception e) {
			CommonUtils.logMessage("Ошибка создания документа: (файл " + fileAttach.getAbsolutePath() + " )", e, true);
			isAttach = false;
			return false;
		}
		// ** Удаление временных файлов
		currentFileIn.delete();
		fileAttach.delete();
		isAttach = false;
		return true;
	}

	public boolean createDoc(final File fileAttach, final DocTypeXMLCfg xmlcfg,
								final AttachCount count_, final MNSParser parser, final MNSXMLParser xmlParser,
								final String originalFileName, final Doc mainDoc) throws Exception {
		DocType _docType = null;
		try {
			// Получение типа документа
			_docType = Session.getCoreManager().getDocTypeManager().getType(isAttach ? "MNS_PRESENCLOSURE" : xmlcfg.getRealDocType());
		} catch (final Exception e) {
			// count_ appears only in this message. It is null when the configuration does not
			// rename files.
			throw new Exception("Ошибка получения типа документа (" + count_ + ")", e);
		}

		final LocalOrg org = Session.getSession().getCurrentOrg();

		// The packet id is read from mainDoc's attachments before anything is created, so mainDoc
		// is dereferenced on this path.
		final String packageId = getMainDocPacketId(mainDoc);
		// ** Формируем приложения
		final DocAttach newDoc_docAttach = MNSUtils.getDocAttach(isAttach ? ATTACH_TYPE : xmlcfg.getFileAttacheType(), true);
		newDoc_docAttach.setDataFile(fileAttach);
		newDoc_docAttach.setRemoveSource(false);
		newDoc_docAttach.getData().setTextParam(AttachParams.FileName, fileAttach.getName());
		newDoc_docAttach.getData().setTextParam("PACKET_ID", packageId);

		// ** создание документа
		final Doc doc = DocumentFactory.getInstance().createDocument(_docType);

		// ** Установка организации, для которой был импорт
		doc.setOrg(org);

		try {

			// New выполняет автозаполнение
			FillGroupManager.getInstance().getFillGroup(_docType, "New").processDoc(doc.getContent());
		} catch (final FileNotFoundException e) {
			throw new Exception("Ошибка при выполнении процедур автозаполнения: ", e);
		}
		// ** Добавляем приложение к документу
		doc.getContent().getAttaches().addAttach(newDoc_docAttach);

		// The document is saved before infill. Each infill failure below deletes the saved
		// document and rethrows, so no partly filled document stays stored.
		DocumentFactory.getInstance().saveDocument(doc);

		if (!xmlcfg.getInfillDoc().isEmpty()) {
			try {
				for (final InFillDocHolder infillParameters : xmlcfg.getInfillDoc()) {
					infillDocFields(xmlcfg.getRealDocType(), doc, infillParameters, parser, xmlParser);
				}
			} catch (final Exception ex) {
				DocumentFactory.getInstance().deleteDocument(doc, false);
				throw ex;
			}
		}

		if (!xmlcfg.getInfillTable().isEmpty()) {
			try {
				for (final InFillDocTableHolder infillParameters : xmlcfg.getInfillTable()) {
					infillDocTableFields(xmlcfg.getRealDocType(), doc, infillParameters, parser, xmlParser);
				}
			} catch (final Exception ex) {
				DocumentFactory.getInstance().deleteDocument(doc, false);
				throw ex;
			}
		}

		// For type 5x reports the name is looked up from the КНД code read from the attachment. If
		// that lookup returns null, the name stays unset until the blank check below.
		if (xmlcfg.isTypeReport5x()) {
			// Наименование документа Декларациии уточненной Декларация берется их
			// соответствия с кодом формы
			final String knd = MNSUtils.getParameter(fileAttach, "КНД", null);
			final String nameByKnd = getNameByKnd(knd);
			if (nameByKnd != null) {
				doc.setName(nameByKnd);
			}
		} else {
			// вставляем имя загружаемого документа по типу документа
			doc.setName(doc.getType().getName());
		}
		// ** Вставка в назначение

		final List<DocDestination> dest = MNSUtils.getDestination(doc);
		if (dest != null && dest.size() > 0) {
			Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDestinations(doc, dest);
		} else if (ExchangeUtil.isMainOrg()) {
			Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDefaultDestinations(doc);
		}

		// **Если не заполнилось имя файла по коду, то имя вкладывается по умолчанию
		if (doc.getName() == null || doc.getName().matches("\\s*")) {
			doc.setName(xmlcfg.getDocTypeDescription());
		}
		doc.setImported(true);
		DocumentFactory.getInstance().saveDocument(doc);
		try {
			// A failure here also deletes the already saved document before rethrowing.
			setExtendedDocAttributes(doc, fileAttach.getName());
		} catch (final Exception e) {
			DocumentFactory.getInstance().deleteDocument(doc, false);
			throw new Exception("Ошибка при установке ExtendedDocAttributes: ", e);
		}
		// Сохранение идентификаторов файла и документов

		if (!isXMLTypes(xmlcfg.getRealDocType())) {
			final String idFile = parser.getMNSDocument().getIdFile();
			IdFile.setIDFile(doc.getDBID(), idFile);
			final List<String> idDocs = new ArrayList<String>(1);
			final List<MNSPayer> payers = parser.getMNSDocument().getPayers();
			for (final MNSPayer payer : payers) {
				if (!idDocs.contains(payer.getDocId())) {
					IdDoc.setIDFile(doc.getDBID(), payer.getDocId());
					idDocs.add(payer.getDocId());
				}

			}
		} else {
			final List<String> idDocs = new ArrayList<String>(1);
			final int paerSize = xmlParser.getDocPayersSize();
			for (int i = 0; i < paerSize; i++) {
				final String docid = xmlParser.getIdDoc(xmlParser.getPayer(i));
				if (docid != null && !docid.equals("") && !idDocs.contains(docid)) {
					IdDoc.setIDFile(doc.getDBID(), docid);
					idDocs.add(docid);
				}
			}
		}


		// A link is added only when a main document exists and is not the document just created.
		// The link is named after the main document's type.
		if (mainDoc != null && mainDoc.getDBID() != doc.getDBID()) {
			final Link link = new Link(mainDoc, doc, mainDoc.getType().getSystemName(), mainDoc.getType().getName());
			mainDoc.getContent().getLinks().addLink(link);
			mainDoc.setLinked(true);
			doc.setLinked(true);
			Session.getCoreManager().getLinkManager().saveLink(link);
		}
		/*
		 * поиск доверенности, только для обычного импорта этот код так работает
		 */
		final LocalOrg localOrg;
		localOrg = Session.getSession().getCurrentOrg();

		// The power-of-attorney search runs only in normal import and only when the current
		// organisation is UP. Any error here is logged and does not fail the import. The file's
		// properties come from the fileProperty entry that prepareTable stored under the original
		// name.
		if (!isAttach) {
			try {
				if (MNSUtils.getISUP(localOrg.getSystemName())) {
					final ReportFileProperty reportFileProperty = fileProperty.get(originalFileName);

					final File doverFile = getDoverFile(reportFileProperty, originalFileName, fileAttach);

					// A null result means no power of attorney is available, and the document
					// stays without it. Otherwise the ON_DOV document gets the same destinations
					// as the main document.
					if (doverFile != null) {
						final Doc linkDoc = createLinkDoc("ON_DOV", doverFile, packageId);
						CommonUtils.createLink(doc, linkDoc);
						DocumentFactory.getInstance().saveDocument(doc);
						if (dest != null && dest.size() > 0) { // вставляем назначение
							Session.getSession().getCurrentCoreManager().getDocDestinationManager()
									.setDestinations(linkDoc, dest);
						} else if (ExchangeUtil.isMainOrg()) {
							Session.getSession().getCurrentCoreManager().getDocDestinationManager()
									.setDefaultDestinations(linkDoc);
						}
					}
				}
			} catch (final Exception e) {
				CommonUtils.logMessage("Ошибка при поиске доверенности: ", e, true);
			}
		}

		return true;
	}

	private String getMainDocPacketId(final Doc mainDoc) {
		// Scans every attachment, and the last one whose file name does not start with "TR" (any
		// case) wins. Example: attachments "TR_A.xml" and "ON_B.xml" give the PACKET_ID of
		// "ON_B.xml". Returns "" when every name starts with TR.
		String result = "";
		for (final DocAttach da : mainDoc.getContent().getAttaches()) {
			if (!(da.getData().getTextParam(AttachParams.FileName).toUpperCase().startsWith("TR")))
				result = da.getData().getTextParam("PACKET_ID");
		}
		return result;
	}

	/**
	 * Получение параметров для поиска доверенности
	 *
	 * @param file
	 * @return информация об отчетном файле
	 */
	@Override
	public ReportFileProperty getReportFileProperty(final File file, final MNSXMLParser xmlParser,
			final MNSParser txtParser) {
		// Each attribute is read in its own StAX pass over the file. A parse error or missing file
		// is logged, and the fields not yet read stay null. The payer count is fixed at 1, and the
		// tax office code is taken from the file name.
		String inn = null;
		String kpp = null;
		String firstName = null;
		String lastName = null;
		String patronymic = null;
		final int docPayersSize = 1;

		try {
			inn = MNSUtils.getAttrValueXMLByStax(file, ELEM_NPJUL, ATTR_INNJUL);
			kpp = MNSUtils.getAttrValueXMLByStax(file, ELEM_NPJUL, ATTR_KPP);
			firstName = MNSUtils.getAttrValueXMLByStax(file, ELEM_FIO, ATTR_Name);
			lastName = MNSUtils.getAttrValueXMLByStax(file, ELEM_FIO, ATTR_Family);
			patronymic = MNSUtils.getAttrValueXMLByStax(file, ELEM_FIO, ATTR_Patronymic);
		} catch (final XMLStreamException e) {
			Log.error("ошибка при разборе xml-файла для определения параметров поиска доверенности", e);
		} catch (final FileNotFoundException e) {
			Log.error("Не найден файл для определения параметров поиска доверенности", e);
		}
		return new ReportFileProperty(
						inn, kpp, firstName, lastName, patronymic, MNSUtils.getNO2CodeFromFileName(file.getName()),
						docPayersSize);
	}

	/**
	 *
	 * @param reportFileProperty
	 * @param originalFileName
	 * @param fileAttach
	 *            - именно его сделали формализованным из исходного файла от
	 *            налоговой, поэтому его задействуем
	 * @return Возвращаем вложение файла Доверки
	 * @throws Exception
	 */
	@Override
	public File getDoverFile(final ReportFileProperty reportFileProperty, final String originalFileName,
			final File fileAttach) throws Exception {
		// The dialog's owner is the window of the progress component. createDoc treats a null
		// return as "no power of attorney".
		final CreateOnDov createrDover = new CreateOnDov(UITools.getComponentOwner(ip.getParentComponent()),
				reportFileProperty, originalFileName, fileAttach.getName());
		final File doverFile = createrDover.execute();
		return doverFile;
	}

	@Override
	public Doc createLinkDoc(final String docType, final File file, final String packageId) throws Exception {
		final DocType docTypePril = Session.getCoreManager().getDocTypeManager().getType(docType);
		final Doc newDoc = DocumentFactory.getInstance().createDocument(docTypePril);
		final MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty
				.getInstanceByJEDocType(docTypePril.getSystemName());
		String attachType = null;
		if (mnsDocumentProperty == null) {
			attachType = getAttachType();
		} else {
			attachType = mnsDocumentProperty.getAttachType();
		}
		newDoc.setName(newDoc.getType().getName());
		final DocAttach docAttach = MNSUtils.getDocAttach(attachType, true);
		docAttach.setRemoveSource(false);
		docAttach.setDataFile(file);
		docAttach.getData().setTextParam(AttachParams.FileName, file.getName());

		docAttach.getData().setTextParam("PACKET_ID", packageId);

		newDoc.getContent().getAttaches().addAttach(docAttach);
		final AddFileOnDovMNS addFileOnDov = new AddFileOnDovMNS();
		final Dover dover = (Dover) XMLPersistence.load(Dover.class, file.getAbsolutePath());
		addFileOnDov.setDover(dover);
		addFileOnDov.infillDoc(newDoc); // Заполняем члены БД
		DocumentFactory.getInstance().saveDocument(newDoc);
		return newDoc;
	}

	@Override
	public Doc linkAndCreateDover(final Doc doc, final File doverFile, final String packageId) throws Exception {
		final Doc linkDoc = createLinkDoc("ON_DOV", doverFile, packageId);
		CommonUtils.createLink(doc, linkDoc);
		DocumentFactory.getInstance().saveDocument(doc);
		return linkDoc;
	}

	/*
	 * Подготовка таблицы.
	 */
	@Override
	public Map<String, FileAttributeHolder> prepareTable(final File[] flist) throws Exception {
		ip.setProcessedInfo("Подготовка списка файлов для отображаения");
		ip.setSize(flist.length);
		final Map<String, FileAttributeHolder> fileAttr = new HashMap<String, FileAttributeHolder>(1);
		final LocalOrg localOrg = Session.getSession().getCurrentOrg();
		final String localOrgINN = MNSUtils.getInnBySystemName(localOrg.getSystemName());
		for (int i = 0; i < flist.length; i++) {
			File currentFileIn = flist[i];

			// Size and date are read from the file as chosen, before unSetReadOnlyFile moves it.
			final String fileSize = new BigDecimal(currentFileIn.length()).setScale(0, BigDecimal.ROUND_HALF_UP)
					.toString() + " (байт).";
			final SimpleDateFormat formatter1 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			final String fileDate = formatter1.format(new Date(currentFileIn.lastModified()));

			currentFileIn = FileUtil.unSetReadOnlyFile(flist[i]);

			if (!FileUtil.checkAccessRights(currentFileIn)) {
				show_messag.showYes(
						"Ошибка открытия файла: \" " + currentFileIn.getName() + "\" (Файл имеет атрибут только для чтения)");
			} else {
				final DocTypeXMLCfg xmlcfg = RealImportFilesCfg.getInstance().get(currentFileIn.getName());
				final MNSXMLParser xmlParser = MNSUtils.getMNSXMLParser(currentFileIn);
				final MNSParser txtParser = MNSUtils.getMNSTXTParser(currentFileIn);
				// *** Загрузка таблицы
				final ReportFileProperty reportFileProperty = getReportFileProperty(currentFileIn, xmlParser, txtParser);
				Map<String, String> fileCheckErrors;
				// Configured checks fill the error map. Otherwise an empty map is used, so the
				// INN, tax-office and power-of-attorney checks below can still add entries to it.
				if (!xmlcfg.getChecks().isEmpty()) {// формат таблицы различается для корректности проверок и
													// документов
					fileCheckErrors = checkProc(xmlcfg.getChecks(), currentFileIn, xmlParser, txtParser);
				} else {
					fileCheckErrors = new HashMap<String, String>(1);
				}

				fileProperty.put(currentFileIn.getName(), reportFileProperty);
				/*
				 * проверка ИНН вынесена в отдельный столбец
				 */
				final boolean isINNCheck = checkInn(currentFileIn, fileCheckErrors, localOrgINN);
				/* проверка кода налогового органа */
				final boolean isCodeNOCheck = checkCodeNO(currentFileIn, fileCheckErrors);

				/*
				 * нужно сигнализировать юсеру, что он не сможет обработать документ
				 */
				final boolean isNeedToSetUPFlagForPresentation = checkNeedToSetUPFlagForPresentation(currentFileIn);

				/*
				 * сигнализировать поьзователю, что последуют трудности в обработке, если
				 * сейчас нет доверки
				 */

				checkDoverToUP(fileCheckErrors, localOrg, reportFileProperty);

				// The row keeps the original File from flist, not the moved one. It is marked
				// correct only when no check added an error.
				fileAttr.put(currentFileIn.getName(), new FileAttributeHolder(flist[i],
						(fileCheckErrors == null || fileCheckErrors.isEmpty()) ? true : false, fileDate, fileSize,
								checkOriginalFileName(currentFileIn.getName(), fileCheckErrors)
						, isINNCheck, isCodeNOCheck, isNeedToSetUPFlagForPresentation));
				// Lets the user cancel between files. Progress is reported with the 0-based index.
				ip.checkCancelled();
				ip.setProgress(i);
			}
		}
		return fileAttr;
	}

	/**
	 * Returns false only for UT_ files, other than UT_USNPT and UT_ZPUFL, that the file marks as
	 * needing UP while the current organisation is not UP. Example: "ut_abc.xml" becomes
	 * "UT_ABC.XML", passes both prefix tests and goes on to the UP check.
	 */
	public boolean checkNeedToSetUPFlagForPresentation(final File file) throws Exception {
		/*
		 * Для файлов UT_ (кроме UT_USNPT и UT_ZPUFL) флаг не ставится, если документ
		 * требует УП, а текущая организация им не является.
		 */
		if (!file.getName().toUpperCase().startsWith(this.PRESENTATION_DOC_FILENAME_PREFIX))
			return true;
		if (file.getName().toUpperCase().startsWith(this.PRESENTATION_DOC_FILENAME_IP_PREFIX)
				|| file.getName().toUpperCase().startsWith(this.PRESENTATION_DOC_FILENAME_FL_PREFIX))
			return true;
		if (MNSUtils.checkFileDocPresentationForUP(file)
				&& !MNSUtils.getISUP(Session.getSession().getCurrentOrg().getSystemName()))
			return false;
		else
			return true;

	}
}
