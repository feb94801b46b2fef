package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.model.CommonUtils;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

/**
 * Static cache of the rows of MNSDocPropertyOldFormat. Each row is an Object[] of 21 non-null
 * Strings, read by the index constants below. Lookups scan rows in the order the query returned
 * them and take the first match. With no ORDER BY, that order is up to the database.
 */
public class MNSDocumentPropertyOldFormat {

	/**
	 * Column order must stay in step with the index constants ID..MAIL_X_TAX_SENDER. Adding a
	 * column also needs a new constant and a higher ATTR_NUMBER_OBJECTS.
	 */
	static private final String ATTR_QUERY = "SELECT ID, FilePattern, AttachType, SignNeeded, Subject, " +
			"DocType, Extention, AnswerDocTypeID, AnswerCopySign, AnswerCopyAttach, " +
			"AnswerNotCopyExtentionForAtt, AnswerDocState, OriginalDocCopySign, OriginalDocState, " +
			"Mail_X_TAX_TYPE, InputOutput, ExtendedDocAttributesFieldDate, FileFormatClassName, Mail_X_TAX_RECEIVER," +
			"AnswerCreateInfo, Mail_X_TAX_SENDER FROM MNSDocPropertyOldFormat";

	static private final List<Object[]> property = new ArrayList<Object[]>(1);
	/**
	 * Equals the number of columns in ATTR_QUERY; columns 1..21 are read into slots 0..20.
	 */
	static private final int ATTR_NUMBER_OBJECTS = 21;

	static {
		// Runs once, on first use of the class. Load errors are caught, so the class still
		// initialises, possibly with an empty cache.
		reloadProperty();
	}

    /**
     * Получает из базы свойства документа
     */
	static public void reloadProperty() {

		// After a failed reload the list keeps only the rows added before the error, or none at
		// all.
		if (property.size() > 0) {
			property.clear();
		}
		DBMS db = DBMS.getSystemDBMS();
		try {
			PreparedStatement stmt = db.prepareStatement(ATTR_QUERY);
			try {
				ResultSet rs = stmt.executeQuery();
				try {
					while (rs.next()) {
						Object[] obj = new Object[ATTR_NUMBER_OBJECTS];
						for (int i = 0; i < ATTR_NUMBER_OBJECTS; i++) {
							String value = rs.getString(i + 1);
							// Null columns become "" so lookups can cast and call equals on any
							// slot without null checks.
							if (value == null) {
								value = "";
							}
							obj[i] = value;
						}
						property.add(obj);
					}
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} catch (Exception ex) {
			String msg = "Ошибка при получении свойств документов!\n" + ex.getLocalizedMessage();
			// Modal dialog with no parent, so a failed load blocks until it is dismissed.
			JOptionPane.showMessageDialog(null, msg);
			Log.error(msg, ex);
		}
	}

    /**
     * Возвращает все свойства документа
     */
	static public List getAllProperty() {
		// Returns the live cache, not a copy: callers see later reloads, and changes they make
		// alter every lookup.
		return property;
	}

    /**
     * Получает свойство по типу вложения, имени файла и типу документа
     * @param attachType - тип вложения
     * @param fileName - имя файла
     * @param docType - тип документа
     * @return массив свойств документа
     */
	static public Object[] getPropertyByAttachTypeFileNameDocType(String attachType, String fileName, String docType) {

		// Ignores the InputOutput column. attachType and docType must not be null. Both types
		// compare case-insensitively.
		String attType, dType, filePattern;
		for (Object[] obj : property) {
			attType = (String) obj[ATTACH_TYPE];
			dType = (String) obj[DOCTYPE];
			filePattern = (String) obj[FILE_PATTERN];
			if (attachType.equalsIgnoreCase(attType) && CommonUtils.isPattern(fileName, filePattern)
					&& docType.equalsIgnoreCase(dType)) {
				return obj;
			}
		}
		// Returns an empty array rather than null when nothing matches; callers test the length.
		return new Object[0];
	}

    /**
     * Получает свойство документа по его типу
     * @param docType - тип документа
     * @return массив свойств документа
     */
	static public Object[] getPropertyByDocType(String docType, int typeInputOutput) {

		if (docType == null || docType.length() == 0) {
			return new Object[0];
		}
		String dType, inOut;
		String inOutType = Integer.toString(typeInputOutput);
		for (Object[] obj : property) {
			dType = (String) obj[DOCTYPE];
			inOut = (String) obj[INPUT_OUTPUT];
			// A row marked IN_OUT ("0") matches either direction. For example, typeInputOutput 1
			// matches rows holding "1" or "0". The test is an exact string compare, so a value
			// like " 1" never matches.
			if (docType.equalsIgnoreCase(dType) && (inOut.equals(inOutType) || inOut.equals(Integer.toString(IN_OUT)))) {
				return obj;
			}
		}
		return new Object[0];
	}

    /**
     * Получает свойство документа по шаблону имени файла
     * @param fileNamePattern - шаблон имени файла
     * @return массив свойств документа
     */
	static public Object[] getPropertyByFileNamePattern(String fileNamePattern, int typeInputOutput) {
		String filePattern;
		String inOutType = Integer.toString(typeInputOutput);
		for (Object[] obj : property) {
			filePattern = (String) obj[FILE_PATTERN];
			// First row whose pattern matches and whose direction fits, as in
			// getPropertyByDocType.
			if (CommonUtils.isPattern(fileNamePattern, filePattern)
					&& (obj[INPUT_OUTPUT].equals(inOutType) || obj[INPUT_OUTPUT].equals(Integer.toString(IN_OUT)))) {
				return obj;
			}
		}
		return new Object[0];
	}

    /**
     * Проверяет - требуется электронная подпись документа по типу вложения, имени файла и типу документа
     * @param attachType - тип вложения
     * @param fileName - имя файла
     * @param docType - тип документа
     */
	static public boolean getIsSignByAttachTypeFileNameDocType(String attachType, String fileName, String docType, int typeInputOutput) {
		String attType, dType, io, filePattern;
		String inOutType = Integer.toString(typeInputOutput);
		for (Object[] obj : property) {
			attType = (String) obj[ATTACH_TYPE];
			dType = (String) obj[DOCTYPE];
			io = (String) obj[INPUT_OUTPUT];
			filePattern = (String) obj[FILE_PATTERN];
			if (attachType.equalsIgnoreCase(attType) && CommonUtils.isPattern(fileName, filePattern)
					&& docType.equalsIgnoreCase(dType) && (io.equals(inOutType) || io.equals(Integer.toString(IN_OUT)))) {
				// Only the exact string "1" means a signature is needed; "" (a null column) counts
				// as no. The first matching row decides.
				return obj[SIGN_NEEDED].equals(IS_SIGN_YES);
			}
		}
		// No matching row also means no signature is needed.
		return false;
	}

    /**
     * Проверяет - требуется электронная подпись документа по шаблону имени файла
     * @param fileNamePattern - шаблон имени файла
     */
	static public boolean getIsSignByFilePattern(String fileNamePattern, int typeInputOutput) {

		String filePattern;
		String inOutType = Integer.toString(typeInputOutput);
		for (Object[] obj : property) {
			filePattern = (String) obj[FILE_PATTERN];
			if (CommonUtils.isPattern(fileNamePattern, filePattern)
					&& (obj[INPUT_OUTPUT].equals(inOutType) || obj[INPUT_OUTPUT].equals(Integer.toString(IN_OUT)))) {
				return obj[SIGN_NEEDED].equals(IS_SIGN_YES);
			}
		}
		return false;
	}

    /**
     * Получает тип документа по имени файла
     * @param fileName - имя файла
     * @return тип документа
     */
	static public String getDocTypeByFileName(String fileName, int typeInputOutput) {
		Object[] obj = getPropertyByFileNamePattern(fileName, typeInputOutput);
		// "" when no row matches.
		return obj.length == 0 ? "" : (String) obj[DOCTYPE];
	}

    /**
     * Получает Тему документа по имени файла
     * @param fileName - имя файла
     * @return Тема документа
     */
	static public String getSubjectByFileName(String fileName, int typeInputOutput) {
		Object[] obj = getPropertyByFileNamePattern(fileName, typeInputOutput);
		return obj.length == 0 ? "" : (String) obj[SUBJECT];
	}

    /**
     * Получает тип вложение по имени файла
     * @param fileName - имя файла
     * @return тип вложения
     */
	static public String getAttachTypeByFileName(String fileName, int typeInputOutput) {
		Object[] obj = getPropertyByFileNamePattern(fileName, typeInputOutput);
		return obj.length == 0 ? "" : (String) obj[ATTACH_TYPE];
	}

    /**
     * Получает значение заголовка x-tax-type по имени файла
     * @param fileName - имя файла
     * @return Значение заголовка x-tax-type
     */
	static public String getMail_X_TAX_TYPE_By_FileName(String fileName, int typeInputOutput) {
		Object[] obj = getPropertyByFileNamePattern(fileName, typeInputOutput);
		return obj.length == 0 ? "" : (String) obj[MAIL_X_TAX_TYPE];
	}

    /**
     * Получает значение заголовка x-tax-sender по имени файла
     * @param fileName - имя файла
     * @return Значение заголовка x-tax-sender
     */
	static public String getMail_X_TAX_SENDER_By_FileName(String fileName, int typeInputOutput) {
		Object[] obj = getPropertyByFileNamePattern(fileName, typeInputOutput);
		return obj.length == 0 ? "" : (String) obj[MAIL_X_TAX_SENDER];
	}

    /**
     * Получает значение заголовка x-tax-receiver по имени файла
     * @param fileName - имя файла
     * @return Значение заголовка x-tax-receiver
     */
	static public String getMail_X_TAX_RECEIVER_By_FileName(String fileName, int typeInputOutput) {
		Object[] obj = getPropertyByFileNamePattern(fileName, typeInputOutput);
		return obj.length == 0 ? "" : (String) obj[MAIL_X_TAX_RECEIVER];
	}

    /**
     * Получает Расширение имени файла по имени файла
     * @param fileName - имя файла
     * @return Расширение имени файла
     */
	static public String getExtByFileName(String fileName, int typeInputOutput) {
		Object[] obj = getPropertyByFileNamePattern(fileName, typeInputOutput);
		return obj.length == 0 ? "" : (String) obj[EXTENTION];
	}

    /**
     * Получает оригинальное имя файла (без расширения и ЭЦП)
     * @return оригинальное имя файла
     */
	static public String getOriginalFileName(String fileName, String ext) {
		String fName;
		int index;
		// Cuts at the first occurrence of ext anywhere in the name, not only at the end. For
		// example, "a.xml.sig" with ext ".xml" gives "a". A null or empty ext returns the name
		// unchanged.
		if (ext != null && ext.length() > 0 && (index = fileName.indexOf(ext)) != -1) {
			fName = fileName.substring(0, index);
		} else {
			fName = fileName;
		}
		return fName;
	}

    /**
     * Возвращает первые две части имени файла, разделённые точкой (.)
     * например 20TUI31057_2009110174_2009110174_request.zip.004
     * вернет 20TUI31057_2009110174_2009110174_request.zip
     */
	static public String getOriginalFileNameFirst(String fileName) {
		// StringTokenizer skips empty tokens, so ".a.b" gives "a.b". An empty name or one made
		// only of dots throws NoSuchElementException.
		StringTokenizer st = new StringTokenizer(fileName, ".");
		StringBuffer sb;
		sb = new StringBuffer().append(st.nextToken());
		if (st.hasMoreTokens()) {
			sb.append(".").append(st.nextToken());
		}
		return sb.toString();
	}

    /**
     * Получает оригинальное имя файла - часть до последней точки (.)
     * например 20TUI31057_2009110174_2009110174_request.zip.004
     * вернет 20TUI31057_2009110174_2009110174_request.zip
     */
	static public String getOriginalFileNameParent(String fileName) {
		int dotIndex;
		String retValue;
		// "a.zip.004" gives "a.zip". A name with no dot is returned as is; ".x" gives "".
		if ((dotIndex = fileName.lastIndexOf('.')) >= 0) {
			retValue = fileName.substring(0, dotIndex);
		} else {
			retValue = fileName;
		}
		return retValue;
	}

    /**
     * Получает оригинальное имя файла (без расширения и ЭЦП)
     * @return оригинальное имя файла
     */
	static public String getOriginalFileName(String fileName, int typeInputOutput) {
		// ext is "" when no row matches the name, so the name comes back unchanged.
		String ext = getExtByFileName(fileName, typeInputOutput);
		return getOriginalFileName(fileName, ext);
	}

    /**
     * Имя поля для получения даты из Extended_Doc_Attributes
     *
     * @param fileName - имя файла
     * @return имя поля
     */
	static public String getFieldNameForExtendedDocAttributes(String fileName, int typeInputOutput) {
		Object[] obj = getPropertyByFileNamePattern(fileName, typeInputOutput);
		return obj.length == 0 ? "" : (String) obj[EXTENDEDDOCATTRIBUTES_FIELD_DATE];
	}

    /**
     * Возвращает свойство по документу
     */
	static public Object[] getPropertyByDoc(Doc doc, int typeInputOutput) throws Exception {
		// Each "MNS" attachment overwrites obj, so the last one decides. That is true even if its
		// lookup finds nothing and an earlier attachment had matched.
		Object[] obj = new Object[0];
		DocAttachContent attaches = doc.getContent().getAttaches();
		//Prepare document content
		for (DocAttach docAttach : attaches) {
			if (docAttach.getAttachType().getBaseSystemName().equals("MNS")) {
				String fName = docAttach.getData().getTextParam(AttachParam.getParam(AttachParams.FileName));
				obj = getPropertyByFileNamePattern(fName, typeInputOutput);
			}
		}
		return obj;
	}

    /**
     * возвращает свойство доумента по нему самому в случае если для вложения требуется подпись
     *
     * @throws Exception
     */
	static public Object[] getPropertyIsSignByDoc(Doc doc, int typeInputOutput) throws Exception {
		Object[] obj = new Object[0];
		DocAttachContent attaches = doc.getContent().getAttaches();
		//Prepare document content
		for (DocAttach docAttach : attaches) {
			// Only attachments whose base system name is "MNSNotSign" are considered here; the
			// next method does the opposite.
			if (!docAttach.getAttachType().getBaseSystemName().equals("MNSNotSign")) {
				continue;
			}
			String fName = docAttach.getData().getTextParam(AttachParam.getParam(AttachParams.FileName));
			if (getIsSignByAttachTypeFileNameDocType(docAttach.getAttachType().getSystemName(), fName, doc
					.getType().getSystemName(), typeInputOutput)) {
					// The returned row is looked up by name and direction only, so it may differ
					// from the row that passed the signature check. The last qualifying attachment
					// wins.
					obj = getPropertyByFileNamePattern(fName, typeInputOutput);
			}
		}
		return obj;
	}

    /**
     * возвращает свойство доумента по нему самому в случае если для вложения требуется подпись
     * <br>только необходиые проверки
     * <br> в методе getPropertyIsSignByDoc() при совпадении true возвращается значение по
     * шаблону имени файла вложения... а здесь только начальная часть вложения
     * @param typeInputOutput
     * @param fileName
     */
	static public Object[] getPropertyIsSignByDocChecksForFileName(Doc doc, int typeInputOutput, String fileName) {
		Object[] obj = new Object[0];
		DocAttachContent attaches = doc.getContent().getAttaches();
		//Prepare document content
		for (DocAttach docAttach : attaches) {
			// Skips the "MNSNotSign" attachments that getPropertyIsSignByDoc uses.
			if (docAttach.getAttachType().getBaseSystemName().equals("MNSNotSign")) {
				continue;
			}
			String fName = docAttach.getData().getTextParam(AttachParam.getParam(AttachParams.FileName));
			if (getIsSignByAttachTypeFileNameDocType(docAttach.getAttachType().getSystemName(), fName, doc
					.getType().getSystemName(), typeInputOutput)) {
                // проверка частичного совпадения
				if (fName.toUpperCase().startsWith(fileName)) {
					// Reached when the upper-cased attachment name starts with fileName, so
					// fileName must be passed in upper case. This lookup ignores direction.
					obj = getPropertyByAttachTypeFileNameDocType(docAttach.getAttachType().getSystemName(), fName, doc.getContent().getType().getSystemName());
				} else {
					obj = getPropertyByFileNamePattern(fName, typeInputOutput);
				}
			}
		}
		return obj;
	}

    /**
     * Возвращает свойство по ID
     */
	static public Object[] getPropertyByID(String id) {

		String objId;
		for (Object[] obj : property) {
			objId = (String) obj[ID];
			// id must not be null; IDs compare as exact strings.
			if (id.equals(objId)) {
				return obj;
			}
		}
		return new Object[0];
	}

	/**
	 * Indexes into each cached row, in ATTR_QUERY column order.
	 */
	static public final int ID = 0;
	static public final int FILE_PATTERN = 1;
	static public final int ATTACH_TYPE = 2;
	static public final int SIGN_NEEDED = 3;
	static public final int SUBJECT = 4;
	static public final int DOCTYPE = 5;
	static public final int EXTENTION = 6;
	static public final int ANSWER_DOCTYPE_ID = 7;
	static public final int ANSWER_COPY_SIGN = 8;
	static public final int ANSWER_COPY_ATTACH = 9;
	static public final int ANSWER_NOT_COPY_EXTENTION_FOR_ATTACH = 10;
	static public final int ANSWER_DOCSTATE = 11;
	static public final int ORIGINAL_DOC_COPY_SIGN = 12;
	static public final int ORIGINAL_DOCSTATE = 13;
	static public final int MAIL_X_TAX_TYPE = 14;
	static public final int INPUT_OUTPUT = 15;
	static public final int EXTENDEDDOCATTRIBUTES_FIELD_DATE = 16;
    public static final int FILEFORMAT_CLASSNAME = 17;
    public static final int MAIL_X_TAX_RECEIVER = 18;
    public static final int ANSWER_CREATEINFO = 19;
    public static final int MAIL_X_TAX_SENDER = 20;


    // InputOutput
    // 0 - Include Input and Output
    // 1 - Include only Input
    // 2 - Include only Output
    static public final int IN_OUT = 0;
    static public final int INPUT = 1;
    static public final int OUTPUT = 2;

	/**
	 * Compared by exact string equality with the SIGN_NEEDED slot.
	 */
	static public final String IS_SIGN_YES = "1";
}
