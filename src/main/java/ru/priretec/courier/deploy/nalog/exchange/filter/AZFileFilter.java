package ru.priretec.courier.deploy.nalog.exchange.filter;

/**
 * Аудиторские заключения к бухгалтерской отчетности: no_buhaz*.tif, pdf, jpg.
 */
public class AZFileFilter extends MaskFileFilter {

	/** Маска имени в нижнем регистре. */
	public static final String MASK = "^no_buhaz.*[.](tif|pdf|jpg)$";

	public AZFileFilter() {
		super("Аудиторские заключения к бухгалтерской отчетности", MASK);
	}
}
