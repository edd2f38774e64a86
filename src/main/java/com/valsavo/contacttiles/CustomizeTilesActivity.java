/*
 * Lets the user adjust the look of contact tiles for the contacts passed in the launch intent,
 * with a live preview in a rounded-square view and a circular view. Every control changes one
 * shared TileProperties, then redraws the preview through loadAvatarFromTileProperties, and stores
 * the value in TinyDB. Switches store their value right away, and seekbars store theirs only when
 * the drag ends. The names spinner picks which contact name the preview uses. The Apply menu item
 * passes the whole contact list to ServiceCreateTiles and closes the screen. changeAvatar and
 * configureBackgroundRow are public and re-read TileProperties each time, so they can be called
 * again after it changes.
 */
package com.valsavo.contacttiles;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import com.valsavo.contacttiles.PickerDialog.DialogPagedPicker;
import com.valsavo.contacttiles.TileFactory.ServiceCreateTiles;
import com.valsavo.contacttiles.TileFactory.TileProperties;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.File;
import java.util.ArrayList;

public class CustomizeTilesActivity extends AppCompatActivity {

    /**
     * TinyDB key for whether the multi-contact info dialog should still appear; it is read with a
     * default of true and set to false only by the dialog's positive button.
     */
    private final String DISPLAY_DIALOG = "DSPSLG";

    TinyDB tinyDB;
    /**
     * Filled from the intent extras; it must hold at least one contact, because entry 0 names the
     * first preview and the full list is sent to ServiceCreateTiles on Apply.
     */
    ArrayList<ContactInfo> contactsToEdit;
    /**
     * Index of the contact the spinner currently shows, updated by its selection listener.
     */
    private int selectedContactIndex = 0;
    private View.OnClickListener showPickerDialog;
    Toolbar toolbar;
    TextViewRow changeAvatarRow, changeBrightnessRow, backgroundColorRow, matchRow;
    /**
     * Menu item id given to the Apply item in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private final int MENU_APPLY_ID = 13;
    Switch gradientSwitch, matchSwitch, doubleLetterSwitch;
    SeekBar transparencySeek, shadowSeek, letterSizeSeekbar, invertedColorSeekBar;
    ImageView av_rect, av_circle;

    /**
     * Single settings object that all controls write into and that every preview bitmap is
     * generated from.
     */
    private TileProperties tileProperties;

    public CustomizeTilesActivity() {
        showPickerDialog = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves both the background colour row and the avatar row; it passes
                // true only when the clicked view is the avatar row, so the same picker dialog
                // opens in one of two modes.
                DialogPagedPicker.newInstance(view.getId() == R.id.row_change_avatar)
                        .show(getSupportFragmentManager(), "PICKER");
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        tinyDB = TinyDB.getInstance(this);

        contactsToEdit = bundle.getParcelableArrayList(Config.CONTACTS_TO_EDIT);

        tileProperties = TileProperties.getProperties(CustomizeTilesActivity.this);
        // Seeds the preview with the first contact's name before any view exists, so the first
        // render already has a name.
        tileProperties.setContactName(contactsToEdit.get(0).contactName);

        setContentView(R.layout.activity_customize_tiles);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.vector_arrow);
        Spinner spinner = findViewById(R.id.names_spinner);

        spinner.setAdapter(new NamesSpinnerAdapter(CustomizeTilesActivity.this,
                R.layout.spinner_list_item, contactsToEdit));

        // With only one contact there is nothing to choose, so the spinner loses its background
        // and ignores touches while still showing the single name.
        if (contactsToEdit.size() < 2) {
            spinner.setBackground(null);
            spinner.setEnabled(false);
            spinner.setClickable(false);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedContactIndex = i;
                ContactInfo contactInfo = contactsToEdit.get(i);
                tileProperties.setContactName(contactInfo.contactName);
                // Passes true because the contact changed, unlike the style controls below, which
                // pass false.
                loadAvatarFromTileProperties(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        av_rect = findViewById(R.id.av);
        av_rect.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline uses the prev_avatar_size dimension rather than the view's measured
                // size, with a 16 px corner radius; setClipToOutline then crops the bitmap to that
                // rounded square.
                int size = getResources().getDimensionPixelSize(R.dimen.prev_avatar_size);
                outline.setRoundRect(0, 0, size, size, 16);
            }
        });
        av_rect.setClipToOutline(true);

        av_circle = findViewById(R.id.av_circle);
        av_circle.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int size = getResources().getDimensionPixelSize(R.dimen.prev_avatar_size);
                // Same size as the square preview but oval, so setClipToOutline crops the shared
                // bitmap to a circle.
                outline.setOval(0, 0, size, size);
            }
        });
        av_circle.setClipToOutline(true);

        final LinearLayout progressView = findViewById(R.id.progress_layout);
        // The first render waits 1200 ms, and then the progress layout is hidden. The Handler is
        // created on the main thread in onCreate, so the Runnable runs on it too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAvatarFromTileProperties(true);
                progressView.setVisibility(View.GONE);
            }
        }, 1200);


        transparencySeek = findViewById(R.id.seekbar_av_transparency);
        // Alpha range is 0 to 255.
        transparencySeek.setMax(255);
        transparencySeek.setProgress(tileProperties.getAvatarAlpha());
        transparencySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Snap to 144 when close to it
                if (seekBar.getProgress() > 134 && seekBar.getProgress() < 154)
                    seekBar.setProgress(144);

                // Reads the progress again instead of using i, so a snapped value is what gets
                // applied; for example, a drag to 140 is stored as 144.
                int progress = seekBar.getProgress();
                tileProperties.setAvatarAlpha(progress);
                loadAvatarFromTileProperties(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Persists only when the finger lifts, so a drag redraws the preview at every step
                // but writes TinyDB once.
                tinyDB.putInt(Config.AVATAR_ALPHA, seekBar.getProgress());
            }
        });

        shadowSeek = findViewById(R.id.seekbar_av_shadow);
        shadowSeek.setMax(255);
        shadowSeek.setProgress(tileProperties.getShadowAlpha());
        shadowSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                int progress = seekBar.getProgress();
                tileProperties.setShadowAlpha(progress);
                loadAvatarFromTileProperties(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                tinyDB.putInt(Config.SHADOW_ALPHA, progress);
            }
        });

        matchRow = findViewById(R.id.row_background_match);
        matchSwitch = findViewById(R.id.switch_match_name_color);
        matchSwitch.setChecked(tileProperties.isMatchNameWithColor());
        // The warning summary shows only while matching is off.
        matchRow.setSummary(matchSwitch.isChecked() ? null : getString(R.string.match_name_warn));
        matchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                matchRow = findViewById(R.id.row_background_match);
                tinyDB.putBoolean(Config.MATCH_COLOR_NAME, b);
                tileProperties.setMatchNameWithColor(b);
                matchRow.setSummary(b ? null : getString(R.string.match_name_warn));
                // Redraws with true, as a contact change does, while the gradient and seekbar
                // controls redraw with false.
                loadAvatarFromTileProperties(true);
            }
        });

        gradientSwitch = findViewById(R.id.switch_background_gradient);
        gradientSwitch.setChecked(tileProperties.isBackgroundWithGradient());
        gradientSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                tinyDB.putBoolean(Config.GRADIENT_PREF, b);
                tileProperties.setBackgroundWithGradient(b);
                loadAvatarFromTileProperties(false);
            }
        });

        letterSizeSeekbar = findViewById(R.id.seekbar_av_letter_size);
        // Letter size runs from 0 to 20.
        letterSizeSeekbar.setMax(20);
        letterSizeSeekbar.setProgress(tileProperties.getLetterSize());
        letterSizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                int progress = seekBar.getProgress();
                tileProperties.setLetterSize(progress);
                loadAvatarFromTileProperties(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int size = seekBar.getProgress();
                // Stores the size under the key for the current single or double letter mode, so
                // each mode keeps its own size.
                tinyDB.putInt(tileProperties.isLetterDouble() ?
                        Config.DOUBLE_LETTER_SIZE :
                        Config.SINGLE_LETTER_SIZE, size);
            }
        });

        doubleLetterSwitch = findViewById(R.id.switch_double_letter);
        doubleLetterSwitch.setChecked(tileProperties.isLetterDouble());
        doubleLetterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The preview follows the switch at once, but the stored flag is true only when
                // Config.isPlus() also returns true.
                tileProperties.setLetterDouble(b);
                tinyDB.putBoolean(Config.DOUBLE_LETTER_PREF,
                        Config.isPlus() && tileProperties.isLetterDouble());

                // Loads the size saved for the newly chosen mode, with 10 as the default when none
                // is stored.
                int size = tileProperties.isLetterDouble() ?
                        tinyDB.getInt(Config.DOUBLE_LETTER_SIZE, 10) :
                        tinyDB.getInt(Config.SINGLE_LETTER_SIZE, 10);

                tileProperties.setLetterSize(size);
                loadAvatarFromTileProperties(false);
                // Moving the seekbar after the size is set calls its onProgressChanged again,
                // which applies the same size and redraws once more.
                letterSizeSeekbar.setProgress(tileProperties.getLetterSize());
            }
        });

        invertedColorSeekBar = findViewById(R.id.seekbar_inverted_color);
        // No max is set here, so the range comes from the layout or from the SeekBar default.
        invertedColorSeekBar.setProgress(tileProperties.getInvertedColor());
        invertedColorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                int progress = seekBar.getProgress();
                tileProperties.setInvertedColor(progress);
                loadAvatarFromTileProperties(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                tinyDB.putInt(Config.INVERTED_COLOR, progress);
            }
        });

        changeBrightnessRow = findViewById(R.id.row_avatar_brightness);
        configureBrightnessRow();
        changeBrightnessRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycle through the four brightness modes
                int mode = tileProperties.getAvatarBrightnessMode() + 1;
                // Modes run from 0 to 3; for example, from mode 3 the next value is 4, which wraps
                // to 0.
                if (mode == 4)
                    mode = 0;
                tinyDB.putInt(Config.AVATAR_BRIGHNTESS_MODE, mode);
                tileProperties.setAvatarBrightnessMode(mode);
                loadAvatarFromTileProperties(false);
                // Runs after the new mode is stored, so the row's title, icon and the inverted
                // colour row's visibility reflect that mode.
                configureBrightnessRow();
            }
        });

        backgroundColorRow = findViewById(R.id.row_background_color);
        backgroundColorRow.setOnClickListener(showPickerDialog);
        configureBackgroundRow();

        changeAvatarRow = findViewById(R.id.row_change_avatar);
        changeAvatarRow.setOnClickListener(showPickerDialog);
        changeAvatar();

        // Shown only when more than one contact is being edited and the dialog's button has not
        // been pressed before; cancelling the dialog leaves the flag true, so it appears again
        // next time.
        if (tinyDB.getBoolean(DISPLAY_DIALOG, true) && contactsToEdit.size() > 1) {
            infoDialog().show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the multi-check icon when the change will apply to more than one contact.
        Drawable drawable = getDrawable(contactsToEdit.size() > 1 ?
                R.drawable.vector_check_multi :
                R.drawable.vector_check);

        MenuItem menuItem = menu.add(Menu.NONE, MENU_APPLY_ID, Menu.NONE, R.string.apply);
        menuItem.setIcon(drawable);
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_APPLY_ID:
                Intent intent = new Intent(CustomizeTilesActivity.this, ServiceCreateTiles.class);
                // The list travels under the "contactsList" extra; onBackPressed then leaves this
                // screen once the work is handed off.
                intent.putParcelableArrayListExtra("contactsList", contactsToEdit);
                ServiceCreateTiles.enqueueWork(CustomizeTilesActivity.this, intent);
                startService(intent);
                onBackPressed();
                break;
            // The toolbar's up arrow acts as back, and every branch reports the item as handled.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    private void configureBrightnessRow() {
        int brightnessMode = tileProperties.getAvatarBrightnessMode();

        String[] modeNames = getResources().getStringArray(R.array.avatar_brightness_mode_names);
        TypedArray icons = getResources()
                .obtainTypedArray(R.array.avatar_brighntess_mode_icons);
        // The brightness mode is used directly as an index, so both the names array and the icons
        // array need entries for modes 0 to 3; recycle runs only after the drawable has been taken
        // out.
        Drawable icon = icons.getDrawable(brightnessMode);
        icons.recycle();

        changeBrightnessRow.setTitle(modeNames[brightnessMode]);
        changeBrightnessRow.setIcon(icon);

        // Inverted color row only applies to brightness mode 3
        LinearLayout invertedColorRow = findViewById(R.id.row_inverted_color);
        // Mode 3 is the only mode that shows the inverted colour row.
        invertedColorRow.setVisibility(brightnessMode == 3 ?
                View.VISIBLE : View.GONE);
    }

    /**
     * Refreshes the avatar row from the current avatar source. An icon-font source shows its glyph
     * and hides the letter rows; any other source draws a sample letter in the chosen typeface,
     * shows the font name and shows the letter rows. In cat mode it hides the brightness,
     * transparency, background colour and gradient rows and retitles the match row.
     */
    public void changeAvatar() {
        int avatarSource = tileProperties.getAvatarSource();

        LinearLayout doubleLetterRow = findViewById(R.id.double_letter_row);
        LinearLayout letterSizeRow = findViewById(R.id.letter_size_row);

        //avatar source
        IconicsDrawable letterIcon = new IconicsDrawable(this)
                .color(ContextCompat.getColor(this, R.color.color_icon))
                .sizeDp(24)
                .respectFontBounds(true);

        if (avatarSource == Config.AVATAR_SOURCE_ICON_FONT) {
            letterIcon.icon(tileProperties.getIconFont());
            changeAvatarRow.setSummary(null);
            doubleLetterRow.setVisibility(View.GONE);
            letterSizeRow.setVisibility(View.GONE);
        } else {
            String font = tileProperties.getFontName();
            letterIcon.iconText(Config.A_LETTER, tileProperties.getTypeface());
            changeAvatarRow.setSummary(font);
            doubleLetterRow.setVisibility(View.VISIBLE);
            letterSizeRow.setVisibility(View.VISIBLE);
        }
        changeAvatarRow.setIcon(letterIcon);

        //avatar source ended

        boolean catMode = tileProperties.getCatMode();
        changeBrightnessRow.setVisibility(catMode ?
                View.GONE : View.VISIBLE);

        LinearLayout transparencyRow = findViewById(R.id.row_avatar_transparency);
        transparencyRow.setVisibility(catMode ? View.GONE : View.VISIBLE);

        backgroundColorRow.setVisibility(catMode ? View.GONE : View.VISIBLE);
        matchRow.setTitle(getString(catMode ? R.string.match_name_cat : R.string.match_name_color));

        LinearLayout gradientLayout = findViewById(R.id.row_gradient);
        gradientLayout.setVisibility(catMode ? View.GONE : View.VISIBLE);
    }

    public void configureBackgroundRow() {
        String backgroundName = tileProperties.getBackgroundName();

        Drawable background;
        LinearLayout matchBackgroundRow = findViewById(R.id.match_name_row);

        switch (tileProperties.getBackgroundType()) {
            case Config.PALETTE:
                int paletteIcon = tileProperties.getPaletteIcon();
                // A custom palette type has its icon drawn by name through CustomPaletteIcon. Any
                // other palette uses the stored drawable.
                if (tileProperties.getPaletteType() == Config.PALETTE_TYPE_CUSTOM)
                    background = CustomPaletteIcon.getInstance(this).customPaletteIcon(backgroundName);
                else
                    background = getDrawable(paletteIcon);
                // The match-name row appears for palettes with more than one colour, or when the
                // palette type equals pal_random.
                matchBackgroundRow.setVisibility(tileProperties.getPalette().length > 1 ||
                        tileProperties.getPaletteType() == R.drawable.pal_random ?
                        View.VISIBLE : View.GONE);
                break;
            default:
                // A solid colour is shown by tinting a filled circle with MULTIPLY.
                int backgroundColor = tileProperties.getBackgroundColor();
                background = getDrawable(R.drawable.circle_filled);
                background.setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
                matchBackgroundRow.setVisibility(View.GONE);
        }

        backgroundColorRow.setIcon(background);
        backgroundColorRow.setSummary(backgroundName);
    }

    /**
     * Builds the multi-contact info dialog; only the positive button clears the DISPLAY_DIALOG
     * flag.
     */
    private AlertDialog infoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CustomizeTilesActivity.this);
        builder.setMessage(R.string.info_dialog_message);
        builder.setTitle(R.string.info_dialog_title);
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.info_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                tinyDB.putBoolean(DISPLAY_DIALOG, false);
            }
        });

        return builder.create();
    }

    /**
     * Generates one bitmap from the current properties and shows it in both previews; newContact
     * is passed straight to generateBitmap.
     */
    public void loadAvatarFromTileProperties(boolean newContact) {
        Bitmap bitmap = tileProperties.generateBitmap(newContact);
        av_rect.setImageBitmap(bitmap);
        av_circle.setImageBitmap(bitmap);
    }

    /**
     * Downloads the resource named by name into a file path made by appending GOOGLEFONT.TTF to
     * the files directory; the completion callback ignores both the result and any error.
     */
    public void saveGoogleFont(String name) {
        String path = getFilesDir() + "GOOGLEFONT.TTF";
        Ion.with(CustomizeTilesActivity.this)
                .load(name)
                .write(new File(path))
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                    }
                });
    }
}
