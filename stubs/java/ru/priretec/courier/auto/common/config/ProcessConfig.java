// Stand-in for the host platform's automation settings file (XML): what to sign, to move and to exchange.
package ru.priretec.courier.auto.common.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import ru.priretec.courier.core.ModuleConfig;

/**
 * Файл настроек:
 * <pre>
 * &lt;process&gt;
 *   &lt;sign folder="ToSign" publicKeyRef="..." algName="..." provider="..." keyPassword="..." storePassword="..."/&gt;
 *   &lt;move source="ToSign" dest="ToSend"/&gt;
 *   &lt;exchange org="ORG" method="ИМЯ СЕТЕВОГО ДОСТУПА" password="..."/&gt;
 * &lt;/process&gt;
 * </pre>
 * Элементы каждого вида - в порядке файла.
 */
public class ProcessConfig {

	private final List<SignConfig> signList = new ArrayList<SignConfig>();
	private final List<MoveConfig> moveList = new ArrayList<MoveConfig>();
	private final List<ExchangeConfig> exchangeList = new ArrayList<ExchangeConfig>();

	private ProcessConfig(Element root) {
		for (Element e : ModuleConfig.children(root, "sign"))
			signList.add(new SignConfig(e));
		for (Element e : ModuleConfig.children(root, "move"))
			moveList.add(new MoveConfig(e));
		for (Element e : ModuleConfig.children(root, "exchange"))
			exchangeList.add(new ExchangeConfig(e));
	}

	public static ProcessConfig getInstance(File file) throws Exception {
		return new ProcessConfig(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
	}

	public List<SignConfig> getSignList() {
		return signList;
	}

	public List<MoveConfig> getMoveList() {
		return moveList;
	}

	public List<ExchangeConfig> getExchangeList() {
		return exchangeList;
	}
}
