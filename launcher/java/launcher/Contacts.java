/*
 * Serves a list of people to the app as phone rows through the content resolver. install attaches
 * a new provider under the ContactsContract authority and registers it with Robolectric's
 * resolver. Callers append name/phone pairs to people, and query turns a copy of that list into a
 * cursor of the requested columns.
 */
package launcher;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The phone's contacts, the host's provider of ContactsContract (authority com.android.contacts):
 * the people the launcher's contact command puts there, read as phone rows (Phone.CONTENT_URI),
 * each with its DISPLAY_NAME and NUMBER, in the order asked for by name.
 */
public class Contacts extends ContentProvider {
    /**
     * Each entry is {name, phone}: query reads index 0 as DISPLAY_NAME and index 1 as NUMBER, in
     * insertion order unless sorted.
     */
    final List<String[]> people = new ArrayList<>();   // name, phone

    static Contacts install(Application app) {
        Contacts c = new Contacts();
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        c.attachInfo(app, info);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, c);
        return c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (!uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) return null;
        // Sorting a copy leaves the insertion order of people untouched for later queries.
        List<String[]> rows = new ArrayList<>(people);
        // Sorts only when sortOrder is exactly the DISPLAY_NAME column; a sortOrder with a
        // direction appended keeps insertion order. The comparison is case-sensitive, so "Zoe"
        // sorts before "adam".
        if (ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME.equals(sortOrder)) rows.sort(Comparator.comparing(p -> p[0]));
        MatrixCursor c = new MatrixCursor(projection);
        for (String[] p : rows) {
            // Projected columns other than name and number stay null in each row.
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                if (projection[i].equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) row[i] = p[0];
                else if (projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER)) row[i] = p[1];
            }
            c.addRow(row);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes change nothing; people is the only way to add contacts.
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
