// Stand-in for the phone's Contacts provider, which belongs to the host: it answers the
// ContactsContract.PhoneLookup query from the numbers inserted into it.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {
    private final List<String> numbers = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        numbers.add(values.getAsString(PhoneLookup.NUMBER));
        return Uri.withAppendedPath(uri, Integer.toString(numbers.size()));
    }

    /**
     * Ignores projection, selection, arguments and sort order, always giving only _ID and NUMBER,
     * unlike Android's provider.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{PhoneLookup._ID, PhoneLookup.NUMBER});
        String wanted = uri.getLastPathSegment();
        for (int i = 0; i < numbers.size(); i++) {
            if (PhoneNumberUtils.compare(numbers.get(i), wanted)) {
                cursor.addRow(new Object[]{i + 1, numbers.get(i)});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Delete and update change nothing and report zero rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
