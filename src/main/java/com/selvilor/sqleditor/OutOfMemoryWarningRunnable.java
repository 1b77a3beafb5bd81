/*
 * Shows a warning dialog on the table screen. The message is built from a byte array and the title
 * from Strings.dialogTitle, both turned into strings with the platform default charset.
 */
package com.selvilor.sqleditor;

final class OutOfMemoryWarningRunnable
  implements Runnable
{
  final ViewTable table;

  OutOfMemoryWarningRunnable(ViewTable viewTable)
  {
    this.table = viewTable;
  }

  public final void run()
  {
    LocaleUtils.parseLocaleId(this.table.context);
    String str = new String(new byte[] { 82, 97, 110, 32, 111, 117, 116, 32, 111, 102, 32, 109, 101, 109, 111, 114, 121, 32, 119, 104, 105, 108, 101, 32, 108, 111, 97, 100, 105, 110, 103, 32, 100, 97, 116, 97, 46, 32, 78, 111, 116, 32, 97, 108, 108, 32, 114, 101, 99, 111, 114, 100, 115, 32, 97, 114, 101, 32, 100, 105, 115, 112, 108, 97, 121, 101, 100, 46, 32, 85, 115, 101, 32, 116, 104, 101, 32, 77, 97, 120, 105, 109, 117, 109, 32, 82, 101, 99, 111, 114, 100, 115, 32, 115, 101, 116, 116, 105, 110, 103, 32, 111, 114, 32, 116, 104, 101, 32, 102, 105, 108, 116, 101, 114, 32, 102, 117, 110, 99, 116, 105, 111, 110, 32, 116, 111, 32, 108, 105, 109, 105, 116, 32, 116, 104, 101, 32, 110, 117, 109, 98, 101, 114, 32, 111, 102, 32, 114, 101, 99, 111, 114, 100, 115, 32, 114, 101, 116, 117, 114, 110, 101, 100, 46 });
    // parseLocaleId is called with the table's context before the message is built and again
    // before it is shown; its result is not used.
    LocaleUtils.parseLocaleId(this.table.context);
    ViewTable.showMessage(this.table, new String(Strings.dialogTitle()), str);
  }
}
