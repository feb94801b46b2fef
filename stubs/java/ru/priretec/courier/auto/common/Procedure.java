// Stand-in for the host platform's automation server: a procedure it runs unattended.
package ru.priretec.courier.auto.common;

import java.util.Map;

import ru.priretec.courier.auto.server.ExecutionContext;

public interface Procedure {

	/**
	 * Настройка процедуры параметрами ее задания.
	 */
	void initialize(Map<String, String> args) throws ProcedureInitializationException;

	/**
	 * Выполнение; о ходе работы процедура сообщает контексту.
	 */
	Object execute(ExecutionContext context, Object[] userArgs) throws Exception;
}
