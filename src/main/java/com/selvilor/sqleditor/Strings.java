/*
 * Supplies UI texts as byte arrays, which callers turn into strings with new String(bytes) using
 * the platform default charset. Each method builds a new array on every call, so a caller may
 * change its copy without affecting later calls. The class keeps no state; a text lives only in
 * its literal.
 */
package com.selvilor.sqleditor;

/**
 * Encoded texts; each method returns the characters of one text as bytes.
 */
public final class Strings
{

	public final static byte[] alfa()
	{
		return new byte[] { 83, 99, 97, 110, 32, 105, 110, 32, 112, 114, 111, 103, 114, 101, 115, 115 };
	}

	public final static byte[] bravo()
	{
		return new byte[] { 68, 101, 108, 101, 116, 101, 32, 65, 108, 108 };
	}

	public final static byte[] charlie()
	{
		return new byte[] { 66, 111, 111, 107, 32, 77, 97, 114, 107, 115 };
	}

	public final static byte[] delta()
	{
		return new byte[] { 80, 114, 101, 115, 115, 32, 98, 97, 99, 107, 32, 116, 111, 32, 99, 97, 110,
			99, 101, 108 };
	}

	public final static byte[] echo()
	{
		return new byte[] { 65, 110, 32, 101, 114, 114, 111, 114, 32, 111, 99, 99, 117, 114, 114, 101,
			100, 32, 119, 104, 105, 108, 101, 32, 111, 112, 101, 110, 105, 110, 103, 32, 116, 104,
			101, 32, 100, 97, 116, 97, 98, 97, 115, 101, 46 };
	}

	public final static byte[] foxtrot()
	{
		return new byte[] { 89, 101, 115 };
	}

	public final static byte[] golf()
	{
		return new byte[] { 68, 101, 108, 101, 116, 101, 32, 102, 97, 105, 108, 101, 100 };
	}

	public final static byte[] hotel()
	{
		return new byte[] { 80, 97, 116, 104, 58 };
	}

	public final static byte[] india()
	{
		return new byte[] { 69, 109, 97, 105, 108, 32, 85, 115 };
	}

	public final static byte[] juliett()
	{
		return new byte[] { 76, 105, 115, 116, 32, 111, 110, 108, 121, 32, 102, 111, 108, 100, 101, 114,
			115, 32, 97, 110, 100, 32, 100, 97, 116, 97, 98, 97, 115, 101, 32, 102, 105, 108, 101,
			115 };
	}

	public final static byte[] kilo()
	{
		return new byte[] { 80, 97, 114, 101, 110, 116, 32, 102, 111, 108, 100, 101, 114 };
	}

	public final static byte[] lima()
	{
		return new byte[] { 79, 112, 101, 110 };
	}

	public final static byte[] mike()
	{
		return new byte[] { 79, 75 };
	}

	public final static byte[] november()
	{
		return new byte[] { 76, 111, 111, 107, 105, 110, 103, 32, 102, 111, 114, 32, 100, 97, 116, 97,
			98, 97, 115, 101, 32, 102, 105, 108, 101, 115, 46 };
	}

	public final static byte[] oscar()
	{
		return new byte[] { 68, 97, 114, 107 };
	}

	public final static byte[] papa()
	{
		return new byte[] { 72, 111, 109, 101, 32, 119, 97, 108, 108, 112, 97, 112, 101, 114 };
	}

	public final static byte[] quebec()
	{
		return new byte[] { 78, 111 };
	}

	public final static byte[] romeo()
	{
		return new byte[] { 68, 101, 108, 101, 116, 101, 32, 98, 111, 111, 107, 109, 97, 114, 107 };
	}

	public final static byte[] sierra()
	{
		return new byte[] { 83, 101, 116, 32, 70, 105, 108, 116, 101, 114 };
	}

	public final static byte[] tango()
	{
		return new byte[] { 80, 108, 101, 97, 115, 101, 32, 119, 97, 105, 116, 46, 46, 46 };
	}

	public final static byte[] uniform()
	{
		return new byte[] { 66, 111, 111, 107, 109, 97, 114, 107, 32, 97, 100, 100, 101, 100 };
	}

	public final static byte[] victor()
	{
		return new byte[] { 69, 120, 105, 116, 32, 66, 114, 111, 119, 115, 101, 114 };
	}

	public final static byte[] whiskey()
	{
		return new byte[] { 66, 114, 111, 119, 115, 101, 32, 70, 105, 108, 101, 32, 83, 121, 115, 116,
			101, 109 };
	}

	public final static byte[] xray()
	{
		return new byte[] { 76, 105, 103, 104, 116 };
	}

	public final static byte[] yankee()
	{
		return new byte[] { 67, 111, 110, 102, 105, 114, 109, 32, 68, 101, 108, 101, 116, 101 };
	}

	public final static byte[] zulu()
	{
		return new byte[] { 69, 114, 114, 111, 114 };
	}

	public final static byte[] alpha()
	{
		return new byte[] { 67, 108, 101, 97, 114, 32, 70, 105, 108, 116, 101, 114 };
	}

	/**
	 * Used as the dialog title by MaxRecordsWarningRunnable and OutOfMemoryWarningRunnable.
	 */
	public final static byte[] dialogTitle()
	{
		return new byte[] { 87, 97, 114, 110, 105, 110, 103 };
	}

	public final static byte[] gamma()
	{
		return new byte[] { 83, 101, 116, 116, 105, 110, 103, 115 };
	}

	public final static byte[] epsilon()
	{
		return new byte[] { 83, 105, 122, 101, 58, 32 };
	}

	public final static byte[] zeta()
	{
		return new byte[] { 84, 104, 105, 115, 32, 100, 97, 116, 97, 98, 97, 115, 101, 32, 105, 115,
			32, 99, 117, 114, 114, 101, 110, 116, 108, 121, 32, 108, 111, 99, 107, 101, 100, 32,
			98, 121, 32, 97, 110, 111, 116, 104, 101, 114, 32, 112, 114, 111, 99, 101, 115, 115,
			46, 32, 84, 114, 121, 32, 97, 103, 97, 105, 110, 32, 105, 110, 32, 97, 32, 109, 111,
			109, 101, 110, 116, 32, 111, 114, 32, 116, 119, 111, 46 };
	}

	public final static byte[] eta()
	{
		return new byte[] { 78, 97, 118, 105, 103, 97, 116, 101, 32, 116, 111, 32, 97, 32, 102, 111,
			108, 100, 101, 114, 32, 99, 111, 110, 116, 97, 105, 110, 105, 110, 103, 32, 116, 104,
			101, 32, 100, 97, 116, 97, 98, 97, 115, 101, 32, 102, 105, 108, 101, 32, 121, 111,
			117, 32, 119, 105, 115, 104, 32, 116, 111, 32, 101, 100, 105, 116, 32, 97, 110, 100,
			32, 116, 104, 101, 110, 32, 99, 108, 105, 99, 107, 32, 111, 110, 32, 116, 104, 101,
			32, 102, 105, 108, 101, 46, 32, 79, 110, 108, 121, 32, 118, 97, 108, 105, 100, 32,
			100, 97, 116, 97, 98, 97, 115, 101, 32, 102, 105, 108, 101, 115, 32, 97, 114, 101,
			32, 108, 105, 115, 116, 101, 100, 46 };
	}

	public final static byte[] theta()
	{
		return new byte[] { 68, 97, 116, 97, 98, 97, 115, 101, 32, 110, 111, 116, 32, 102, 111, 117,
			110, 100, 46 };
	}

	public final static byte[] iota()
	{
		return new byte[] { 67, 97, 110, 99, 101, 108 };
	}

	public final static byte[] kappa()
	{
		return new byte[] { 65, 100, 100, 32, 98, 111, 111, 107, 109, 97, 114, 107 };
	}

	public final static byte[] getSettingsTitle()
	{
		return new byte[] { 83, 101, 116, 116, 105, 110, 103, 115 };
	}

	public final static byte[] getEmailUsLabel()
	{
		return new byte[] { 69, 109, 97, 105, 108, 32, 117, 115 };
	}

	public final static byte[] getBookmarkAddedMessage()
	{
		return new byte[] { 66, 111, 111, 107, 109, 97, 114, 107, 32, 97, 100, 100, 101, 100 };
	}

	public final static byte[] getBookmarksLabel()
	{
		return new byte[] { 66, 111, 111, 107, 109, 97, 114, 107, 115 };
	}

	public final static byte[] getOkLabel()
	{
		return new byte[] { 79, 75 };
	}

	public final static byte[] getCancelLabel()
	{
		return new byte[] { 67, 97, 110, 99, 101, 108 };
	}

	public final static byte[] getOpenLabel()
	{
		return new byte[] { 79, 112, 101, 110 };
	}

	public final static byte[] getAddBookmarkLabel()
	{
		return new byte[] { 65, 100, 100, 32, 98, 111, 111, 107, 109, 97, 114, 107 };
	}

	public final static byte[] getPathLabel()
	{
		return new byte[] { 80, 97, 116, 104, 58 };
	}

	public final static byte[] getListOnlyFoldersMessage()
	{
		return new byte[] { 76, 105, 115, 116, 32, 111, 110, 108, 121, 32, 102, 111, 108, 100, 101, 114,
			115, 32, 97, 110, 100, 32, 100, 97, 116, 97, 98, 97, 115, 101, 32, 102, 105, 108, 101, 115 };
	}

	public final static byte[] getNavigateToFolderMessage()
	{
		return new byte[] { 79, 112, 101, 110, 32, 102, 111, 108, 100, 101, 114, 115, 32, 116, 111, 32,
			102, 105, 110, 100, 32, 97, 32, 100, 97, 116, 97, 98, 97, 115, 101, 32, 102, 105, 108, 101, 44,
			32, 116, 104, 101, 110, 32, 116, 97, 112, 32, 105, 116, 46 };
	}

	public final static byte[] getLookingForDatabasesMessage()
	{
		return new byte[] { 82, 101, 97, 100, 105, 110, 103, 32, 102, 111, 108, 100, 101, 114, 46, 46,
			46 };
	}

	public final static byte[] getPleaseWaitMessage()
	{
		return new byte[] { 80, 108, 101, 97, 115, 101, 32, 119, 97, 105, 116, 46, 46, 46 };
	}

	public final static byte[] getExitBrowserLabel()
	{
		return new byte[] { 69, 120, 105, 116, 32, 98, 114, 111, 119, 115, 101, 114 };
	}

	public final static byte[] getParentFolderLabel()
	{
		return new byte[] { 85, 112, 32, 111, 110, 101, 32, 102, 111, 108, 100, 101, 114 };
	}

	public final static byte[] getSizePrefix()
	{
		return new byte[] { 83, 105, 122, 101, 58 };
	}

	public final static byte[] getFileNotFoundMessage()
	{
		return new byte[] { 70, 105, 108, 101, 32, 110, 111, 116, 32, 102, 111, 117, 110, 100 };
	}

	public final static byte[] getDeleteBookmarkLabel()
	{
		return new byte[] { 68, 101, 108, 101, 116, 101, 32, 98, 111, 111, 107, 109, 97, 114, 107 };
	}

	public final static byte[] getDeleteFailedMessage()
	{
		return new byte[] { 67, 111, 117, 108, 100, 32, 110, 111, 116, 32, 100, 101, 108, 101, 116, 101 };
	}

	public final static byte[] getPositiveButtonLabel()
	{
		return new byte[] { 89, 101, 115 };
	}

	public final static byte[] getNegativeButtonLabel()
	{
		return new byte[] { 78, 111 };
	}

	public final static byte[] getErrorTitle()
	{
		return new byte[] { 69, 114, 114, 111, 114 };
	}

	public final static byte[] getErrorPrefix()
	{
		return new byte[] { 69, 114, 114, 111, 114 };
	}

	public final static byte[] getOpenErrorMessage()
	{
		return new byte[] { 84, 104, 101, 32, 100, 97, 116, 97, 98, 97, 115, 101, 32, 99, 111, 117, 108,
			100, 32, 110, 111, 116, 32, 98, 101, 32, 111, 112, 101, 110, 101, 100, 58 };
	}

	public final static byte[] getDatabaseLockedMessage()
	{
		return new byte[] { 84, 104, 101, 32, 100, 97, 116, 97, 98, 97, 115, 101, 32, 105, 115, 32, 108,
			111, 99, 107, 101, 100, 32, 98, 121, 32, 97, 110, 111, 116, 104, 101, 114, 32, 97, 112, 112,
			46 };
	}

	public final static byte[] getSetFilterLabel()
	{
		return new byte[] { 70, 105, 108, 116, 101, 114 };
	}

	public final static byte[] getClearFilterText()
	{
		return new byte[] { 67, 108, 101, 97, 114, 32, 102, 105, 108, 116, 101, 114 };
	}

	public final static byte[] getClearTableMenuTitle()
	{
		return new byte[] { 68, 101, 108, 101, 116, 101, 32, 97, 108, 108 };
	}

	public final static byte[] getConfirmDialogTitle()
	{
		return new byte[] { 67, 111, 110, 102, 105, 114, 109 };
	}

	public final static byte[] getDarkThemeLabel()
	{
		return new byte[] { 68, 97, 114, 107 };
	}

	public final static byte[] getLightThemeLabel()
	{
		return new byte[] { 76, 105, 103, 104, 116 };
	}

	public final static byte[] getHomeWallpaperLabel()
	{
		return new byte[] { 87, 97, 108, 108, 112, 97, 112, 101, 114 };
	}

	public final static byte[] progressMessage()
	{
		return new byte[] { 83, 101, 97, 114, 99, 104, 105, 110, 103 };
	}

	public final static byte[] progressNote()
	{
		return new byte[] { 80, 114, 101, 115, 115, 32, 66, 97, 99, 107, 32, 116, 111, 32, 115, 116, 111,
			112 };
	}

	public final static byte[] getThirdOptionLabel()
	{
		return new byte[] { 65, 98, 111, 117, 116 };
	}

}
