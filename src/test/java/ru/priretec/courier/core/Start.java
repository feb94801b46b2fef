package ru.priretec.courier.core;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Запуск программы из тестов: настройки с базой данных в каталоге теста, вывод команд в строку.
 */
public class Start {

	public final Path dir;
	public final Path cfg;
	public String output;
	public int rc;

	public Start(Path dir, String... settings) throws Exception {
		this.dir = dir;
		this.cfg = dir.resolve("Courier.cfg");
		List<String> lines = new ArrayList<String>(Arrays.asList(
				"Database.DataURL=jdbc:h2:" + dir.resolve("courier").toAbsolutePath() + Courier.H2_OPTIONS,
				"ProfileDir=" + dir.resolve("Profile").toAbsolutePath(),
				"Courier.User=operator", "Courier.MainWindow=false", "Courier.Org=7701000001_770101001", "Courier.OrgName=ООО Пример"));
		lines.addAll(Arrays.asList(settings));
		Files.write(cfg, lines, StandardCharsets.UTF_8);
	}

	/**
	 * Выполняет команды программы (через "+") и возвращает их вывод.
	 */
	public String run(String... commands) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		List<String> args = new ArrayList<String>(Arrays.asList("-cfg", cfg.toString()));
		args.addAll(Arrays.asList(commands));
		rc = Courier.run(args.toArray(new String[0]), new PrintStream(buffer, true, StandardCharsets.UTF_8));
		output = buffer.toString(StandardCharsets.UTF_8);
		return output;
	}

	/**
	 * Открывает программу без команд (база данных, конфигурация модуля, сессия); закрыть - close().
	 */
	public Courier open() throws Exception {
		Courier courier = new Courier(new PrintStream(new ByteArrayOutputStream(), true, StandardCharsets.UTF_8));
		courier.open(cfg.toString());
		return courier;
	}
}
