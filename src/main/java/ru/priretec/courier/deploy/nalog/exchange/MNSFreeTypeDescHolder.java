package ru.priretec.courier.deploy.nalog.exchange;

/**
 * Реквизиты импортируемого неформализованного документа (письма), введенные в диалоге импорта:
 * код налогового органа, категория, тема, текст; useForAll - применить их ко всем выбранным
 * файлам без повторного вопроса.
 */
public class MNSFreeTypeDescHolder {

	private String kno;
	private String category;
	private String theme;
	private String description;
	private boolean useForAll;

	public String getKno() {
		return kno;
	}

	public void setKno(String kno) {
		this.kno = kno;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isUseForAll() {
		return useForAll;
	}

	public void setUseForAll(boolean useForAll) {
		this.useForAll = useForAll;
	}
}
