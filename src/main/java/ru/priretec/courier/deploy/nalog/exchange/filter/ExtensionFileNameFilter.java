package ru.priretec.courier.deploy.nalog.exchange.filter;

import java.io.File;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.filechooser.FileFilter;

/**
 * Фильтр окна выбора файлов по маскам имени. Маска - регулярное выражение для всего имени файла
 * (как маски типов документов в настройках импорта, например "^NO_.*[.]xml$"; части, соединенные
 * "||", - варианты); маска, которая не является регулярным выражением, читается как шаблон с
 * '*' и '?' ("*.txt"). Пустая маска, "*.*" и "^*.*$" пропускают все файлы. Регистр букв не
 * различается, папки пропускаются всегда.
 */
public class ExtensionFileNameFilter extends FileFilter {

	private final Pattern[] patterns;
	private final String description;

	public ExtensionFileNameFilter(String[] masks, String description) {
		this.description = description;
		patterns = new Pattern[masks.length];
		for (int i = 0; i < masks.length; i++)
			patterns[i] = toPattern(masks[i] == null ? "" : masks[i].trim());
	}

	private static Pattern toPattern(String mask) {
		int flags = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
		if (mask.isEmpty() || mask.equals("*.*") || mask.equals("^*.*$"))
			return null;
		try {
			return Pattern.compile(mask, flags);
		} catch (PatternSyntaxException e) {
			StringBuilder regex = new StringBuilder();
			for (char c : mask.toCharArray()) {
				if (c == '*')
					regex.append(".*");
				else if (c == '?')
					regex.append('.');
				else if (c == '|')
					regex.append('|');
				else
					regex.append(Pattern.quote(String.valueOf(c)));
			}
			return Pattern.compile(regex.toString(), flags);
		}
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		for (Pattern p : patterns) {
			if (p == null || p.matcher(f.getName()).matches())
				return true;
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
