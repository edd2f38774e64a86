/*
 * Shows an About screen built from preferences. The activity sets up a toolbar with an up arrow
 * and adds AboutFragment into fragment_container of the settings layout. The fragment fills its
 * rows from preference_screen_about: the version row gets an icon and title from one of two
 * branches, and the libraries row opens an alert dialog whose body is the licenses layout.
 * LicensesDialog is a second preference fragment that loads the libraries XML and styles its list
 * the same way.
 */
package com.valsavo.contacttiles;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

public class AboutActivity extends AppCompatActivity {
    /**
     * Static, so the instance fetched in onCreate is shared by every AboutActivity and can be
     * reached from the static nested fragments.
     */
    static TinyDB tinyDB;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.about);
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar has run, so these
        // two calls must stay after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.vector_arrow);
        tinyDB = TinyDB.getInstance(this);

        // Uses the framework fragment manager because PreferenceFragment is a framework fragment,
        // not a support one.
        getFragmentManager().beginTransaction()
                .add(R.id.fragment_container, new AboutFragment(), "about_fragment")
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow does anything, and it behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no menu item reaches the superclass handler.
        return true;
    }

    public static class AboutFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preference_screen_about);
            // The key must exist in preference_screen_about, or findPreference returns null and
            // the calls below throw.
            Preference aboutPref = findPreference("pref_about_version");

            Drawable icon;
            if ("".equals("free")) {
                icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_outline_get_app_24px);
                aboutPref.setTitle(R.string.get_plus);
                aboutPref.setSummary(R.string.get_plus_summary);
                aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Builds the store page link from the package name read at runtime.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                        // Returning false leaves the click unhandled, so the preference's default
                        // click handling still runs.
                        return false;
                    }
                });
            } else {
                icon = ContextCompat.getDrawable(getActivity(), R.drawable.vector_av_ico_heart);
                aboutPref.setTitle(R.string.about_version);
            }
            // Both branches assign icon, so it is always set by this point.
            aboutPref.setIcon(icon);
            Preference licensesPref = findPreference("pref_about_libs");
            licensesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // A new dialog is built on each click; being cancelable lets back or an
                    // outside tap dismiss it, which fires the dismiss listener below.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(R.layout.licenses_dialog);
                    builder.setCancelable(true);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            LicensesDialog licensesDialog = (LicensesDialog) getFragmentManager().findFragmentByTag("licDialog");
                            getFragmentManager().beginTransaction().remove(licensesDialog).commit();
                        }
                    });
                    builder.create().show();

                    return false;
                }
            });
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // getView() is the view passed in. PreferenceFragment's layout holds
            // android.R.id.list, and dropping its divider and painting it white gives the rows a
            // flat look.
            ListView lv = getView().findViewById(android.R.id.list);
            lv.setDivider(null);
            lv.setBackgroundColor(Color.WHITE);
        }
    }

    public static class LicensesDialog extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.about_libraries_dialog);


        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {

            super.onViewCreated(view, savedInstanceState);
            // Same list styling as AboutFragment, so both screens look alike.
            ListView lv = getView().findViewById(android.R.id.list);
            lv.setDivider(null);
            lv.setBackgroundColor(Color.WHITE);

        }
    }

}
