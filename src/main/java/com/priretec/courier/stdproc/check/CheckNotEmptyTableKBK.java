/*
 * Applies the empty-table check to the document's Table_KBK table.
 */
package com.priretec.courier.stdproc.check;

public class CheckNotEmptyTableKBK extends CheckNotEmptyTable
{
  public CheckNotEmptyTableKBK()
  {
    super("Проверка кол-ва строк в форме", "Table_KBK");
  }
}
