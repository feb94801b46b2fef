/*
 * Packs declaration documents into one zip archive per document in a directory the user picks,
 * then shows a modal summary of how many were exported. The list-level execute asks for the
 * directory, keeps it in dirExport and passes the list to the superclass; execute(Doc) validates
 * one document and writes its archive. Each archive holds the declaration attachment, a CMS bundle
 * of the content signatures, a bundle from the document's sign block, and the linked receipt
 * attachment with its own sign-block bundle. The static block registers the Bouncy Castle provider
 * that the "BC" calls use.
 */
package com.priretec.courier.process;

import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocSignContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.MNSUtils;
import com.priretec.mns.doc.MNSDocState;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.LittleEndian;
import com.priretec.util.StreamPump;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertStoreException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.NoSuchStoreException;

public class ExportOnFormatFNS extends DocListProcess
{
	/** размер целочисленного в байтах */
	private static final int INT_SIZE = 4;
	/** каталог для сохранения пакетов для загрузки на ФНС */
	private File						dirExport	= new File(".");

	public ExportOnFormatFNS()
	{
		super();
	}

	@Override
	public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception
	{
		// Registered as a process listener so that failures reported while the superclass runs
		// collect here; they are counted for the summary and decide whether the details button is
		// enabled.
		final ProcessResultCollector pResults = new ProcessResultCollector("Результаты экспорта");
		addProcessListener(pResults);
		final boolean dirSelected = selectDirectoryToExport(UITools.getComponentOwner(pi.getParentComponent()));
		// When the chooser is cancelled or the directory is not writable, no document is processed
		// and a task error with no document is recorded, but the summary dialog is still shown.
		if (false == dirSelected)
			pResults.registerTaskError("Отменена пользователем", null);
		else
			super.execute(pi, docList);

		final JDialog results = new JDialog((Window) UITools.getComponentOwner(pi.getParentComponent()));
		results.setMinimumSize(new Dimension(400, 200));
		results.setTitle("Результаты экспорта");
		results.setModal(true);

		JPanel buttonPanel = new JPanel();
		results.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		JButton btnOK = new JButton("ОК");
		btnOK.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				results.setVisible(false);
			}
		});
		buttonPanel.add(btnOK);
		JButton btnViewResult = new JButton("Подробности");
		// The details button is enabled only when the collector holds at least one failed result.
		btnViewResult.setEnabled(false == pResults.getFailedResults().isEmpty());
		btnViewResult.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				pResults.showResults(new IActionAccess()
				{
					@Override
					public Properties getStateHolder()
					{
						// The details view borrows the state holder of this process's rule and is
						// parented to the dialog's glass pane, so it opens over the summary.
						return ExportOnFormatFNS.this.getRule().getActionAccess().getStateHolder();
					}

					@Override
					public Component getParentComponent()
					{
						return results.getGlassPane();
					}
				});
			}
		});
		buttonPanel.add(btnViewResult);

		JTextPane textPaneResults = new JTextPane();
		textPaneResults.setEditable(false);
		results.getContentPane().add(textPaneResults, BorderLayout.CENTER);

		// The set counts a document with several failed results only once: with 5 documents, where
		// one failed twice and another once, the set has 2 entries and the summary shows 3
		// exported and 2 not.
		HashSet<Doc> hsErrorDocs = new HashSet<Doc>();
		for (ProcessResult result : pResults.getFailedResults())
		{
			hsErrorDocs.add(result.getDoc());
		}
		StringBuilder textResults = new StringBuilder();
		textResults.append("Завершен экспорт документов.\n\n\n");
		textResults.append("Экспортировано ").append(dirSelected ? docList.size() - hsErrorDocs.size() : 0).append("\n\n");
		// Without a chosen directory, every document in the list is reported as not exported.
		textResults.append("Не экспортировано ").append(dirSelected ? hsErrorDocs.size() : docList.size());
		textPaneResults.setText(textResults.toString());

		// The dialog is modal, so setVisible blocks until OK hides it; dispose then releases it.
		results.setVisible(true);
		results.dispose();
		// The results reach the user only through the collector and the dialog, so an empty list
		// is returned.
		return new ArrayList<ProcessResult>();
	}

	public boolean execute(Doc doc) throws Exception
	{
		// Validation comes first so that a rejected document never creates an archive; any
		// exception goes to the caller unchanged.
		checkDocBeforeExport(doc);
		doExportDoc(doc);
		return true;
	}

	/** предлагает пользователю на выбор каталог для сохранения файлов экспорта.
	 *
	 * @param parent - родительское окно
	 * @return <b>false</b> - если пользователь отменил */
	private boolean selectDirectoryToExport(Window parent)
	{
		JFileChooser chooser = new JFileChooser(dirExport);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int result = chooser.showSaveDialog(parent);
		if (result == JFileChooser.APPROVE_OPTION)
		{
			File selectPath = chooser.getSelectedFile();
			// For an unwritable directory the user sees an error, and dirExport keeps its previous
			// value.
			if (false == selectPath.canWrite())
			{
				MsgBox.showErrorMessage("У вас нет прав на запись в выбранный каталог.");
				return false;
			}
			else
			{
				dirExport = selectPath;
				return true;
			}
		}
		else
		{
			return false;
		}
	}

	/** проверяет документ. <code>(doc.getType().getSystemName().matches("MNS_DECLARATION")
	 *	&& (doc.getState().getDBID() == MNSDocState.ACCEPTED_BY_EOD))</code>
	 *
	 * @param doc
	 * @throws Exception */
	private void checkDocBeforeExport(Doc doc) throws Exception
	{
		// matches needs the whole name to fit the pattern, and this pattern has no metacharacters,
		// so only the exact system name passes.
		if (false == doc.getType().getSystemName().matches("MNS_DECLARATION"))
			throw new ECheckFailed("Документ не является файлом НБО.");
		if (doc.getState().getDBID() != MNSDocState.ACCEPTED_BY_EOD)// не "Принят ЭОД"
			throw new ECheckFailed("Документ имеет статус отличный от \"Принят ЭОД\".");
	}

	/** экспортирует документ в zip-файл в выбранном каталоге
	 *
	 * @param doc
	 * @throws Exception */
	private void doExportDoc(Doc doc) throws Exception
	{
		DocAttach attachDecl = getAttachDecl(doc);
		if (attachDecl == null) throw new Exception("Не найдено файла Декларации в документе.");

		// The trailing ".xml" is removed in any letter case; this base name is used for the zip
		// file and for every named entry.
		String declFileName = attachDecl.getData().getTextParam(AttachParams.FileName).replaceAll("[.][xX][mM][lL]$", "");
		// A trailing ".txt" is then removed too, so "D.txt.xml" becomes "D"; the indexOf test
		// looks anywhere, but the replacement removes ".txt" only at the end, so "D.txt.bak" stays
		// as it is.
		if (declFileName.toLowerCase().indexOf(".txt") != -1) declFileName = declFileName.replaceAll("[.][tT][xX][tT]$", "");

		// An existing archive of the same name is overwritten; if a later step throws, the finally
		// block still closes the streams, and the entries written so far remain in the file.
		File zipExportFile = new File(dirExport, declFileName + ".zip");
		FileOutputStream os = new FileOutputStream(zipExportFile);
		ZipOutputStream zos = new ZipOutputStream(os);
		try
		{
			// A null name makes the entry take the attachment's own FileName parameter.
			writeZipEntry(zos, attachDecl, null);

			// Подпись налогоплательщика
			byte[] signsData = getSignsDataFromDocSign(doc);
			// An empty array means that no signer was found, and this aborts the export of this
			// document.
			if (signsData.length == 0)
				throw new ECheckFailed("Не найдено подписей у документа " + doc.getType().getName() + ".");
			writeZipEntry(zos, signsData, declFileName + ".p7s");

			// Подпись Декларации подписанной ФНС
			signsData = getSignsDataFromSignBlock(doc);
			if (signsData.length == 0)
				throw new ECheckFailed("Не найдено подписей у документа " + doc.getType().getName() + ".");
			writeZipEntry(zos, signsData, declFileName + ".FNS.p7s");

			// Квитанция о приеме
			Doc docKV = getDocKV(doc);
			if (docKV == null) throw new ECheckFailed("Не найдено документа квитанцияОПриеме.");
			DocAttach attachKV = MNSUtils.getSignNeededAttach(docKV);
			if (attachKV == null)
				throw new ECheckFailed("Не найдено аттача у документа квитанцияОПриеме.");

			writeZipEntry(zos, attachKV, declFileName + ".KV.xml");

			signsData = getSignsDataFromSignBlock(docKV);
			if (signsData.length == 0)
				throw new ECheckFailed("Не найдено подписей у документа квитанцияОПриеме.");
			writeZipEntry(zos, signsData, declFileName + ".KV.p7s");
		}
		finally
		{
			// finish writes the zip central directory; without it the file cannot be read as an
			// archive.
			zos.finish();
			zos.close();
			os.close();
		}
	}

	/**
	 * Returns the last attachment whose base type is not "MNSNotSign", or null when the document
	 * has no other attachment.
	 */
	protected DocAttach getAttachDecl(Doc doc)
	{
		/** файл с файлом данных декларации */
		DocAttach attachDecl = null;
		for (DocAttach dAttach : doc.getContent().getAttachList())
		{
			if (dAttach.getAttachType().getBaseSystemName().equals("MNSNotSign")) continue;
			attachDecl = dAttach;
		}
		return attachDecl;
	}

	/**
	 * Returns the document behind the first non-null link whose linked type is MNS_NOTICE_CORRECT,
	 * or null when no link matches.
	 */
	protected Doc getDocKV(Doc doc) throws Exception
	{
		for (Link link : Session.getCoreManager().getLinkManager().getLinks(doc))
		{
			if ((link != null) && (link.getLinkDocType().getSystemName().equals("MNS_NOTICE_CORRECT")))
			{
				return link.getLinkDoc();
			}
		}
		return null;
	}

	/**
	 * Same search as getDocKV, but for links to documents of type MNS_NOTICE_INPUT.
	 */
	protected Doc getDocIV(Doc doc) throws Exception
	{
		for (Link link : Session.getCoreManager().getLinkManager().getLinks(doc))
		{
			if ((link != null) && (link.getLinkDocType().getSystemName().equals("MNS_NOTICE_INPUT")))
			{
				return link.getLinkDoc();
			}
		}
		return null;
	}

	/** выделяет подписи из подписей содержимого документа
	 *
	 * @param doc
	 * @return
	 * @throws SQLException
	 * @throws CMSException
	 * @throws CertStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws NoSuchStoreException
	 * @throws IOException */
	protected byte[] getSignsDataFromDocSign(Doc doc)
			throws SQLException, CMSException, CertStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, NoSuchStoreException, IOException
	{
		// Each stored signature is parsed as CMS SignedData, and its certificates, CRLs, attribute
		// certificates and signer infos are merged into one generator, so the result is one
		// container holding all signers.
		DocSignContent signs = doc.getContent().getSigns();

		CMSSignedDataGenerator signGen = new CMSSignedDataGenerator();
		List signers = new ArrayList();

		if ((signs != null) && (signs.getSigns() != null))
		{
			List<Sign> temp = new ArrayList<Sign>();
			temp.addAll(signs.getSigns());
			for (Sign sign : temp)
			{
				CMSSignedData sd = new CMSSignedData(sign.getData());
				signGen.addCertificatesAndCRLs(sd.getCertificatesAndCRLs("Collection", "BC"));
				signGen.addAttributeCertificates(sd.getAttributeCertificates("Collection", "BC"));
				signers.addAll(sd.getSignerInfos().getSigners());
			}
		}
		// проверки на наличие данных…
		if (signers.isEmpty()) return new byte[0];

		SignerInformationStore signerInformationStore = new SignerInformationStore(signers);
		signGen.addSigners(signerInformationStore);
		// No content is passed and encapsulation is off, so the output carries only the merged
		// signer infos and certificates, with the existing signer infos added as they are.
		CMSSignedData generated = signGen.generate(CMSSignedDataGenerator.DATA, null, false, "BC", true);
		return generated.getEncoded();
	}

	/** выделяет подписи из блока подписей документа
	 *
	 * @param doc
	 * @return
	 * @throws SQLException
	 * @throws CMSException
	 * @throws CertStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws NoSuchStoreException
	 * @throws IOException */
	protected byte[] getSignsDataFromSignBlock(Doc doc)
			throws SQLException, CMSException, CertStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, NoSuchStoreException, IOException
	{

		CMSSignedDataGenerator signGen = new CMSSignedDataGenerator();
		List signers = new ArrayList();
		// The sign block is laid out as a 4-byte little-endian count, then for each signature a
		// 4-byte little-endian length followed by that many bytes. For lengths 100 and 80: the
		// count is at 0, the first length at 4, the first signature at 8–107, the second length at
		// 108, the second signature at 112–191.
		SignBlock signBlock = Session.getCoreManager().getSignManager().getSignBlock(doc);
		if (signBlock != null)
		{
			byte[] data = signBlock.getData();

			int offs = 0;
			int n = LittleEndian.intFromBytes(data, offs);
			offs += INT_SIZE;
			for (int i = 0; i < n; i++)
			{
				int signSize = LittleEndian.intFromBytes(data, offs);
				offs += INT_SIZE;
				byte[] sign = new byte[signSize];
				System.arraycopy(data, offs, sign, 0, signSize);
				CMSSignedData sd = new CMSSignedData(sign);
				signGen.addCertificatesAndCRLs(sd.getCertificatesAndCRLs("Collection", "BC"));
				signGen.addAttributeCertificates(sd.getAttributeCertificates("Collection", "BC"));
				signers.addAll(sd.getSignerInfos().getSigners());
				offs += signSize;
			}
		}
		// проверки на наличие данных…
		if (signers.isEmpty()) return new byte[0];

		SignerInformationStore signerInformationStore = new SignerInformationStore(signers);
		signGen.addSigners(signerInformationStore);
		CMSSignedData generated = signGen.generate(CMSSignedDataGenerator.DATA, null, false, "BC", true);
		return generated.getEncoded();
	}

	/** вызывает процедуру записи нового файла в zip архив и пишет туда данные структуры.
	 *
	 * @param zos - поток вывода для записи
	 * @param content - данные файла
	 * @param fileName - имя файла
	 * @throws IOException */
	protected void writeZipEntry(ZipOutputStream zos, byte[] content, String fileName) throws IOException
	{
		ZipEntry zipEntry = new ZipEntry(fileName);
		// A STORED entry needs its CRC and size set before putNextEntry, so both are computed from
		// the whole content first.
		zipEntry.setMethod(ZipEntry.STORED);

		CRC32 crc = new CRC32();
		crc.reset();
		crc.update(content);
		zipEntry.setCrc(crc.getValue());
		zipEntry.setSize(content.length);

		try
		{
			zos.putNextEntry(zipEntry);
			ByteArrayInputStream is = new ByteArrayInputStream(content);
			try
			{
				StreamPump.pumpStreams(is, zos);
			}
			finally
			{
				is.close();
			}
		}
		finally
		{
			// closeEntry runs even if copying fails, so the stream is not left inside an open
			// entry.
			zos.closeEntry();
		}
	}

	/** вызывает процедуру записи нового файла в zip архив и пишет туда данные из аттача.
	 *
	 * @param zos - поток вывода для записи
	 * @param docAttach - аттач с данными
	 * @param fileName - имя файла
	 * @throws IOException
	 * @throws SQLException */
	protected void writeZipEntry(ZipOutputStream zos, DocAttach docAttach, String fileName)
			throws IOException, SQLException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final byte[] content;
		try
		{
			// The whole attachment is read into memory, because the CRC and size must be known
			// before the entry is written.
			docAttach.getData().readData(baos);
			content = baos.toByteArray();
		}
		finally
		{
			baos.close();
		}
		// A null, empty or whitespace-only name falls back to the attachment's FileName parameter.
		writeZipEntry(zos, content,
				(fileName == null) || fileName.matches("\\s*") ? docAttach.getData().getTextParam(
						AttachParams.FileName) : fileName);
	}

	/**
	 * Runs once when the class loads, so the provider is registered before any instance asks for
	 * "BC".
	 */
	static
	{
		// Добавляем поддержку Bouncy Castle
		Security.addProvider(new BouncyCastleProvider());
	}
}
