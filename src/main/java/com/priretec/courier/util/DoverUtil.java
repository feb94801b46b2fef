/*
 * Validates the Dover XML attached to a Doc and builds user-facing messages about it. A Doc's
 * attachments are scanned for one whose file name starts with either prefix; that attachment is
 * exported to a temporary file, parsed through XMLPersistence into a Dover, and its surname and
 * first-name fields are checked in three alternative blocks. Both message builders reuse the same
 * export-and-parse path. A failed lookup or parse gives a null Dover, which fails the check and
 * reduces each message to its fixed header. All methods are static and share only the constants.
 */
package com.priretec.courier.util;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.Dover;

public class DoverUtil {
	/**
	 * Both prefixes are compared against the upper-cased attachment file name, so they must stay
	 * uppercase for the match to ignore case.
	 */
	public final static String OLD_DOVER_PREFIX = "NO_DOVER";
	public final static String NEW_DOVER_PREFIX = "ON_DOV";

	/**
	 * Declared final and true, so isCheckingDover as written always returns true.
	 */
	public static final boolean checkingDover = true;

	public static boolean isCheckingDover(){
		return checkingDover;
	}

	/**
	 * Метод возвращает признак корректности заполнения данных доверенности.
	 * Для документов других типов возвращается TRUE
	 */
	public static boolean checkDover( Doc doc) {
		// The type name is compared ignoring case, and any other type skips the check and counts
		// as valid. The literal "ON_DOV" has the same value as NEW_DOVER_PREFIX but is written out
		// separately.
		if ( doc.getType().getSystemName().equalsIgnoreCase( "MNS_DOV" ) ||
				doc.getType().getSystemName().equalsIgnoreCase( "ON_DOV" )) {
			File dovFile = getDoverFile(doc);
			Dover dover = getDover( dovFile);
			// A null Dover counts as invalid. That covers no matching attachment, a failed export
			// and a failed parse, so a Dover-type document without a readable attachment never
			// passes.
			return dover != null && isCorrectTagFio(dover);
		} else return true;
	}

	/**
	 * Метод возвращает файл - доверенность, формат файла xml
	 */
	public static File getDoverFile(Doc doc) {
		File doverFile = null;
		// The loop does not stop at the first match, so when several attachments match, the last
		// one in getAttaches order is returned. For example, with NO_DOVER_1.xml followed by
		// ON_DOV_2.xml, the file exported from ON_DOV_2.xml is returned.
		for ( DocAttach da : doc.getContent().getAttaches()) {
			//если название файла вложения начинается с NO_DOVER или ON_DOV
			if ( (da.getData().getParam(AttachParams.FileName).toString().toUpperCase().startsWith(OLD_DOVER_PREFIX)) ||
					(da.getData().getParam(AttachParams.FileName).toString().toUpperCase().startsWith(NEW_DOVER_PREFIX))) {
				// A database or I/O failure on any matching attachment aborts the whole scan with
				// null, even if an earlier attachment was already exported.
				try {
					doverFile = da.getData().exportToFile( );
				} catch ( SQLException e ) {
					Log.error( "Ошибка при работе с БД при получении файла вложения:\n" , e );
					return null;
				} catch ( IOException e ) {
					Log.error( "Ошибка ввода/вывода при получении файла вложения:\n" , e );
					return null;
				}
				// The exported file is removed only when the JVM exits, so callers can keep
				// reading it for the life of the process. Each call leaves one more such file
				// until then.
				doverFile.deleteOnExit();
			}
		}
		return doverFile;
	}

	/**
	 * Метод  возвращает объект класса Dover по файлу доверенности типа xml
	 */
	public static Dover getDover( File dovFile) {
		Dover dover = null;
		// Null input, such as when getDoverFile found nothing, returns null without logging.
		if ( dovFile == null ) {
			return null;
		}
		try {
			// The stream is closed in the finally block whether load succeeds or throws. Any
			// exception, including a missing file or the close itself failing, is logged and
			// turned into a null result.
			FileInputStream is = new FileInputStream( dovFile );
			try {
				dover = ( Dover ) XMLPersistence.load( Dover.class, is );
			} finally {
				is.close( );
			}
		} catch (Exception e) {
			Log.error( "Ошибка при связывании xml-файла и класса", e);
		}
		return dover;
	}

	/**
	 * Метод проверяет корректность заполнения полей Фамилия, Имя
	 * в трех группах сведений. Если хотя бы одна группа заполнена корректно,
	 * то ФИО считается верно заполнено, возвращается TRUE
	 */

	public static boolean isCorrectTagFio(Dover dover) {
		// The blocks are tried in the order witness, representative, Dover, and the first one that
		// passes stops evaluation. One complete block is enough even if the other two are absent.
		if (isCorrectWitBlock(dover) || isCorrectPLBlock(dover) || isCorrectDoverBlock(dover))
			return true;
		else
			return false;
	}

	/**
	 * Метод проверяет корректность заполнения полей Фамилия, Имя
	 * в сведениях о физическом лице блока Udostov.
	 */

	public static boolean isCorrectWitBlock(Dover dover) {
		// Each level is null-checked before the next getter is called. Only isEmpty is tested, so
		// a surname of " " passes while "" fails.
		return (dover.getDocument().getUdostov() != null &&
				dover.getDocument().getUdostov().getSvFizLitz() != null &&
				dover.getDocument().getUdostov().getSvFizLitz().getFio() != null &&
				dover.getDocument().getUdostov().getSvFizLitz().getFio().getFamilia() != null &&
				dover.getDocument().getUdostov().getSvFizLitz().getFio().getImya() != null &&
				!dover.getDocument().getUdostov().getSvFizLitz().getFio().getFamilia().isEmpty() &&
				!dover.getDocument().getUdostov().getSvFizLitz().getFio().getImya().isEmpty());
	}

	/**
	 * Метод проверяет корректность заполнения полей Фамилия, Имя
	 * руководителя организации в блоке SvPredst (NPJUL).
	 */

	public static boolean isCorrectPLBlock(Dover dover) {
		// Same rule as the witness check, applied to the organisation head under SvPredst and
		// NPJUL.
		return (dover.getDocument().getSvPredst() != null &&
				dover.getDocument().getSvPredst().getNPJUL() != null &&
				dover.getDocument().getSvPredst().getNPJUL().getSvRukOrg() != null &&
				dover.getDocument().getSvPredst().getNPJUL().getSvRukOrg().getFio() != null &&
				dover.getDocument().getSvPredst().getNPJUL().getSvRukOrg().getFio().getFamilia() != null &&
				dover.getDocument().getSvPredst().getNPJUL().getSvRukOrg().getFio().getImya() != null &&
				!dover.getDocument().getSvPredst().getNPJUL().getSvRukOrg().getFio().getFamilia().isEmpty() &&
				!dover.getDocument().getSvPredst().getNPJUL().getSvRukOrg().getFio().getImya().isEmpty());
	}

	/**
	 * Метод проверяет корректность заполнения полей Фамилия, Имя
	 * руководителя организации в блоке SvDover (SvJULFL/JUL).
	 */

	public static boolean isCorrectDoverBlock(Dover dover) {
		// Same rule again, with one extra level: SvDover, then SvJULFL, then JUL, then SvRukOrg.
		return (dover.getDocument().getSvDover() != null &&
				dover.getDocument().getSvDover().getSvJULFL() != null &&
				dover.getDocument().getSvDover().getSvJULFL().getJUL() != null &&
				dover.getDocument().getSvDover().getSvJULFL().getJUL().getSvRukOrg() != null &&
				dover.getDocument().getSvDover().getSvJULFL().getJUL().getSvRukOrg().getFio() != null &&
				dover.getDocument().getSvDover().getSvJULFL().getJUL().getSvRukOrg().getFio().getFamilia() != null &&
				dover.getDocument().getSvDover().getSvJULFL().getJUL().getSvRukOrg().getFio().getImya() != null &&
				!dover.getDocument().getSvDover().getSvJULFL().getJUL().getSvRukOrg().getFio().getFamilia().isEmpty() &&
				!dover.getDocument().getSvDover().getSvJULFL().getJUL().getSvRukOrg().getFio().getImya().isEmpty());
	}

	/**
	 * Метод возвращает сообщение о незаполненных полях ФИО доверенности
	 */
	public static String getDoverProperties( Doc doc) {
		// This re-exports and re-parses the attachment instead of reusing a result from
		// checkDover, so each call creates another temporary file.
		File dovFile = getDoverFile(doc);
		Dover dover = getDover( dovFile);
		return getDoverProperties(dover);
	}

	/**
	 * Метод возвращает сообщение о незаполненных полях ФИО доверенности
	 */

	public static String getDoverProperties( Dover dover)  {
		// The header and instructions are always emitted. Details follow only when a Dover was
		// parsed.
		StringBuilder result = new StringBuilder( "Доверенность не создана, т.к. содержит не заполненные поля ФИО:\n" );
		result.append( "Необходимо выполнить обработку доверенностей," ).append("\n");
		result.append( "которая доступна из пункта меню \"Сервис\", пункт" ).append("\n");
		result.append( "\"Обработка справочника доверенностей\"" ).append("\n");
		result.append( "------------------------------------------------" ).append("\n");
		if (dover == null) return result.toString();
		// The number and both dates are appended in their default string form.
		result.append( "Номер доверенности: " ).append(dover.getDocument().getUchSvDov().getNomDover()).append("\n");
		result.append( "Дата начала действия доверенности: " ).append( dover.getDocument().getUchSvDov().getDataNach()).append("\n");
		result.append( "Дата окончания действия доверенности: " ).append( dover.getDocument().getUchSvDov().getDataOkon()).append("\n" );
		// The representative section needs the whole SvUpPred, SvPred, SvOrg chain to be present.
		// Within it, INN and organisation name are each appended only when non-null.
		if(dover.getDocument().getSvUpPred() != null &&
				dover.getDocument().getSvUpPred().getSvPred() != null &&
				dover.getDocument().getSvUpPred().getSvPred().getSvOrg() != null ) {
			if (dover.getDocument().getSvUpPred().getSvPred().getSvOrg().getInnJUL() != null)
				result.append( "ИНН уполномоченного представителя: " ).append( dover.getDocument().getSvUpPred().getSvPred().getSvOrg().getInnJUL()).append("\n" );
			if (dover.getDocument().getSvUpPred().getSvPred().getSvOrg().getNaimOrg() != null)
				result.append( "Наименование организации уполномоченного представителя: " ).append( dover.getDocument().getSvUpPred().getSvPred().getSvOrg().getNaimOrg()).append("\n" );
		}
		return result.toString();	}

	/**
	 * Метод возвращает сообщение о блокировке отправки документа
	 */

	public static String getDoverPropertiesForSend( Doc doc) {
		// This uses the same attachment lookup and parsing as getDoverProperties(Doc), with the
		// same side effect of one more temporary file.
		File dovFile = getDoverFile(doc);
		Dover dover = getDover( dovFile);
		return getDoverPropertiesForSend(dover);
	}

	/**
	 * Метод возвращает сообщение о блокировке отправки документа
	 */

	public static String getDoverPropertiesForSend( Dover dover)  {
		// This differs from getDoverProperties(Dover) only in its header, which adds the
		// instruction to delete and re-import the document. The detail lines are identical, so a
		// change to one method should usually be mirrored in the other.
		StringBuilder result = new StringBuilder( "Отправка документа заблокирована, \n" );
		result.append( "т.к. доверенность не содержит обязательные для заполнения поля ФИО.\n" );
		result.append( "Необходимо выполнить обработку доверенностей," ).append("\n");
		result.append( "которая доступна из пункта меню \"Сервис\", пункт" ).append("\n");
		result.append( "\"Обработка справочника доверенностей\"" ).append("\n");
		result.append( "------------------------------------------------" ).append("\n");
		result.append( "После выполнения обработки доверенности необходимо удалить" ).append("\n");
		result.append( "проблемный документ НБО и импортировать его снова." ).append("\n");
		result.append( "------------------------------------------------" ).append("\n");
		if (dover == null) return result.toString();
		result.append( "Номер доверенности: " ).append(dover.getDocument().getUchSvDov().getNomDover()).append("\n");
		result.append( "Дата начала действия доверенности: " ).append( dover.getDocument().getUchSvDov().getDataNach()).append("\n");
		result.append( "Дата окончания действия доверенности: " ).append( dover.getDocument().getUchSvDov().getDataOkon()).append("\n" );
		if(dover.getDocument().getSvUpPred() != null &&
				dover.getDocument().getSvUpPred().getSvPred() != null &&
				dover.getDocument().getSvUpPred().getSvPred().getSvOrg() != null ) {
			if (dover.getDocument().getSvUpPred().getSvPred().getSvOrg().getInnJUL() != null)
				result.append( "ИНН уполномоченного представителя: " ).append( dover.getDocument().getSvUpPred().getSvPred().getSvOrg().getInnJUL()).append("\n" );
			if (dover.getDocument().getSvUpPred().getSvPred().getSvOrg().getNaimOrg() != null)
				result.append( "Наименование организации уполномоченного представителя: " ).append( dover.getDocument().getSvUpPred().getSvPred().getSvOrg().getNaimOrg()).append("\n" );
		}
		return result.toString();
	}
}
