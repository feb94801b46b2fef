package ru.priretec.courier.deploy.nalog.exchange.filter;

/**
 * Пояснительные записки к бухгалтерской отчетности: no_buhpz*.rtf, doc, xls, tif, pdf, jpg.
 */
public class PZFileFilter extends MaskFileFilter {

	/** Маска имени в нижнем регистре. */
	public static final String MASK = "^no_buhpz.*[.](rtf|doc|xls|tif|pdf|jpg)$";

	public PZFileFilter() {
		super("Пояснительные записки к бухгалтерской отчетности", MASK);
	}
}
