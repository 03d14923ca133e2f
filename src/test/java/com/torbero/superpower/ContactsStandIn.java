/*
 * Serves a fixed contact list to content-resolver queries under the contacts authority while
 * Robolectric tests run. install fills one static list and then registers the provider, so it has
 * to be called before the code under test queries contacts. A query on the phone-number URI
 * returns the number of each contact whose id ends the selection. Any other URI returns every
 * contact's id and display name.
 */
package com.torbero.superpower;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's contacts, which Robolectric has none of (a query answers null there): {@link #install}
 * registers this provider with the given contacts, each with one number; their ids are 1, 2, ... in order.
 */
public class ContactsStandIn extends ContentProvider {
    /**
     * Each entry is {id, name, phone}. The list is static, so the instance Robolectric creates
     * reads what install stored.
     */
    private static final List<String[]> CONTACTS = new ArrayList<>();

    /** namesAndPhones: name, phone, name, phone, ... */
    public static void install(String... namesAndPhones) {
        // Clearing makes each install replace the earlier contacts instead of adding to them, and
        // ids start again at 1.
        CONTACTS.clear();
        // A trailing name with no phone is dropped: with three arguments, i=0 adds one contact and
        // then i=2 fails 2+1<3.
        for (int i = 0; i + 1 < namesAndPhones.length; i += 2) {
            // The id is the list size after adding, so install(n1, p1, n2, p2) gives ids "1" and
            // "2".
            CONTACTS.add(new String[] {String.valueOf(CONTACTS.size() + 1), namesAndPhones[i], namesAndPhones[i + 1]});
        }
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
            MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] contact : CONTACTS) {
                // The contact id is matched against the very end of the selection, which must not
                // be null. A selection ending in "=2" picks only contact 2.
                if (selection.endsWith("=" + contact[0])) {
                    phones.addRow(new Object[] {contact[2]});
                }
            }
            return phones;
        }
        // Projection, selection and sort order are ignored here: every contact comes back in
        // install order.
        MatrixCursor contacts = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
        for (String[] contact : CONTACTS) {
            contacts.addRow(new Object[] {contact[0], contact[1]});
        }
        return contacts;
    }

    @Override
    public String getType(Uri uri) {
        // Type lookups and writes are not served. They answer null or 0 and leave the list
        // unchanged.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
