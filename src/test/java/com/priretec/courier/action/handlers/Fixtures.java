package com.priretec.courier.action.handlers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import com.priretec.util.DBMS;

/**
 * Общее для тестов обработчиков: HTML программы просмотра, строки таблиц базы (ключи -
 * ru.priretec.courier.core.Keys, документы - ru.priretec.courier.core.Docs).
 */
public class Fixtures {

	/** HTML, в который программа просмотра преобразовала XML-файл name.xml (временный каталог view*). */
	public static String viewedHtml(String name) throws Exception {
		File[] dirs = new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith("view"));
		for (File d : dirs == null ? new File[0] : dirs) {
			File html = new File(d, name + ".html");
			if (html.isFile())
				return new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
		}
		throw new AssertionError("Нет HTML-файла " + name + ".html");
	}

	/** Строки "КЛЮЧ=ЗНАЧЕНИЕ" поставляемого Courier.cfg с этими ключами. */
	static String[] shipped(String... keys) throws Exception {
		List<String> lines = Files.readAllLines(new File(System.getProperty("basedir"), "Courier.cfg").toPath(), StandardCharsets.UTF_8);
		return lines.stream().filter(l -> List.of(keys).contains(l.substring(0, Math.max(l.indexOf('='), 0)))).toArray(String[]::new);
	}

	/** Строки результата запроса: значения столбцов через "|". */
	static List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (PreparedStatement st = DBMS.getSystemDBMS().prepareStatement(sql); ResultSet rs = st.executeQuery()) {
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.append(i == 1 ? "" : "|").append(rs.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}
}
