/*
 * Applies the empty-table check to the document's Table_OKATO_KBK table.
 */
package com.priretec.courier.stdproc.check;

public class CheckNotEmptyTableOKATOKBK extends CheckNotEmptyTable
{
  public CheckNotEmptyTableOKATOKBK()
  {
    super("Проверка кол-ва строк в форме заполнения таблицы ОКАТО-КБК", "Table_OKATO_KBK");
  }
}
