package ru.priretec.courier.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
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

	/**
	 * Заменяет программу просмотра рабочего каталога name (cstart.bat, cstart1.bat) сценарием,
	 * который дописывает переданный ей файл в record; после теста ее удаляют (старт положит ее снова).
	 */
	public static Path viewer(String name, Path record) throws IOException {
		Path viewer = Path.of(name);
		Files.writeString(viewer, "#!/bin/sh\necho \"$1\" >> \"" + record + "\"\n");
		viewer.toFile().setExecutable(true);
		return viewer;
	}

	/** Что записал сценарий программы просмотра (ждет до 10 с). */
	public static String viewed(Path record) throws Exception {
		for (int i = 0; i < 100 && !Files.exists(record); i++)
			Thread.sleep(100);
		return Files.readString(record);
	}
}
