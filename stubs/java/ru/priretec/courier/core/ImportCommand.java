// Stand-in for the host platform's import menu: the start's command "import NAME [FILE ...]".
package ru.priretec.courier.core;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.exchange.ExchangeSystemFactory;
import com.priretec.courier.exchange.IImport;
import com.priretec.courier.exchange.ImportFailedException;
import com.priretec.courier.exchange.ImportSystem;
import com.priretec.courier.manager.DBRows;
import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.waitpls.NullProgressIndicator;
import com.priretec.util.DBMS;

/**
 * import NAME [FILE ...]: runs the import system NAME of the module configuration (its systemName,
 * or else its name) as the platform's import menu does: creates its class, init with its element,
 * importDoc. The files, when given, answer the file chooser that the import opens. Prints the
 * documents that the import made; those it left outside folders go to the organisation's default
 * folder (the folder the menu runs in).
 */
public class ImportCommand {

	private final Courier courier;
	private final PrintStream out;

	public ImportCommand(Courier courier, PrintStream out) {
		this.courier = courier;
		this.out = out;
	}

	public boolean run(List<String> args) throws Exception {
		String name = args.get(0);
		ImportSystem system = ExchangeSystemFactory.getInstance().getImportSystem(name);
		if (system == null) {
			List<String> names = new ArrayList<String>();
			for (ImportSystem s : ExchangeSystemFactory.getInstance().getImportSystems())
				names.add(s.getSystemName());
			throw new Courier.RefusedException("Нет системы импорта " + name + "; есть: " + String.join(", ", names));
		}
		File[] files = new File[args.size() - 1];
		for (int i = 1; i < args.size(); i++) {
			files[i - 1] = new File(args.get(i)).getAbsoluteFile();
			if (!files[i - 1].isFile())
				throw new Courier.RefusedException("Нет файла " + args.get(i));
		}
		out.println("Импорт: " + system.getName());
		DBMS db = Session.getCoreManager().getDBMS();
		int lastDoc = DBRows.lastDocID(db);
		AdvancedFileChooser.clearAnswers();
		if (files.length > 0)
			AdvancedFileChooser.addAnswer(files);
		boolean ok = true;
		int count;
		try {
			IImport imp = system.createImport();
			count = imp.importDoc(new PrintingProgress());
		} catch (ImportFailedException e) {
			out.println(e.getMessage() + "; импортировано документов: " + e.getCount());
			for (ProcessResult result : e.getResults())
				out.println("  " + (result.getDoc() == null ? "" : result.getDoc() + ": ") + result.getResume());
			count = e.getCount();
			ok = false;
		} catch (EUserCancelled e) {
			out.println("Импорт отменен");
			return false;
		} catch (Exception e) {
			if (e.getClass() != Exception.class)
				throw e;
			// the import's own refusal (for example the licence check): its message is the answer
			out.println("Импорт не выполнен: " + e.getMessage());
			return false;
		} finally {
			AdvancedFileChooser.clearAnswers();
		}
		out.println("Импортировано документов: " + count);
		for (Doc doc : DBRows.selectDocs(db, "SELECT ID FROM Doc WHERE ID>? ORDER BY ID", lastDoc)) {
			if (doc == null)
				continue;
			// the menu runs in a folder of the organisation: what the import left outside folders goes there
			if (doc.getFolder() == null) {
				doc.setFolder(Session.getSession().getCurrentOrg().getDefaultFolder());
				DocumentFactory.getInstance().saveDocument(doc);
			}
			courier.show(doc);
		}
		return ok;
	}

	/**
	 * The progress of the import as lines of the command's output: each new step's text.
	 */
	private class PrintingProgress extends NullProgressIndicator {
		private String last;

		@Override
		public void setProcessedInfo(String info) {
			if (info != null && !info.equals(last))
				out.println("  " + info);
			last = info;
		}
	}
}
