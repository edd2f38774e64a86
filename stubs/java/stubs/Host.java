/*
 * The host's part of a run under Robolectric, which stands in for the phone: it registers and
 * seeds the contacts provider stand-in, and grants permissions as the user would.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class Host {

    private Host() {
    }

    public static ContactsProviderStandIn installContacts() throws Exception {
        ContactsProviderStandIn provider = Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        provider.seed("stubs/contacts.json");
        return provider;
    }

    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }
}
