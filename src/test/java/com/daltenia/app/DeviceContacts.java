package com.daltenia.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;

import org.robolectric.Robolectric;

/** The device's address book as the contacts provider serves it: e-mail rows, each with a display name. */
public class DeviceContacts extends ContentProvider {
    private static String[][] rows = {};

    /** Puts {address, display name} pairs in the device's address book. */
    public static void set(String[]... contacts) {
        rows = contacts;
        Robolectric.setupContentProvider(DeviceContacts.class, "com.android.contacts");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{Email.DATA, Email.CONTACT_ID, Email.RAW_CONTACT_ID, Email.DISPLAY_NAME, "_id"});
        for (int i = 0; i < rows.length; i++) {
            if (args == null || !rows[i][0].equals(args[0])) cursor.addRow(new Object[]{rows[i][0], i + 1, i + 1, rows[i][1], i + 1});
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
