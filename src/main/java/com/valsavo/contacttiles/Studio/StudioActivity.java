/*
 * Hosts the tile studio: a two-tab pager of palette and font fragments, built only once external
 * storage write permission is held. onCreate either builds the UI at once through launchApp or
 * places a PermissionFragment in the container; a later grant with request code 0 calls launchApp,
 * which removes that fragment. Document picker results bring in palettes from single-line JSON
 * files and fonts from files on storage, and hand them to the fragments' static adapters. onStop
 * writes the fragments' static font and palette name lists back through TinyDB.
 */
package com.valsavo.contacttiles.Studio;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.valsavo.contacttiles.Config;
import com.valsavo.contacttiles.PermissionFragment;
import com.valsavo.contacttiles.R;
import com.valsavo.contacttiles.TinyDB;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StudioActivity extends AppCompatActivity {

    Toolbar toolbar;

    /**
     * Static and set in launchApp, so it stays null until the permission is held and the UI is
     * built.
     */
    public static TinyDB tinyDB;
    /**
     * Filled from the default display in launchApp. Being static, the values outlive the activity
     * instance within the process.
     */
    static DisplayMetrics outMetrics;
    static float density;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studio);

        // With the permission already held, the UI is built right away. Otherwise the fragment
        // tagged "perm" fills the container until a grant arrives.
        if (checkPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            launchApp();
        } else {
            android.app.FragmentManager fm = getFragmentManager();
            fm.beginTransaction().add(R.id.fragment_container, PermissionFragment.getInstance(Config.PERMISSION_STORAGE), "perm").commit();
        }
    }

    private void launchApp() {
        FrameLayout fl = (FrameLayout) findViewById(R.id.fragment_container);
        // Once the permission fragment leaves the container, the container no longer takes clicks
        // or focus.
        fl.setClickable(false);
        fl.setFocusable(false);

        // On a launch where the permission was already held, no such fragment exists, hence the
        // null check.
        PermissionFragment pf = (PermissionFragment) getFragmentManager().findFragmentByTag("perm");
        if (pf != null) {
            getFragmentManager().beginTransaction().remove(pf).commit();
        }

        tinyDB = TinyDB.getInstance(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.vector_arrow);
        getSupportActionBar().setTitle(R.string.tile_studio);

        ViewPager vp = (ViewPager) findViewById(R.id.studio_view_pager);
        // The tabs take their titles from this adapter's getPageTitle.
        vp.setAdapter(new PagerAdapter(this, getSupportFragmentManager()));
        TabLayout tl = (TabLayout) findViewById(R.id.studioTabs);
        tl.setupWithViewPager(vp);

        Display display = getWindowManager().getDefaultDisplay();
        outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        Resources r = getResources();
        // Density is the resource scale factor, so at 2.0, 16 dp is 32 px.
        density = r.getDisplayMetrics().density;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        // Cancelled picks and results without data are ignored. One error toast is prepared here
        // and shared by both import cases.
        if (resultCode == RESULT_OK && returnIntent != null) {

            final Toast error = Toast.makeText(this, R.string.import_error, Toast.LENGTH_LONG);

            switch (requestCode) {

                // Palette import. Only the first line of the file is read, so the JSON must sit on
                // one line, for example {"ctn":"Sea","ctc0":-16776961}.
                case 111:

                    try {
                        InputStream inputStream = getContentResolver().openInputStream(returnIntent.getData());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder builder = new StringBuilder();

                        String aux;
                        if ((aux = reader.readLine()) != null) {
                            builder.append(aux);
                        }

                        inputStream.close();
                        JSONObject json = new JSONObject(builder.toString());

                        // A file without the "ctn" name key is rejected with the error toast.
                        if (json.has("ctn")) {
                            String name = json.getString("ctn");

                            ArrayList<Integer> colors = new ArrayList<>();
                            // Every key except "ctn" is taken as a color, so with 4 keys, ctc0 to
                            // ctc2 are read. A missing index throws JSONException and shows the
                            // error toast, before the name is listed.
                            for (int i = 0; i < json.length() - 1; i++) {
                                colors.add(json.getInt("ctc" + i));

                            }
                            // The name is handed to the palettes fragment, and its colors are
                            // stored with the name as key. The fragment's name list is then saved
                            // at once, not only in onStop.
                            StudioFragmentPalettes.addToAdapter(name);
                            tinyDB.putListInt(name, colors);
                            tinyDB.putListString("palettes", StudioFragmentPalettes.customPalettes);
                        } else {
                            error.show();
                        }

                    } catch (IOException | JSONException e) {
                        error.show();
                        e.printStackTrace();
                    }

                    break;

                // Font import. The picked document's id is turned into a file path, since
                // Typeface.createFromFile takes a path.
                case 222:
                    String path;

                    String docId = DocumentsContract.getDocumentId(returnIntent.getData());

                    // A "raw:" id already holds an absolute path. Otherwise the part after the
                    // first colon (or the whole id, when it has none) is relative to external
                    // storage, so "primary:Fonts/a.ttf" becomes <external>/Fonts/a.ttf.
                    if (docId.startsWith("raw:")) {
                        path = docId.substring(docId.indexOf(':') + 1);
                    } else {
                        path = Environment.getExternalStorageDirectory() + "/"
                                + docId.substring(docId.indexOf(':') + 1);
                    }

                    // Any failure to load, such as a missing or non-font file, swaps the toast
                    // text to the font error instead of the import error.
                    try {
                        Typeface t = Typeface.createFromFile(path);
                        // The typeface travels together with its path as a two-element array.
                        StudioFragmentFonts.addToAdapter(new Object[]{t, path});
                    } catch (Exception e) {
                        error.setText(R.string.font_error);
                        error.show();
                    }
                    break;
            }

        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The activity is closed whatever the super call did, and false is returned.
        super.onSupportNavigateUp();
        finish();
        return false;
    }

    @Override
    protected void onStop() {
        // Each list is saved only when its fragment has set it. Palette names go under the same
        // "palettes" key that the import writes.
        if (StudioFragmentFonts.customFonts != null) {
            tinyDB.putListString(Config.ACTIVE_FONTS_LIST, StudioFragmentFonts.customFonts);
        }
        if (StudioFragmentPalettes.customPalettes != null) {

            tinyDB.putListString("palettes", StudioFragmentPalettes.customPalettes);
        }
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 0 is acted on, and only the first result is checked. A denial
            // leaves the permission fragment in place and the UI unbuilt.
            case 0:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchApp();
                }
        }
    }

    private boolean checkPermission(String[] requestedPermissions) {
        List<String> missingPermissions = new ArrayList<>();

        for (String rp : requestedPermissions) {
            if (ContextCompat.checkSelfPermission(this, rp) !=
                    PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(rp);

            }
        }

        // True when nothing is missing, so an empty request array also counts as granted.
        return missingPermissions.size() <= 0;
    }

    public void showPermissionDialog(String[] requestedPermissions, int requestCode) {
        // Below API 23 this does nothing, because runtime permission requests exist only from that
        // level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(requestedPermissions, requestCode);
        }

    }

    private class PagerAdapter extends FragmentPagerAdapter {

        /**
         * Must match the cases in getItem and getPageTitle, which return null for any other
         * position.
         */
        private int NUM_ITEMS = 2;

        PagerAdapter(Context context, FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // FragmentPagerAdapter calls this only when the manager holds no fragment for
                    // the position yet.
                    return StudioFragmentPalettes.newInstance();
                case 1:
                    return StudioFragmentFonts.newInstance();
                default:
                    return null;
            }
        }


        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.tab_premade_pal);
                case 1:
                    return getString(R.string.studio_page_fonts);
                default:
                    return null;
            }
        }
    }


}
