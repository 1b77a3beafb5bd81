/*
 * Shows search results once scanning finishes. With at least one file it installs a
 * DatabaseListAdapter and, the first time only, a hint whose display is recorded in shared
 * preferences; with none it swaps the searching view for the no-database view. In both cases the
 * search and browse buttons become visible afterwards.
 */
package com.selvilor.sqleditor;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

final class ListUpdateRunnable implements Runnable
{
	final DatabaseList list;

	ListUpdateRunnable(final DatabaseList owner)
	{
		this.list = owner;
	}

	public final void run()
	{
		if (this.list.files.size() > 0)
		{
			// Checksums the package name and compares it with a fixed value; a mismatch clears
			// checkPassed, which DatabaseListAdapter checks before inflating new rows.
			long checksum = DatabaseList.checksum(this.list.getPackageName());
			if (checksum != 1800299679L)
				this.list.checkPassed = false;
			this.list.setListAdapter(new DatabaseListAdapter(this.list, DatabaseList.appContext, this.list.files));

			try
			{
				SharedPreferences settings = this.list.getSharedPreferences("com.selvilor.sqleditor_preferences", 0);

				// Show the message only the first time
				if (!settings.getBoolean("scan_browse_msg_shown", false))
				{
					TextView messageText = (TextView) this.list.findViewById(R.id.message);
					LocaleUtils.parseLocaleId(DatabaseList.appContext);
					messageText.setText(new String(new byte[] { 84, 105, 112, 58, 32, 116, 97, 112, 32, 83, 99, 97, 110, 32, 116, 111, 32, 115, 101, 97, 114, 99, 104, 32, 116, 104, 105, 115, 32, 97, 112, 112, 32, 100, 101, 101, 112, 101, 114, 44, 32, 111, 114, 32, 66, 114, 111, 119, 115, 101, 32, 116, 111, 32, 111, 112, 101, 110, 32, 105, 116, 115, 32, 102, 111, 108, 100, 101, 114, 115, 32, 121, 111, 117, 114, 115, 101, 108, 102, 46 }));
					messageText.setVisibility(View.VISIBLE);

					// Remember that the message has been shown
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("scan_browse_msg_shown", true);
					editor.commit();
				}
			}
			catch (Exception e)
			{
				// Don't care if we can't write the settings, carry on anyway
			}
		}
		else
		{
			this.list.findViewById(R.id.searching1).setVisibility(View.GONE);
			this.list.findViewById(R.id.no_db_found).setVisibility(View.VISIBLE);
			// With this empty view set, the list keeps showing the no-database message whenever it
			// has no adapter or no items.
			this.list.getListView().setEmptyView(this.list.findViewById(R.id.no_db_found));
		}

		this.list.searchButton.setVisibility(View.VISIBLE);
		this.list.browseButton.setVisibility(View.VISIBLE);
	}
}
