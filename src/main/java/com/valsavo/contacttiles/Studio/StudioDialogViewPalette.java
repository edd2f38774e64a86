/*
 * Shows a dialog for editing one named colour palette. It has a grid of the palette's colours,
 * three RGB seek bars, a hex field and a preview. The colour list is loaded from TinyDB under the
 * palName argument. ColorsAdapter edits that same list object, and onDismiss saves it back under
 * the same key. Tapping a swatch animates the bars to its colour, and the bars rebuild RGBcolor,
 * which the Add and Change buttons write into the list; swiping removes a swatch. Each add, change
 * or removal also pushes the colours into the current TileProperties when it uses this palette,
 * and Export writes the palette as JSON to external storage and closes the dialog.
 */
package com.valsavo.contacttiles.Studio;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valsavo.contacttiles.Config;
import com.valsavo.contacttiles.R;
import com.valsavo.contacttiles.TileFactory.TileProperties;
import com.valsavo.contacttiles.TinyDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StudioDialogViewPalette extends DialogFragment {

    TinyDB tinyDB;
    RecyclerView colorsRecycler;
    ColorsAdapter colorsAdapter;
    ImageView colorPrev;
    EditText hexValue;
    TextView redValue, greenValue, blueValue;
    SeekBar redSeek, greenSeek, blueSeek;
    Button positiveButton, negativeButton;

    /**
     * RGBcolor is the colour the bars currently show. clickedPosition is the grid index of the
     * last tapped swatch, which the Change button overwrites.
     */
    int RGBcolor, clickedPosition;
    /**
     * Each bar's last progress is kept here so that a change on one bar can be combined with the
     * other two channels.
     */
    int Bcolor, Rcolor, Gcolor;

    ArrayList<Integer> colorsList;
    String palName;

    /**
     * These flags stop the hex field and the bars from feeding each other. changeHexvalue lets bar
     * changes rewrite the hex text, and changeProgress lets typed hex text move the bars. A drag
     * or a swatch tap sets them to true/false, and a touch on the hex field sets them to
     * false/true.
     */
    boolean changeHexvalue = true, changeProgress = false;

    @Override
    public void onStart() {
        super.onStart();

        // The buttons exist only once the dialog is shown, so their listeners are attached here.
        // Setting the click listener on the button itself replaces AlertDialog's handler, so Add
        // and Change do not close the dialog.
        AlertDialog dialog = (AlertDialog) getDialog();

        positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends the current colour and disables Change, which only a swatch tap enables
                // again.
                colorsAdapter.addItem(RGBcolor);
                negativeButton.setEnabled(false);
                negativeButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.md_grey_500));
            }
        });

        negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
        // Change stays disabled until onItemClick sets clickedPosition.
        negativeButton.setEnabled(false);
        negativeButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorsAdapter.updateItem(clickedPosition, RGBcolor);
            }
        });

        Button button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        button.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android 6.0 the storage permission must be granted at run time; below that
                // it is granted at install, so export runs directly. A grant that arrives later is
                // handled in onRequestPermissionsResult under request code 12.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
// If do not grant write external storage permission.
                    if(permissionCheck!= PackageManager.PERMISSION_GRANTED)
                    {
// Request user to grant write external storage permission.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},12);
                    }else
                    {
                        exportPal();
                    }
                }else
                {
                    exportPal();
                }

            }
        });
        
    }

     @Override
     public void onRequestPermissionsResult (final int requestCode, final String[] permissions, final int[] grantResults)
     {
         switch (requestCode)
         {
// If request is cancelled, the result arrays are empty.
             case 12:
                 // Code 12 is the one the Export button requests. Export runs only when the first
                 // requested permission was granted.
                 if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                 {
                     exportPal();
                 }
                 break;
         }
     }

    @Override
    public void onResume() {
        // Widens the dialog to 90% of the screen width and keeps the window's current height; the
        // grid's column count is based on the same 0.9 factor.
        int width = (int) (StudioActivity.outMetrics.widthPixels * 0.9);

        int height = getDialog().getWindow().getAttributes().height;

        getDialog().getWindow().setLayout(width, height);
        super.onResume();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.studio_color_dialog, null);

        tinyDB = TinyDB.getInstance(getActivity());
        // palName is both the TinyDB key of the colour list and the name used for the exported
        // file and JSON. A missing key yields an empty list.
        palName = getArguments().getString("palName");
        colorsList = tinyDB.getListInt(palName, new ArrayList<Integer>());

        colorsAdapter = new ColorsAdapter(getActivity(), colorsList);

        // Converts the dialog width to dp and fits one 72 dp cell per grid column. On a 1080 px
        // screen at density 3, 0.9 * 1080 / 3 = 324 dp, and 324 / 72 = 4.5 rounds to 5 columns.
        float fRowCount = 0.9f * StudioActivity.outMetrics.widthPixels / StudioActivity.density;
        int rowCount = Math.round(fRowCount / 72);

        colorsRecycler = (RecyclerView) v.findViewById(R.id.studio_colors_recycler);
        colorsRecycler.setLayoutManager(new GridLayoutManager(getActivity(), rowCount));

        colorsRecycler.setAdapter(colorsAdapter);
        colorsRecycler.addOnItemTouchListener(new RecyclerViewClickListener(getActivity(), colorsRecycler, new RecyclerViewClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The flags set here let the animated bar changes rewrite the hex text. Each bar
                // animates from its current progress to the tapped colour's channel value.
                RGBcolor = colorsAdapter.getItem(position);
                clickedPosition = position;
                changeHexvalue = true;
                changeProgress = false;
                negativeButton.setEnabled(true);
                negativeButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
                animateProgress(Color.red(colorsAdapter.getItem(position)), redSeek.getProgress(), redSeek);
                animateProgress(Color.green(colorsAdapter.getItem(position)), greenSeek.getProgress(), greenSeek);
                animateProgress(Color.blue(colorsAdapter.getItem(position)), blueSeek.getProgress(), blueSeek);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));


        // Swiping left or right deletes a swatch; onMove returns false, so swatches cannot be
        // dragged to a new place.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                colorsAdapter.removeItem(position);
            }
        }).attachToRecyclerView(colorsRecycler);

        colorPrev = (ImageView) v.findViewById(R.id.color_preview);
        hexValue = (EditText) v.findViewById(R.id.hexval);
        redValue = (TextView) v.findViewById(R.id.REDvalue);
        greenValue = (TextView) v.findViewById(R.id.GREENvalue);
        blueValue = (TextView) v.findViewById(R.id.BLUEvalue);
        redSeek = (SeekBar) v.findViewById(R.id.seekBarRED);
        greenSeek = (SeekBar) v.findViewById(R.id.seekBarGREEN);
        blueSeek = (SeekBar) v.findViewById(R.id.seekBarBLUE);

        redSeek.setOnSeekBarChangeListener(seekBarChangeListener);
        greenSeek.setOnSeekBarChangeListener(seekBarChangeListener);
        blueSeek.setOnSeekBarChangeListener(seekBarChangeListener);

        // The starting colour comes from the RGBcolor argument. Because changeHexvalue starts
        // true, the animation also fills the preview and the hex field.
        animateProgress(Color.red(getArguments().getInt("RGBcolor")), redSeek.getProgress(), redSeek);
        animateProgress(Color.green(getArguments().getInt("RGBcolor")), greenSeek.getProgress(), greenSeek);
        animateProgress(Color.blue(getArguments().getInt("RGBcolor")), blueSeek.getProgress(), blueSeek);

        hexValue.setOnTouchListener(touchListener);
        hexValue.addTextChangedListener(textWatcher);


        // Passing null listeners only creates the three buttons; onStart gives them their
        // handlers.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                .setPositiveButton(R.string.add, null)
                .setNegativeButton(R.string.color_change, null)
                .setNeutralButton(R.string.export_pal, null);

        builder.setView(v);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // colorsList is the list object the adapter edits, so every add, change and removal is
        // saved here. This includes the dismiss that follows exportPal.
        tinyDB.putListInt(palName, colorsList);
    }

    public void exportPal() {
        // The JSON holds the palette name under ctn and each colour as an int under ctc0, ctc1 and
        // so on, in list order. A palette of three colours gives keys ctn, ctc0, ctc1 and ctc2.
        JSONObject jSON = new JSONObject();

        try {
            jSON.put("ctn", palName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < colorsList.size(); i++) {
            try {
                jSON.put("ctc" + i, colorsList.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        File extStorageDirectory = Environment.getExternalStorageDirectory();
        File folder = new File(extStorageDirectory.getAbsolutePath() + "/ContactTiles/Palettes");
        folder.mkdirs();

        // The file is named after the palette with a .ctpal extension, and FileOutputStream
        // truncates any existing file of that name.
        File file = new File(folder, palName + ".ctpal");

        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jSON.toString().getBytes());
            out.flush();
            Toast.makeText(getActivity(), R.string.palette_exported, Toast.LENGTH_LONG).show();

        } catch (IOException e) {
            Toast.makeText(getActivity(), R.string.export_fail, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        // The dialog closes after both success and failure, so onDismiss also saves the list.
        dismiss();
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A touch hands control to typed text: bar changes stop rewriting the field, and edits
            // move the bars. Returning false lets the EditText handle the touch normally.
            changeHexvalue = false;
            changeProgress = true;
            return false;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // setText from onProgressChanged also reaches here, but changeProgress is false in
            // that mode, so the bars are not moved a second time.
            if (changeProgress) {
                // Pads with zeros and cuts to six digits, so partial input still parses: typing
                // ff8 gives #ff8000000, which is cut to #ff8000.
                int color = Color.parseColor(("#" + s.toString() + "000000").substring(0, 7));

                animateProgress(Color.red(color), redSeek.getProgress(), redSeek);
                animateProgress(Color.green(color), greenSeek.getProgress(), greenSeek);
                animateProgress(Color.blue(color), blueSeek.getProgress(), blueSeek);
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only the moved bar's channel is updated. The other two keep their last values, which
            // start at 0.
            switch (seekBar.getId()) {
                case R.id.seekBarBLUE:
                    Bcolor = progress;
                    blueValue.setText(Integer.toString(progress));
                    break;
                case R.id.seekBarGREEN:
                    Gcolor = progress;
                    greenValue.setText(Integer.toString(progress));
                    break;
                case R.id.seekBarRED:
                    Rcolor = progress;
                    redValue.setText(Integer.toString(progress));
                    break;
            }

            RGBcolor = Color.rgb(Rcolor, Gcolor, Bcolor);
            colorPrev.setBackgroundColor(RGBcolor);

            Palette.Swatch swatchRGB = new Palette.Swatch(RGBcolor, 1);

            if (changeHexvalue) {
                // Color.rgb always sets alpha to ff, so toHexString gives eight digits and the
                // substring drops the alpha. For example, rgb(255, 128, 0) is ffff8000 and is
                // shown as ff8000.
                hexValue.setText(Integer.toHexString(RGBcolor).substring(2, 8));
            }

            // The swatch picks a body text colour readable on RGBcolor, and it is used for both
            // the hex text and its tint.
            hexValue.setTextColor(swatchRGB.getBodyTextColor());
            hexValue.setBackgroundTintList(ColorStateList.valueOf(swatchRGB.getBodyTextColor()));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Dragging a bar makes it the source of the colour: the hex field follows the bar, and
            // typed text no longer moves the bars.
            changeHexvalue = true;
            changeProgress = false;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // After the drag, later bar changes leave the hex text alone until a swatch tap or
            // another drag sets changeHexvalue again.
            changeHexvalue = false;
        }
    };

    /**
     * Animates seekBar from start to target over 250 ms. Every frame goes through
     * onProgressChanged, so the preview, RGBcolor and hex text follow the animation.
     */
    private void animateProgress(int target, int start, final SeekBar seekBar) {


        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, target);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animProgress = (int) animation.getAnimatedValue();
                // Resetting to start first turns the next call into a real change whenever the
                // frame value differs from start. So onProgressChanged still fires when the bar
                // already sits at that value, and it also briefly sees the start value.
                seekBar.setProgress(start);
                seekBar.setProgress(animProgress);
            }
        });
        valueAnimator.setDuration(250);
        valueAnimator.start();

    }

    /**
     * Shows the palette colours as circular swatches and edits the given list in place. addItem,
     * updateItem and removeItem each also refresh the current tile's palette.
     */
    private class ColorsAdapter extends RecyclerView.Adapter<ColorsAdapter.ViewHolder> {

        private ArrayList<Integer> colors;
        private Context context;


        ColorsAdapter(Context context, ArrayList<Integer> colors) {
            this.context = context;
            this.colors = colors;
        }


        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView colorBG;

            ViewHolder(View view) {
                super(view);
                colorBG = (ImageView) view.findViewById(R.id.il_colors_child_color);

                // Clips the swatch to a circle whose diameter is the color_spot_size dimension,
                // not the view's measured size.
                colorBG.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        int diameter = context.getResources().getDimensionPixelSize(R.dimen.color_spot_size);
                        outline.setOval(0, 0, diameter, diameter);
                    }
                });
                colorBG.setClipToOutline(true);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_colors_child_item, parent, false);
            return new ViewHolder(v);
        }


        @Override
        public void onBindViewHolder(ColorsAdapter.ViewHolder holder, int position) {
            holder.colorBG.setBackgroundColor(this.colors.get(position));
        }

        @Override
        public int getItemCount() {
            return this.colors.size();
        }

        void setList(ArrayList<Integer> colors) {
            this.colors = colors;
            notifyDataSetChanged();
        }

        void addItem(int color) {
            this.colors.add(color);
            notifyItemInserted(this.colors.size() - 1);

            updateTileProperties();
        }

        void updateItem(int position, int color) {
            this.colors.set(position, color);
            notifyItemChanged(position);

            updateTileProperties();
        }

        void removeItem(int position) {
            this.colors.remove(position);
            notifyItemRemoved(position);

            updateTileProperties();
        }

        Integer getItem(int position) {
            return this.colors.get(position);
        }

        /**
         * Copies the colours into the current tile only when its palette type is custom and its
         * palette name equals this palette.
         */
        private void updateTileProperties() {
            TileProperties tileProperties = TileProperties.getProperties();

            if (tileProperties != null && tileProperties.getPaletteType() == Config.PALETTE_TYPE_CUSTOM) {
                if (tileProperties.getPaletteName().equals(palName)) {

                    // Unboxes into a fresh int array, so the tile holds a snapshot that the next
                    // add, update or remove replaces.
                    int[] colors = new int[this.colors.size()];
                    for (int i = 0; i < this.colors.size(); i++) {
                        colors[i] = this.colors.get(i);
                    }
                    tileProperties.setPalette(colors);

                    // The background name is set to this palette only when it has at least two
                    // colours.
                    if (colors.length > 1) {
                        tileProperties.setBackgroundName(palName);
                    }
                }
            }

        }
    }
}
