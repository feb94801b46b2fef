package ru.priretec.courier.deploy.nalog.exchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.exchange.ExchangeSystemFactory;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.DBMS;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Start;

class ImportRequestsTest {

	@TempDir
	Path dir;

	@Test
	void flatRequest() throws Exception {
		String org = "ORG_" + dir.getFileName();
		Start start = new Start(dir, "Courier.Org=" + org);
		Courier courier = start.open();
		DBMS.getSystemDBMS().executeQuery("INSERT INTO qref_org_attrib (SYSTEMNAME, NAME, INN) VALUES ('" + org + "', 'ООО Пример', '7701000001')");
		DBMS.getSystemDBMS().executeQuery("INSERT INTO qref_org_kpp (ID, SYSTEMNAME, KPP) VALUES (1, '" + org + "', '770101001')");
		Session.getCoreManager().getOrgManager().save(new ExternalOrg(0, "7701", "ИФНС 7701"));
		Path file = dir.resolve("ZV_7701000001770101001_7701_0001.txt");
		Files.writeString(file, String.join("\r\n", "ИдФайл:ZV-1", "ВерсПрог:1.0", "ТипИнф:ЗАЯВИНФВЫПИС", "ВерсФорм:1.00", "ИдПол:7701",
				"ДатаДок:15.01.2026", "ВыпСформ:01.01.2026", "@@@", "ИдДок:D-1", "ИННЮЛ:7701000001", "КППЮЛ:770101001", "НаимЮЛПол:ООО Пример",
				"###", "КБК:18210102010011000110", "НаимНалог:НДФЛ", "###", "КБК:18210301000011000110", "НаимНалог:НДС", "@@@", "===", ""),
				Charset.forName("Cp866"));
		MNSImportDocuments imp = (MNSImportDocuments) ExchangeSystemFactory.getInstance().getImportSystem("MNS_QUERY").createImport();
		imp.ip = new Progress();
		imp.show_messag = new ShowMessage(imp.ip);
		int n = imp.realImport(new File[] { file.toFile() });
		System.out.println("COUNT " + n);
		courier.close();
		System.out.println(start.run("list", "+", "show", "1"));
	}

	static class Progress implements IProgressIndicator {
		public Component getParentComponent() { return null; }
		public boolean isCancelled() { return false; }
		public void checkCancelled() { }
		public void setProcessedInfo(String info) { System.out.println("INFO " + info); }
		public void setSize(int size) { }
		public void setProgress(int current) { }
	}
}
