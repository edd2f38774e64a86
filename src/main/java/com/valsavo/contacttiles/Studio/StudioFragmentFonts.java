/*
 * Lists font files the user has added, with a preview of each, and lets the user add or remove
 * them. onCreateView reads saved font paths from TinyDB and keeps those whose files exist. It
 * fills both the static customFonts path list and a static adapter of Typeface and path pairs. The
 * add button asks for storage permission if needed and opens a file picker through the activity.
 * The static addToAdapter then appends a chosen font unless its path is already listed, and
 * swiping a row removes it from both the adapter and customFonts.
 */
package com.valsavo.contacttiles.Studio;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsavo.contacttiles.Config;
import com.valsavo.contacttiles.R;

import java.io.File;
import java.util.ArrayList;

public class StudioFragmentFonts extends Fragment {

    /**
     * These are static so addToAdapter can reach them without an instance. Each onCreateView
     * replaces them, so they refer to the latest view.
     */
    static FontsAdapter fontsAdapter;
    static Toast toast;
    public static ArrayList<String> customFonts;

    public static StudioFragmentFonts newInstance() {
        return new StudioFragmentFonts();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.studio_fragments, container, false);

        customFonts = new ArrayList<>();
        ArrayList<String> customFontPaths = StudioActivity.tinyDB.getListString(Config.ACTIVE_FONTS_LIST, new ArrayList<String>());
        ArrayList<Object[]> fonts = new ArrayList<>();

        for (String path : customFontPaths) {
            File fontFile = new File(path);
            // Paths whose files no longer exist are left out of both customFonts and the adapter.
            if (fontFile.exists()) {
                customFonts.add(path);
                // Each entry holds the Typeface at index 0 and the path at index 1. Duplicate
                // checks and removals in customFonts use the path.
                Object[] font = {Typeface.createFromFile(path), path};
                fonts.add(font);
            }
        }

        fontsAdapter = new FontsAdapter(fonts);
        // The static toast holds the application, not this activity, which may be recreated.
        toast = Toast.makeText(getActivity().getApplicationContext(), R.string.font_exist, Toast.LENGTH_LONG);

        LinearLayout fab = (LinearLayout) view.findViewById(R.id.studio_button);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                    } else {
                        permAction();
                    }
                } else {
                    permAction();
                }


            }
        });

        TextView fabTitle = (TextView) view.findViewById(R.id.studio_button_text);
        fabTitle.setText(R.string.add_font);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.studio_recycler);
        recyclerView.setAdapter(fontsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                // The path is removed before the row because getItem needs the entry to still be
                // in the adapter.
                customFonts.remove(fontsAdapter.getItem(position)[1]);
                fontsAdapter.removeItem(position);
            }
        }).attachToRecyclerView(recyclerView);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
// If request is cancelled, the result arrays are empty.
            case 12:
                // Code 12 matches the request made by the add button. The picker opens only when
                // the first requested permission was granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permAction();
                }
                break;
        }
    }

    private void permAction() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/octet-stream");

        // The picker is started from the activity, so the result for request code 222 goes to the
        // activity's onActivityResult, not to this fragment's.
        getActivity().startActivityForResult(intent, 222);
    }

    /**
     * Needs onCreateView to have run, since it uses the static adapter, list and toast. A path
     * already in customFonts shows the font_exist toast instead of adding a second row.
     */
    public static void addToAdapter(Object[] font) {

        if (!customFonts.contains(font[1])) {
            fontsAdapter.addItem(font);
            customFonts.add((String) font[1]);
        } else {
            toast.show();
        }
    }

    private static class FontsAdapter extends RecyclerView.Adapter<FontsAdapter.ViewHolder> {

        private ArrayList<Object[]> fonts;

        FontsAdapter(ArrayList<Object[]> fonts) {
            this.fonts = fonts;
        }


        class ViewHolder extends RecyclerView.ViewHolder {
            TextView fontPreview, fontName;

            ViewHolder(View view) {
                super(view);
                fontPreview = (TextView) view.findViewById(R.id.studio_font_prev);
                fontName = (TextView) view.findViewById(R.id.studio_font_name);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.studio_font_item, parent, false);
            return new ViewHolder(v);
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // The row text is the last path segment, so /storage/fonts/MyFont.ttf shows as
            // MyFont.ttf. The preview Typeface is rebuilt from the path on every bind rather than
            // taken from index 0.
            String fontPath = String.valueOf(getItem(position)[1]);
            String[] fontNameArr = fontPath.split("/");

            Typeface fontPrev = Typeface.createFromFile((String) getItem(position)[1]);
            holder.fontPreview.setTypeface(fontPrev);
            holder.fontName.setText(fontNameArr[fontNameArr.length - 1]);
        }

        @Override
        public int getItemCount() {
            return this.fonts.size();
        }

        void setList(ArrayList<Object[]> fonts) {
            this.fonts = fonts;
            notifyDataSetChanged();
        }

        public void addItem(Object[] font) {
            // Inserting at size() appends, which matches the position passed to
            // notifyItemInserted.
            this.fonts.add(this.fonts.size(), font);
            notifyItemInserted(this.fonts.size() - 1);
        }

        public boolean hasItem(Object[] font) {
            // Java arrays compare by identity, so this is true only for the same array instance,
            // not for another array holding the same path.
            return this.fonts.contains(font);
        }

        void removeItem(int position) {
            this.fonts.remove(position);
            notifyItemRemoved(position);
        }

        Object[] getItem(int position) {
            return fonts.get(position);
        }

    }
}
