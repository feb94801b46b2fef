/*
 * Fails a document whose named table has zero rows, with an empty message. Subclasses supply the
 * check title and the table name through the protected constructor.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

public class CheckNotEmptyTable extends AbstractCheckProc
{
  protected String tableName;

  protected CheckNotEmptyTable(String checkName, String tableName)
  {
    super(checkName);
    this.tableName = tableName;
  }

  public void checkDoc(DocContent dc) throws ECheckFailed
  {
    if(dc.getTable(tableName).getRowCount()<=0)
      fail(dc, "");
  }
}
