/*
 * Runs checks on the one Doc given at construction and reports each outcome as an
 * MNSTaxOrderErrorHolder. A holder with no arguments means the check passed; otherwise it carries
 * an error description and code from the static map. checkFormat exports the PD attachment through
 * getTaxOrderFile and validates it against a local XSD. checkByMNSXMLChecker runs
 * CheckMNSXMLChecker over the whole document content. checkRealSign looks for a signature that
 * matches a key registered to an SOS organization, and writes the result to the document's signed
 * flag.
 */
package com.priretec.courier.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.stdproc.check.CheckMNSXMLChecker;
import com.priretec.courier.util.exceptions.NoSchemaException;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.SAXException;

import ru.priretec.core.Log;

public class MNSTaxOrderConfirmDocChecker {

	private Doc pdDoc;

	public static final String PD_XSD_NAME 						= "PD_ON_1_891_00_05_01_01.xsd";
	public static final String XSD_PATH								= "Nalog\\XML";
	public static final String SEND_DATE_CONFIRMATION 		= "подтверждениеДатыОтправки";

	/**
	 * Shared by all instances and filled once by the static block below; every error holder built
	 * here takes its description from this map by code.
	 */
	private static HashMap<String, String> errorCodesAndDescr = new HashMap<String, String>();
			
	public static final String FORMAT_CONTROL_IMPOSSIBLE	 	= "0300100000";
	public static final String FILE_DOES_NOT_FIT_XSD_SCHEME	= "0300300001";
	public static final String FILE_XSD_SCHEME_DOES_NOT_EXISTS	= "0300100002";
	public static final String SIGN_IS_INVALID_OR_WRONG		= "0100100000";
	public static final String SOS_ECP_NOVALID					= "0100100007";

	// Коды и описание ошибок
	static {
		errorCodesAndDescr.put(FORMAT_CONTROL_IMPOSSIBLE		, "Форматный  контроль невозможен");
		errorCodesAndDescr.put(FILE_DOES_NOT_FIT_XSD_SCHEME	, "Файл не соответствует xsd-схеме");
		errorCodesAndDescr.put(SIGN_IS_INVALID_OR_WRONG			, "Отсутствие, неправильное указание ЭЦП");
		errorCodesAndDescr.put(SOS_ECP_NOVALID						, "Несоответствие ЭЦП спецоператора ЭЦП, которой подписано подтверждение даты отправки");
		errorCodesAndDescr.put(FILE_XSD_SCHEME_DOES_NOT_EXISTS, "Файл xsd-схемы не найден");
	}
			
	public MNSTaxOrderConfirmDocChecker(Doc doc) {
		this.pdDoc = doc;
	}

	/**
	 * Форматный  контроль файла подтверждения по xsd-схеме
	 * @return профиль по которому можно узнать, прошел ли контроль
	 */
	public MNSTaxOrderErrorHolder checkFormat() {

		// Read and export failures are not thrown: both IOException and SQLException become
		// FORMAT_CONTROL_IMPOSSIBLE.
		File confirmation;
		try {
			confirmation = getTaxOrderFile();
		} catch (IOException e) {
			return new MNSTaxOrderErrorHolder(
					errorCodesAndDescr.get(FORMAT_CONTROL_IMPOSSIBLE), FORMAT_CONTROL_IMPOSSIBLE);
		} catch (SQLException e) {
			return new MNSTaxOrderErrorHolder(
					errorCodesAndDescr.get(FORMAT_CONTROL_IMPOSSIBLE), FORMAT_CONTROL_IMPOSSIBLE);
		}

		// No attachment whose name starts with PD means there is nothing to validate, so the check
		// cannot be done.
		if (null == confirmation)
			return new MNSTaxOrderErrorHolder(
					errorCodesAndDescr.get(FORMAT_CONTROL_IMPOSSIBLE), FORMAT_CONTROL_IMPOSSIBLE);

		// The schema path is joined with a backslash, giving
		// Nalog\XML\PD_ON_1_891_00_05_01_01.xsd.
		SimpleXMLValidator xmlValidator = new SimpleXMLValidator(confirmation,
				new StringBuffer(XSD_PATH).append("\\").append(PD_XSD_NAME).toString());
		
		try {
			// A false result means the file was read but breaks the schema. I/O and SAX exceptions
			// mean validation could not run, and a missing schema gets its own code.
			if (!xmlValidator.validateXml())
				return new MNSTaxOrderErrorHolder(
						errorCodesAndDescr.get(FILE_DOES_NOT_FIT_XSD_SCHEME), FILE_DOES_NOT_FIT_XSD_SCHEME);
		} catch (IOException e) {
			return new MNSTaxOrderErrorHolder(
					errorCodesAndDescr.get(FORMAT_CONTROL_IMPOSSIBLE), FORMAT_CONTROL_IMPOSSIBLE);
		} catch (SAXException e) {
			return new MNSTaxOrderErrorHolder(
					errorCodesAndDescr.get(FORMAT_CONTROL_IMPOSSIBLE), FORMAT_CONTROL_IMPOSSIBLE);
		} catch (NoSchemaException e) {
			return new MNSTaxOrderErrorHolder(
					errorCodesAndDescr.get(FILE_XSD_SCHEME_DOES_NOT_EXISTS), FILE_XSD_SCHEME_DOES_NOT_EXISTS);
		}

		return new MNSTaxOrderErrorHolder();
	}

	public MNSTaxOrderErrorHolder checkByMNSXMLChecker() {

		CheckMNSXMLChecker mnsXMLChecker = new CheckMNSXMLChecker();
		try {
			// Failures are sorted by message text: if "файл" or "парсер" appears after the first
			// character, the check could not run; any other failure counts as a schema mismatch. A
			// word at position 0 does not match.
			mnsXMLChecker.checkDoc(pdDoc.getContent());
		} catch (ECheckFailed eCheckFailed) {

			Log.info("Ошибка при проверке форматным контролем MNSXMLChecker:\n" + eCheckFailed.getMessage());

			if ( (eCheckFailed.getMessage().indexOf("файл") > 0) || (eCheckFailed.getMessage().indexOf("парсер") > 0) )
				return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(FORMAT_CONTROL_IMPOSSIBLE), FORMAT_CONTROL_IMPOSSIBLE);

			return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(FILE_DOES_NOT_FIT_XSD_SCHEME), FILE_DOES_NOT_FIT_XSD_SCHEME);
		}

		return new MNSTaxOrderErrorHolder();
	}

	/**
	 * Scans attachments in list order and exports the first one whose FileName parameter starts
	 * with PD, ignoring case; later matches are ignored, and null means none was found.
	 */
	public File getTaxOrderFile() throws IOException, SQLException {
		
		for (DocAttach da: pdDoc.getContent().getAttachList()) {
			if ( (da.getData().getParam(AttachParams.FileName).toString())
							.toUpperCase().startsWith("PD") )
					return da.getData().exportToFile();
		}
		return null;
	}

	/**
	 * Контроль наличия валидной связки подписанного ЭД и ЭЦП спецоператора: 0100100000
	 *
	 * @return пустой результат, если ЭД подписан ЭЦП спецоператора, иначе ошибку 0100100000
	 * @throws Exception
	 */
	public MNSTaxOrderErrorHolder checkRealSign() throws Exception {
	
		// Starts false, so finding no SOS organization or no registered key ends in
		// SIGN_IS_INVALID_OR_WRONG.
		boolean hasRegisteredTaxSign 	= false;

		List<ExternalOrg> sosOrgList	= new ArrayList<ExternalOrg>(1);

		// Keeps external organizations whose system name starts with "SOS"; the match is
		// case-sensitive.
		for (ExternalOrg eOrg :
				Session.getSession().getCurrentCoreManager().getOrgManager().getExternalOrgList()) {
			if (eOrg.getSystemName().startsWith("SOS")) {
				sosOrgList.add(eOrg);
			}
		}

		// Сопоставление подписи загруженных документов
		if (!sosOrgList.isEmpty()) {
			for (ExternalOrg sosOrg : sosOrgList) {
				List<SignKey> taxSignKeyList =
						Session.getSession().getCurrentCoreManager().getSignManager().getSignKeyListByExternalOrg(sosOrg);

				// For each registered key, the document's signatures are checked by
				// CommonCryptoUtil and an exception from it propagates out. Public key references
				// are then compared ignoring case; one match anywhere sets the flag, and nothing
				// resets it.
				for (SignKey signkey: taxSignKeyList) {
					CommonCryptoUtil.checkDocSign(pdDoc);
					// Поиск ЭЦП спецоператора
					for (ISignInfo signInfo : pdDoc.getContent().getSigns()) {
						if (signInfo.getSignKey().getPublicKeyRef().equalsIgnoreCase(signkey.getPublicKeyRef()))
							hasRegisteredTaxSign = true;
					}
				}
			}
		}
		// The flag is written back on both outcomes, so a failed check sets the document's signed
		// state to false.
		pdDoc.setSigned(hasRegisteredTaxSign);

		return hasRegisteredTaxSign
				? new MNSTaxOrderErrorHolder()
				: new MNSTaxOrderErrorHolder(
						errorCodesAndDescr.get(SIGN_IS_INVALID_OR_WRONG), SIGN_IS_INVALID_OR_WRONG);

	}
}
