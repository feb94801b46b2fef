package ru.priretec.courier.deploy.nalog.exchange.filter;

/**
 * Все приложения к бухгалтерской отчетности: пояснительные записки, аудиторские заключения, прочие (ЗШП).
 */
public class BuhFileFilter extends MaskFileFilter {

	public BuhFileFilter() {
		super("Приложения к бухгалтерской отчетности", PZFileFilter.MASK, AZFileFilter.MASK, SHFileFilter.MASK);
	}
}
