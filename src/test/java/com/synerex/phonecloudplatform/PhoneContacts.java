/*
 * Serves a test's phone contacts through the platform contacts authority, from a static array that
 * register fills. A query on the phone-number URI returns one row per number of the contact picked
 * by the selection. Any other URI returns one row per contact. Because the array is static,
 * register must run before the app queries, and its contacts last until the next register.
 */
package com.synerex.phonecloudplatform;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/**
 * The host's contacts provider with the phone's contacts a test gives it: contacts (_id = index,
 * display_name, has_phone_number) and their numbers (Phone.CONTENT_URI, one row per number of
 * contact_id = ?, or of the selection "contact_id = <id>").
 */
public class PhoneContacts extends ContentProvider {
	/**
	 * Columns used when a query passes no projection; each holds a value for the row's contact.
	 */
	private static final String[] COLUMNS = { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.Contacts.HAS_PHONE_NUMBER, Phone.CONTACT_ID, Phone.NUMBER };
	private static String[][] contacts;

	/** Registers the provider; each contact is { name, number, ... } (no number: { name }). */
	public static void register(String[]... contacts) {
		// The array is stored before the provider is set up, so every query the provider answers
		// reads this test's contacts.
		PhoneContacts.contacts = contacts;
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		String[] columns = projection == null ? COLUMNS : projection;
		MatrixCursor cursor = new MatrixCursor(columns);
		boolean phones = uri.equals(Phone.CONTENT_URI);
		// For number queries the contact id comes from the first selection argument, or else from
		// the text after the first '=' in the selection, trimmed: "contact_id = 2" gives "2".
		// Contact queries ignore the selection.
		String id = !phones ? null : args != null ? args[0] : selection.substring(selection.indexOf('=') + 1).trim();
		for (int i = 0; i < contacts.length; i++) {
			// Number queries keep only the contact whose array index equals the id.
			if (phones && !id.equals(String.valueOf(i))) {
				continue;
			}
			String[] contact = contacts[i];
			// Number queries make a row for each element after the name, and contact queries make
			// a single row per contact. { "A", "1", "2" } gives two number rows and one contact
			// row, while { "B" } gives no number row.
			for (int n = phones ? 1 : 0; n < (phones ? contact.length : 1); n++) {
				Object[] row = new Object[columns.length];
				for (int c = 0; c < columns.length; c++) {
					String column = columns[c];
					// The display name gets the first element. The has-number flag is "1" when at
					// least one number follows the name. The number column gets the current number
					// only on number queries. Every other column, such as _id and contact_id, gets
					// the index as a string.
					row[c] = column.equals(ContactsContract.Contacts.DISPLAY_NAME) ? contact[0]
							: column.equals(ContactsContract.Contacts.HAS_PHONE_NUMBER) ? (contact.length > 1 ? "1" : "0")
							: column.equals(Phone.NUMBER) ? (phones ? contact[n] : null) : String.valueOf(i);
				}
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Writes change nothing: insert returns no URI, and delete and update report zero rows.
	 */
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
