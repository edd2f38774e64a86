/*
 * Shows the settings screen under a toolbar whose home arrow acts as Back. onCreate queries the
 * contacts provider for photo sizes and stores them in the static AVATAR_SIZES before it adds
 * SettingsFragment. The fragment reads that array, so the array must be filled before the
 * fragment's onCreate runs. Each click on the size preference moves the saved tile size on to the
 * next entry and saves it in TinyDB. The auto-creation checkbox starts or stops
 * ServiceObserveContacts to match its new state.
 */
package com.valsavo.contacttiles;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.valsavo.contacttiles.TileFactory.ServiceObserveContacts;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Static so that the nested fragment can read it, and it stays null until this activity's
     * onCreate has run once.
     */
    static int [] AVATAR_SIZES;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_settings);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.vector_arrow);

        // Must run before the fragment transaction so that SettingsFragment finds the sizes filled
        // in.
        AVATAR_SIZES = getAvatarSizes();
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, new SettingsFragment(), "settings_fragment")
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so each menu selection counts as handled even when it is
        // not home.
        return true;
    }

    /** Gets contact photo sizes: thumbnail, half of the maximum and the maximum display size */
    private int[] getAvatarSizes() {
        Uri uri = ContactsContract.DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI;
        String[] projection = new String[] { ContactsContract.DisplayPhoto.DISPLAY_MAX_DIM };
        Cursor c = getContentResolver().query(uri, projection, null, null, null);
        // Used when the query returns a null cursor, which gives sizes {96, 192, 384}.
        int maxSize = 384;
        if (c != null) {
            c.moveToFirst();
            maxSize = c.getInt(0);
            c.close();
        }
        // If the provider reports 720, for example, the sizes are {96, 360, 720}.
        return new int[]{96, maxSize / 2, maxSize};
    }

    public static class SettingsFragment extends PreferenceFragment {
        /**
         * Index into AVATAR_SIZES of the current size, and it stays 0 if the stored size matches
         * no entry.
         */
        int position;
        TinyDB tinyDB = TinyDB.getInstance(getActivity());
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preference_screen_settings);

            final Preference qualitySet = findPreference("pref_size_set");

            // When no size has been saved yet, the thumbnail size AVATAR_SIZES[0] counts as
            // current.
            int currentSize = tinyDB.getInt(Config.TILE_SIZE, AVATAR_SIZES[0]);
            final String [] sizes = getResources().getStringArray(R.array.avatar_sizes);
            // The label array and AVATAR_SIZES are read with the same index, so the avatar_sizes
            // resource must list its labels in the same order.
            for (int i = 0; i < AVATAR_SIZES.length; i++) {
                if (AVATAR_SIZES[i] == currentSize) {
                    qualitySet.setSummary(sizes[i]+ " "+AVATAR_SIZES[i]+"x"+AVATAR_SIZES[i]);
                    position = i;
                }
            }
            qualitySet.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The index steps forward and wraps to 0 when it reaches the number of labels,
                    // so with three sizes it runs 0, 1, 2, 0.
                    position++;
                    if(position == sizes.length) position = 0;

                    tinyDB.putInt(Config.TILE_SIZE, AVATAR_SIZES[position]);
                    qualitySet.setSummary(sizes[position]+ " "+AVATAR_SIZES[position]+"x"+AVATAR_SIZES[position]);
                    // Returning false leaves the click unconsumed, so the default preference click
                    // handling still runs.
                    return false;
                }
            });
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference)findPreference(Config.AUTO_CREATION);
            checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is the checkbox's new state, boxed as a Boolean.
                    boolean isSelected = (Boolean) newValue;
                    if(isSelected){
                        getActivity().startService(new Intent(getActivity(), ServiceObserveContacts.class));
                    } else {
                        getActivity().stopService(new Intent(getActivity(), ServiceObserveContacts.class));
                    }
                    // Returning true accepts the change, so the checkbox stores the new state.
                    return true;
                }
            });
        }
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Removes the dividers of the preference list and gives it a white background.
            ListView list = (ListView) getView().findViewById(android.R.id.list);
            list.setDivider(null);
            list.setBackgroundColor(Color.WHITE);
        }
    }
}
