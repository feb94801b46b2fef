/*
 * Maps a document type and its exchange and transaction keys to one row of the MnsDocProperty
 * table, holding the row's flags, type codes and numeric IDs. A static initializer loads every row
 * into a shared list. Each getInstanceBy lookup first checks the last result kept in localDocProp,
 * then scans the list through reflective getter calls, and only then queries the table with a
 * keyed query, appending a found row to the list. getInstanceByPacketFileName instead matches
 * three numeric IDs parsed from a file name and never runs a keyed query. Every keyed query goes
 * through newInstance, which locks the system connection for the duration of one query.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.util.MNSUtils;
import com.priretec.util.DBMS;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.core.Log;

/**
 * One instance per table row; every field is assigned only in the constructor and no method
 * changes it afterwards, so instances shared through the static list and cache read the same for
 * every caller.
 */
public class MNSDocumentProperty {
	private String jeDocType;
	private String mnsDocType = null;
	private boolean isMainFile;
	private boolean inPacket;
	private boolean isCrypted = false;
	private boolean isZipped = false;
	private String contentType = null;
	private String exchangeType = null;
	private Integer mainDocState;
	private String transactionType = null;
	private String cryptoType = null;
	private String orgType = null;
	private String correspondentType = null;
	private String attachType = null;
	private String className = null;

	/**
	 * The three IDs start at -1, but the constructor always overwrites them; rows read from the
	 * table get 0 for a NULL ID because getInt returns 0 for SQL NULL.
	 */
	private int exchangeTypeID = -1;
	private int transactionTypeID = -1;
	private int documentTypeID = -1;
	private String subject;
	private boolean isOldFormat;

	public MNSDocumentProperty(final String jeDocType,
							   final String mnsDocType,
							   final boolean isMainDoc,
							   final boolean inPacket,
							   final boolean isCrypted,
							   final boolean isZipped,
							   final String contentType,
							   final String exchangeType,
							   final String transactionType,
							   final String cryptoType,
							   final Integer mainDocState,
							   final String orgType,
							   final String correspondentType,
							   final String attachType,
							   final String className,
							   final int exchangeTypeID,
							   final int transactionTypeID,
							   final int documentTypeID,
							   final String subject,
							   final boolean isOldFormat) {
		this.jeDocType = jeDocType;
		this.mnsDocType = mnsDocType;
		// The isMainDoc argument is stored as isMainFile and read back through isMainFile().
		this.isMainFile = isMainDoc;
		this.inPacket = inPacket;
		this.isCrypted = isCrypted;
		this.isZipped = isZipped;

		this.contentType = contentType;
		this.exchangeType = exchangeType;
		this.transactionType = transactionType;
		this.cryptoType = cryptoType;

		this.mainDocState = mainDocState;
		this.orgType = orgType;
		this.correspondentType = correspondentType;
		this.attachType = attachType;
		this.className = className;

		this.exchangeTypeID = exchangeTypeID;
		this.transactionTypeID = transactionTypeID;
		this.documentTypeID = documentTypeID;
		this.subject = subject;
		this.isOldFormat = isOldFormat;
	}

	/**
	 * Pairs a public no-argument getter name with the value it must return; getPropertyByParam
	 * calls the getter by name on each listed row and compares its result with value.
	 */
	private static class MNSDocumentPropertyParamsMethod {
		private String methodName;
		private Object value;

		public MNSDocumentPropertyParamsMethod(final String methodName,
											   final Object value) {
			this.methodName = methodName;
			this.value = value;
		}

		public String getMethodName() {
			return this.methodName;
		}

		public Object getValue() {
			return this.value;
		}
	}

	/**
	 * Last result returned by any getInstanceBy lookup, shared by all of them as a one-entry
	 * cache; it is null after a lookup that found nothing, so the next call skips the cache check.
	 */
	private static MNSDocumentProperty localDocProp = null;
	/**
	 * Set only after loadAll has read the whole table; it stays false when the load throws, so
	 * getInstanceByPacketFileName tries again.
	 */
	private static boolean isAllLoad = false;

	// Список результата выборки
	private static List<MNSDocumentProperty> mnsDocumentProperty;

	static {
		// The list must exist before loadAll runs because loadAll appends to it; a failed load is
		// only logged, and rows added before the error stay in the list.
		mnsDocumentProperty = new ArrayList<>(1);
		try {
			MNSDocumentProperty.loadAll();
		} catch (SQLException ex) {
			Log.error("Ошибка загрузки параметров из MNSDocProperty", ex);
		}
	}

	/**
	 * Возвращаем элемент списка по значению параметров
	 * @param params - набор параметров
	 * @return Элемент из списка
	 */
	private static MNSDocumentProperty getPropertyByParam(final MNSDocumentPropertyParamsMethod... params) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		// With no criteria nothing is matched, so null is returned rather than the first row.
		if (params.length == 0) return null;

		// Rows are tested in list order, table rows first and then rows appended by later lookups;
		// the first row whose every getter result equals its wanted value wins.
		for (MNSDocumentProperty docProp : mnsDocumentProperty) {
			boolean isOK = true;
			if (docProp == null) continue;

			for (MNSDocumentPropertyParamsMethod param : params) {
				String nameMetod = param.getMethodName();
				Object value = param.getValue();

				// getMethod finds only public methods, so each name must be a public getter of
				// this class, or NoSuchMethodException reaches the caller.
				Method method = docProp.getClass().getMethod(nameMetod);
				Object retValue = method.invoke(docProp);
				// The comparison is case-sensitive, unlike the cache checks, and is called on the
				// wanted value, so a null value throws NullPointerException; because the string
				// getters turn NULL columns into an empty string, a wanted value of "" matches a
				// row whose column is NULL.
				if (!value.equals(retValue)) {
					isOK = false;
					break;
				}
			}

			if (isOK) return docProp;
		}

		return null;
	}

	/**
	 * Загружаем все значения из таблицы MNSDocProperty
	 */
	private static void loadAll() throws SQLException {
		// After one successful load, later calls return at once without touching the database.
		if (isAllLoad) return;

		DBMS db = DBMS.getSystemDBMS();
		// The connection stays locked until the outer finally block releases it, even when the
		// query or the row mapping throws.
		db.lockConnection();
		try {
			PreparedStatement stmt = db.prepareStatement(QUERY_MAIN);
			try {
				ResultSet rs = stmt.executeQuery();
				try {
					// Пробегаем по выборке
					MNSDocumentProperty documentProperty;
					// Each newInstance call advances the cursor by one row and returns null after
					// the last row, which ends the loop.
					while ((documentProperty = MNSDocumentProperty.newInstance(rs)) != null) {
						if (!mnsDocumentProperty.contains(documentProperty)) mnsDocumentProperty.add(documentProperty);
					}
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			db.releaseConnection();
		}

		// Reached only when no exception escaped, so a failed load leaves the flag false.
		isAllLoad = true;
	}

	/**
	 * По заданному ЭСД находим общий класс
	 *
	 * @param docType ЭСД
	 * @return Общий класс
	 */
	public static MNSDocumentProperty getInstanceByJEDocType(final String docType) throws Exception {
		// The cache check ignores case, e.g. a cached JEDocType of "ABC" satisfies a request for
		// "abc", whereas the list scan below needs an exact match; a null docType fails this check
		// and then throws NullPointerException in getPropertyByParam.
		if (localDocProp != null && localDocProp.getJEDocType().equalsIgnoreCase(docType))
			return localDocProp;

		boolean add = false;
		MNSDocumentProperty docProp = getPropertyByParam(new MNSDocumentPropertyParamsMethod("getJEDocType", docType));
		if (docProp == null) {
			// On a list miss the table is queried directly, so a row added to the table after
			// loadAll ran can still be found and is then appended to the list.
			docProp = newInstanceByJEDocType(docType);
			add = true;
		}

		// When no row matches, newInstance returns null; null is stored here but is not appended
		// to the list.
		localDocProp = docProp;
		if (add && docProp != null) mnsDocumentProperty.add(docProp);
		return localDocProp;
	}

	/**
	 * По заданному типу документа СЭД находим общий класс
	 */
	public static MNSDocumentProperty getInstanceByMNSDocType(final String typeExchange, final String docType) throws Exception {
		// Both the document type and the exchange type must match the cached row, ignoring case.
		if (localDocProp != null && localDocProp.getMNSDocType().equalsIgnoreCase(docType) && localDocProp.getExchangeType().equalsIgnoreCase(typeExchange))
			return localDocProp;

		boolean add = false;
		MNSDocumentProperty docProp = getPropertyByParam(new MNSDocumentPropertyParamsMethod("getMNSDocType", docType), new MNSDocumentPropertyParamsMethod("getExchangeType", typeExchange));
		if (docProp == null) {
			// Arguments go in as exchange type then document type, the reverse of the query's
			// placeholders; newInstanceByMNSDocType puts them back in placeholder order.
			docProp = newInstanceByMNSDocType(typeExchange, docType);
			add = true;
		}

		localDocProp = docProp;
		if (add && docProp != null) mnsDocumentProperty.add(docProp);
		return localDocProp;
	}

	/**
	 * Находим общий класс по ЭСД и типу СЭД
	 */
	public static MNSDocumentProperty getInstanceByJEDocTypeAndExchangeType(final String jeDocType, final String typeExchange) throws Exception {
		if (localDocProp != null && localDocProp.getJEDocType().equalsIgnoreCase(jeDocType) && localDocProp.getExchangeType().equalsIgnoreCase(typeExchange))
			return localDocProp;

		boolean add = false;
		MNSDocumentProperty docProp = getPropertyByParam(new MNSDocumentPropertyParamsMethod("getJEDocType", jeDocType), new MNSDocumentPropertyParamsMethod("getExchangeType", typeExchange));
		if (docProp == null) {
			docProp = newInstanceByJEDocTypeAndExchangeType(jeDocType, typeExchange);
			add = true;
		}

		localDocProp = docProp;
		if (add && docProp != null) mnsDocumentProperty.add(docProp);
		return localDocProp;
	}

	/**
	 * Находим общий класс по ЭСД и транзакции экспорта/импорта
	 */
	public static MNSDocumentProperty getInstanceByJEDocTypeAndTransactionType(final String jeDocType, final String transactionType) throws Exception {
		if (localDocProp != null && localDocProp.getJEDocType().equalsIgnoreCase(jeDocType) && localDocProp.getTransactionType().equalsIgnoreCase(transactionType))
			return localDocProp;

		boolean add = false;
		MNSDocumentProperty docProp = getPropertyByParam(new MNSDocumentPropertyParamsMethod("getJEDocType", jeDocType), new MNSDocumentPropertyParamsMethod("getTransactionType", transactionType));
		if (docProp == null) {
			docProp = newInstanceByJEDocTypeAndTransactionType(jeDocType, transactionType);
			add = true;
		}

		localDocProp = docProp;
		if (add && docProp != null) mnsDocumentProperty.add(docProp);
		return localDocProp;
	}

	/**
	 * Находим общий класс по ЭСД, типу СЭД и транзакции экспорта/импорта
	 */
	public static MNSDocumentProperty getInstanceByJEDocTypeAndExchangeTypeAndTransactionType(final String jeDocType,
																							  final String exchangeType,
																							  final String transactionType) throws Exception {
		// All three keys must match for the cached row to be reused; the list scan then checks
		// them in the order JEDocType, TransactionType, ExchangeType, stopping at the first
		// mismatch.
		if (localDocProp != null && localDocProp.getJEDocType().equalsIgnoreCase(jeDocType) && localDocProp.getExchangeType().equalsIgnoreCase(exchangeType) && localDocProp
				.getTransactionType().equalsIgnoreCase(transactionType))
			return localDocProp;

		boolean add = false;
		MNSDocumentProperty docProp = getPropertyByParam(new MNSDocumentPropertyParamsMethod("getJEDocType", jeDocType),
				new MNSDocumentPropertyParamsMethod("getTransactionType", transactionType),
				new MNSDocumentPropertyParamsMethod("getExchangeType", exchangeType));
		if (docProp == null) {
			docProp = newInstanceByJEDocTypeAndExchangeTypeAndTransactionType(jeDocType, exchangeType, transactionType);
			add = true;
		}

		localDocProp = docProp;
		if (add && docProp != null) mnsDocumentProperty.add(docProp);
		return localDocProp;
	}

	/**
	 * Находим общий класс по типу документа СЭД и транзакции экспорта/импорта
	 */
	public static MNSDocumentProperty getInstanceByMNSDocTypeAndTransactionType(final String mnsDocType, final String transactionType) throws Exception {
		if (localDocProp != null && localDocProp.getMNSDocType().equalsIgnoreCase(mnsDocType) && localDocProp.getTransactionType().equalsIgnoreCase(transactionType))
			return localDocProp;

		boolean add = false;
		MNSDocumentProperty docProp = getPropertyByParam(new MNSDocumentPropertyParamsMethod("getMNSDocType",
				mnsDocType), new MNSDocumentPropertyParamsMethod("getTransactionType", transactionType));
		if (docProp == null) {
			docProp = newInstanceByMNSDocTypeAndTransactionType(mnsDocType, transactionType);
			add = true;
		}

		localDocProp = docProp;
		if (add && docProp != null) mnsDocumentProperty.add(docProp);
		return localDocProp;
	}

	/**
	 * fieldExchange is dereferenced on every path, so it must not be null.
	 */
	public static MNSDocumentProperty getInstanceByFieldExchange(final MNSUtils.FieldExchange fieldExchange) throws Exception {
		if (localDocProp != null &&
				localDocProp.getExchangeType().equalsIgnoreCase(fieldExchange.getExchangeType()) &&
				localDocProp.getMNSDocType().equalsIgnoreCase(fieldExchange.getMnsDocType()) &&
				localDocProp.getTransactionType().equalsIgnoreCase(fieldExchange.getTransactionType())) {
			return localDocProp;
		}

		boolean add = false;
		MNSDocumentProperty docProp = getPropertyByParam(new MNSDocumentPropertyParamsMethod("getMNSDocType",
						fieldExchange.getMnsDocType()),
				new MNSDocumentPropertyParamsMethod("getTransactionType", fieldExchange.getTransactionType()),
				new MNSDocumentPropertyParamsMethod("getExchangeType", fieldExchange.getExchangeType()));

		if (docProp == null) {
			// No named newInstanceBy method covers this query, so the generic newInstance is
			// called directly with values in placeholder order: document type, exchange type,
			// transaction type.
			docProp = newInstance(QUERY_BY_MNSDOCTYPE_AND_EXCHANGETYPE_AND_TRANSACTIONTYPE,
					fieldExchange.getMnsDocType(),
					fieldExchange.getExchangeType(),
					fieldExchange.getTransactionType());
			add = true;
		}

		localDocProp = docProp;
		if (add && docProp != null) mnsDocumentProperty.add(docProp);
		return localDocProp;
	}

	/**
	 * Получение общего класса по имени файла
	 */
	public static MNSDocumentProperty getInstanceByPacketFileName(final String fileName) {
		// Matches on the three IDs taken from the file name. Only the loaded list and localDocProp
		// are searched, after loading the table again if the earlier load failed; localDocProp is
		// not updated.
		if (!isAllLoad) {
			try {
				MNSDocumentProperty.loadAll();
			} catch (SQLException ex) {
				Log.error("Ошибка загрузки параметров из MNSDocProperty", ex);
			}
		}
		// The three IDs come from MNSUtils parsing the file name; they are compared with the
		// CirculationDocID, TransactionTypeID and DocumentTypeID columns read by
		// newInstance(ResultSet).
		int exchangeTypeID = MNSUtils.getExchangeIDByFileName(fileName);
		int transactionTypeID = MNSUtils.getTransactionIDByFileName(fileName);
		int documentTypeID = MNSUtils.getDocumentIDByFileName(fileName);

		if (localDocProp != null &&
				localDocProp.getExchangeTypeID() == exchangeTypeID &&
				localDocProp.getTransactionTypeID() == transactionTypeID &&
				localDocProp.getDocumentTypeID() == documentTypeID) {
			return localDocProp;
		}

		// The first row in list order with all three IDs equal is returned; with no match the
		// result is null and the table is not queried by key.
		for (MNSDocumentProperty documentProperty : mnsDocumentProperty) {
			if (documentProperty == null) continue;

			if (documentProperty.getExchangeTypeID() == exchangeTypeID &&
					documentProperty.getTransactionTypeID() == transactionTypeID &&
					documentProperty.getDocumentTypeID() == documentTypeID) {
				return documentProperty;
			}
		}

		return null;
	}

	/**
	 * Общий класс создаём по ЭСД
	 *
	 * @param docType ЭСД
	 * @return Общий класс
	 */
	public static MNSDocumentProperty newInstanceByJEDocType(final String docType) throws SQLException {
		return newInstance(QUERY_BY_JEDOCTYPE, docType);
	}

	/**
	 * Находим общий класс по типу документа СЭД и типу СЭД
	 *
	 * @param typeExchange СЭД
	 * @param docType	тип документа СЭД
	 */
	public static MNSDocumentProperty newInstanceByMNSDocType(final String typeExchange, final String docType) throws SQLException {
		// QUERY_BY_MNSDOCTYPE_AND_TYPEEXCHANGE binds MnsDocType first, so docType is passed before
		// typeExchange even though the parameters are declared the other way round.
		return newInstance(QUERY_BY_MNSDOCTYPE_AND_TYPEEXCHANGE, docType, typeExchange);
	}

	/**
	 * Находим общий класс по ЭСД, типу СЭД
	 */
	public static MNSDocumentProperty newInstanceByJEDocTypeAndExchangeType(final String jeDocType, final String typeExchange) throws SQLException {
		return newInstance(QUERY_BY_JEDOCTYPE_AND_EXCHANGETYPE, jeDocType, typeExchange);
	}

	/**
	 * Находим общий класс по ЭСД и транзакции экспорта/импорта
	 */
	public static MNSDocumentProperty newInstanceByJEDocTypeAndTransactionType(final String jeDocType, final String transactionType) throws SQLException {
		return newInstance(QUERY_BY_JEDOCTYPE_AND_TRANSACTIONTYPE, jeDocType, transactionType);
	}

	/**
	 * Находим общий класс по ЭСД, типу СЭД и транзакции экспорта/импорта
	 */
	public static MNSDocumentProperty newInstanceByJEDocTypeAndExchangeTypeAndTransactionType(final String jeDocType,
																							  final String exchangeType,
																							  final String transactionType) throws SQLException {
		return newInstance(QUERY_BY_JEDOCTYPE_AND_EXCHANGETYPE_AND_TRANSACTIONTYPE, jeDocType, exchangeType, transactionType);
	}

	/**
	 * Находим общий класс по типу документа СЭД и транзакции экспорта/импорта
	 */
	public static MNSDocumentProperty newInstanceByMNSDocTypeAndTransactionType(final String mnsDocType, final String transactionType) throws SQLException {
		return newInstance(QUERY_BY_MNSDOCTYPE_AND_TRANSACTIONTYPE, mnsDocType, transactionType);
	}

	// Запросы к базе данных
	private static final String QUERY_MAIN = "SELECT JEDocType, MnsDocType, isMainDoc, InPacket, IsCrypted, IsZipped, ContentType, TypeExchange, TransactionType, CryptoType, MainDocState, OrgType, CorrespondentType, AttachType, ClassName, CirculationDocID, TransactionTypeID, DocumentTypeID, Subject, OldFormat FROM MnsDocProperty";

	/**
	 * Each keyed query appends a WHERE clause to QUERY_MAIN and so keeps the column order that
	 * newInstance(ResultSet) reads by position.
	 */
	private static final String QUERY_BY_JEDOCTYPE = QUERY_MAIN + " WHERE JEDocType=?";
	private static final String QUERY_BY_MNSDOCTYPE = QUERY_MAIN + " WHERE MnsDocType=?";
	private static final String QUERY_BY_MNSDOCTYPE_AND_TYPEEXCHANGE = QUERY_MAIN + " WHERE MnsDocType=? AND TypeExchange=?";
	private static final String QUERY_BY_MNSDOCTYPE_AND_TRANSACTIONTYPE = QUERY_MAIN + " WHERE MnsDocType=? AND TransactionType=?";
	private static final String QUERY_BY_MNSDOCTYPE_AND_EXCHANGETYPE_AND_TRANSACTIONTYPE = QUERY_MAIN + " WHERE MnsDocType=? AND TypeExchange=? AND TransactionType=?";
	private static final String QUERY_BY_JEDOCTYPE_AND_EXCHANGETYPE = QUERY_MAIN + " WHERE JEDocType=? AND TypeExchange=?";
	private static final String QUERY_BY_JEDOCTYPE_AND_TRANSACTIONTYPE = QUERY_MAIN + " WHERE JEDocType=? AND TransactionType=?";
	private static final String QUERY_BY_JEDOCTYPE_AND_EXCHANGETYPE_AND_TRANSACTIONTYPE = QUERY_MAIN + " WHERE JEDocType=? AND TypeExchange=? AND TransactionType=?";

	// Распределяем значения для основных полей
	private static MNSDocumentProperty newInstance(final ResultSet rs) throws SQLException {
		// Maps only the row reached by this one cursor advance; loadAll calls it repeatedly until
		// it returns null to read every row.
		if (!rs.next()) return null;

		// MainDocState is read with getObject so that SQL NULL stays null, where getInt would give
		// 0; the cast needs the driver to return an Integer for this column, otherwise
		// ClassCastException is thrown.
		Object object = rs.getObject(11);
		Integer mainDocStateValue = null;
		if (object != null) mainDocStateValue = (Integer) object;
		// Arguments follow QUERY_MAIN's column order, so column 16, CirculationDocID, becomes
		// exchangeTypeID; NULL boolean and int columns become false and 0 through getBoolean and
		// getInt.
		return new MNSDocumentProperty(rs.getString(1),
				rs.getString(2),
				rs.getBoolean(3),
				rs.getBoolean(4),
				rs.getBoolean(5),
				rs.getBoolean(6),
				rs.getString(7),
				rs.getString(8),
				rs.getString(9),
				rs.getString(10),
				mainDocStateValue,
				rs.getString(12),
				rs.getString(13),
				rs.getString(14),
				rs.getString(15),
				rs.getInt(16),
				rs.getInt(17),
				rs.getInt(18),
				rs.getString(19),
				rs.getBoolean(20));
	}

	/**
	 * Основной метод получения общего класса
	 * @param query запрос к БД
	 * @param docType тип документа ЭСД или СЭД
	 * @param params Дополнительные параметры : СЭД, транзакция экспорта/импорта
	 * @return Общий класс
	 */
	public static MNSDocumentProperty newInstance(final String query, final String docType, final String... params) throws SQLException {
		// Placeholders are bound from index 1: docType first, then each extra param in order, so
		// the query must have exactly 1 plus params.length placeholders; e.g.
		// QUERY_BY_JEDOCTYPE_AND_EXCHANGETYPE takes the JEDocType at 1 and the exchange type at 2.
		DBMS db = DBMS.getSystemDBMS();
		db.lockConnection();
		try {
			PreparedStatement stmt = db.prepareStatement(query);
			try {
				int index = 1;
				stmt.setString(index++, docType);
				if (params != null) {
					for (String param : params) {
						stmt.setString(index++, param);
					}
				}

				ResultSet rs = stmt.executeQuery();
				try {
					// Only the first matching row is mapped and returned; any further rows are
					// dropped when the result set closes, and null comes back when no row matches.
					return newInstance(rs);
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			db.releaseConnection();
		}
	}

	// Наименование класса
	public String getClassName() {
		return (className == null) ? "" : className;
	}

	// Тип документа ЭСД
	public String getJEDocType() {
		// Returning an empty string for a NULL column lets the cache checks call equalsIgnoreCase
		// on the result without a null test.
		return (jeDocType == null) ? "" : jeDocType;
	}

	// Тип документа СЭД
	public String getMNSDocType() {
		return (mnsDocType == null) ? "" : mnsDocType;
	}

	// Является ли главным файлом?
	public boolean isMainFile() {
		return isMainFile;
	}

	// Вложен ли в пакет?
	public boolean inPacket() {
		return inPacket;
	}

	// Тип содержимого
	public String getContentType() {
		return (contentType == null) ? "" : contentType;
	}

	// Тип СЭД
	public String getExchangeType() {
		return (exchangeType == null) ? "" : exchangeType;
	}

	// Тип транзакции
	public String getTransactionType() {
		return (transactionType == null) ? "" : transactionType;
	}

	// Тип крипты
	public String getCryptoType() {
		return (cryptoType == null) ? "" : cryptoType;
	}

	// Код организации
	public String getOrgType() {
		return (orgType == null) ? "" : orgType;
	}

	// Код корреспондента
	public String getCorrespondentType() {
		return (correspondentType == null) ? "" : correspondentType;
	}

	// Код вложенного файла
	public String getAttachType() {
		return (attachType == null) ? "" : attachType;
	}

	// Зашифрован?
	public boolean isCrypted() {
		return isCrypted;
	}

	// Запакован?
	public boolean isZipped() {
		return isZipped;
	}

	// Статус основного документа
	public Integer getMainDocState() {
		// Unlike the string getters, this one returns null when the column was NULL.
		return mainDocState;
	}

	// Код СЭД
	public int getExchangeTypeID() {
		return exchangeTypeID;
	}

	// Код транзакции экспорта/импорта
	public int getTransactionTypeID() {
		return transactionTypeID;
	}

	// Код операции документа
	public int getDocumentTypeID() {
		return documentTypeID;
	}

	// Тема
	public String getSubject() {
		return (subject == null) ? "" : subject;
	}

	// По имени файла выбираем тему
	public static String getSubjectByFileName(final String fileName) {
		// Goes through the file-name lookup, so it may reload the table if the first load failed.
		MNSDocumentProperty docProp = getInstanceByPacketFileName(fileName);
		if (docProp == null) return null;

		// The result is null when no row matches, but an empty string when the matched row has no
		// subject.
		return docProp.getSubject();
	}

	public boolean isOldFormat() {
		return isOldFormat;
	}
}
