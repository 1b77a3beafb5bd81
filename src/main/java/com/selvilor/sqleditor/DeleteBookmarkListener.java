/*
 * Confirms a bookmark deletion. When the dialog's positive button is pressed, the bookmark's row
 * is removed from the owning fragment's store, a toast reports the outcome, and the fragment's
 * list is reloaded.
 */
package com.selvilor.sqleditor;

import android.content.DialogInterface;
import android.widget.Toast;

final class DeleteBookmarkListener implements DialogInterface.OnClickListener {

    final BookmarksFragment fragment;
    final Bookmark bookmark;

    DeleteBookmarkListener(final BookmarksFragment bookmarksFragment,
                           final Bookmark selectedBookmark) {
        this.fragment = bookmarksFragment;
        this.bookmark = selectedBookmark;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        try {
            fragment.database.open();
            // Deletes by the value held in linkCount, which loadBookmarks filled from the store's
            // first column.
            fragment.database.deleteBookmark(bookmark.getLinkCount());
            LocaleUtils.parseLocaleId(fragment.getActivity());
            Toast.makeText(BookmarksFragment.activityContext, new String(new byte[] { 66, 111, 111, 107, 109, 97, 114, 107, 32, 100, 101, 108, 101, 116, 101, 100 }),
                    Toast.LENGTH_SHORT).show();
            fragment.refreshBookmarks();
        } catch (Exception e) {
            LocaleUtils.parseLocaleId(fragment.getActivity());
            Toast.makeText(BookmarksFragment.activityContext, new String(
                            Strings.getDeleteFailedMessage()),
                    Toast.LENGTH_LONG).show();
        } finally {
            if (fragment.database != null && fragment.database.isOpen()) {
                try {
                    fragment.database.close();
                } catch (Exception ex) {
                }
            }
        }
    }
}
