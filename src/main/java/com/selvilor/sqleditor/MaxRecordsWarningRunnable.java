/*
 * Shows a warning dialog saying that only DatabaseFile.maxRecords records are displayed.
 */
package com.selvilor.sqleditor;

final class MaxRecordsWarningRunnable
  implements Runnable
{
  final ViewTable table;

  MaxRecordsWarningRunnable(ViewTable viewTable)
  {
    this.table = viewTable;
  }

  public final void run()
  {
    // DatabaseFile.maxRecords is the number inserted into the message as the record limit.
    String str = String.format("Too much data returned. Only the first %d records are displayed. The maximum number of records displayed can be changed in settings.", new Object[] { Integer.valueOf(DatabaseFile.maxRecords) });
    LocaleUtils.parseLocaleId(this.table.context);
    // The title comes from the Strings.dialogTitle bytes, turned into a string with the platform
    // default charset.
    ViewTable.showMessage(this.table, new String(Strings.dialogTitle()), str);
  }
}
