package ru.priretec.courier.deploy.nalog.exchange.filter;

/**
 * Прочие приложения к бухгалтерской отчетности: no_buhzshp*.tif, pdf, jpg.
 */
public class SHFileFilter extends MaskFileFilter {

	/** Маска имени в нижнем регистре. */
	public static final String MASK = "^no_buhzshp.*[.](tif|pdf|jpg)$";

	public SHFileFilter() {
		super("Прочие приложения к бухгалтерской отчетности (ЗШП)", MASK);
	}
}
