/*
 * Shows the user's custom palette names in a list and lets them add, open or delete palettes.
 * onCreateView loads the names stored under "palettes" in StudioActivity.tinyDB into the static
 * customPalettes list. The static palettesAdapter holds that same list object, so anything the
 * adapter adds or removes also changes customPalettes. Tapping a row opens StudioDialogViewPalette
 * for that name, and swiping a row deletes it. DialogAddPalette and addToAdapter both work through
 * the static adapter, so they depend on onCreateView having run first.
 */
package com.valsavo.contacttiles.Studio;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavo.contacttiles.Config;
import com.valsavo.contacttiles.R;

import java.util.ArrayList;

public class StudioFragmentPalettes extends Fragment {

    /**
     * Shared with DialogAddPalette for its duplicate-name check. It is the same object the adapter
     * mutates, so names added through the adapter are seen by later checks.
     */
    public static ArrayList<String> customPalettes;
    /**
     * Replaced on every onCreateView and null before the first one. Calling addToAdapter or adding
     * from the dialog before that throws a NullPointerException.
     */
    static PalettesAdapter palettesAdapter;

    public static StudioFragmentPalettes newInstance() {
        return new StudioFragmentPalettes();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Falls back to an empty list when no "palettes" key exists, so a first run shows an empty
        // list instead of failing.
        customPalettes = StudioActivity.tinyDB.getListString("palettes", new ArrayList<String>());
        palettesAdapter = new PalettesAdapter(getActivity(), customPalettes);
        View view = inflater.inflate(R.layout.studio_fragments, container, false);

        LinearLayout addPalette = view.findViewById(R.id.studio_button);
        addPalette.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog validates the name itself and appends it to palettesAdapter. Nothing
                // is returned to this fragment.
                new DialogAddPalette().show(getFragmentManager(), "add_pal");
            }
        });

        TextView palName = view.findViewById(R.id.studio_button_text);
        palName.setText(R.string.add_palette);

        RecyclerView recyclerView = view.findViewById(R.id.studio_recycler);
        recyclerView.setAdapter(palettesAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnItemTouchListener(
                new RecyclerViewClickListener(getActivity(), recyclerView, new RecyclerViewClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        StudioDialogViewPalette dialogViewPalette = new StudioDialogViewPalette();
                        Bundle bundle = new Bundle();
                        // Every row sends the same fixed rgb(21, 101, 192) colour; only "palName"
                        // differs between rows.
                        bundle.putInt("RGBcolor", Color.rgb(21, 101, 192));
                        bundle.putString("palName", palettesAdapter.getItem(position));
                        dialogViewPalette.setArguments(bundle);
                        dialogViewPalette.show(getFragmentManager(), "add_col");
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                })
        );
        // Drag flags of 0 disable reordering. A swipe in either horizontal direction counts as a
        // delete.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // The name is read before removeItem. After removal this position would point to
                // the next palette, or be out of range for the last row.
                int position = viewHolder.getAdapterPosition();
                String palName = palettesAdapter.getItem(position);
                // Deletes the data stored under the palette's own name as the key.
                StudioActivity.tinyDB.remove(palName);
                palettesAdapter.removeItem(position);

                // Fall back to the default palette if the removed one was in use
                int defaultId = getResources().getIdentifier("pal_default", "array", getActivity().getPackageName());
                // Two separate settings can refer to a palette by name, and each is checked on its
                // own. If both match, both are reset, and PALETTE_ICON is written twice with the
                // same value.
                if (StudioActivity.tinyDB.getString(Config.BACKGROUND_NAME, "").equals(palName)) {
                    StudioActivity.tinyDB.putInt(Config.PALETTE_TYPE, defaultId);
                    StudioActivity.tinyDB.putInt(Config.PALETTE_ICON, R.drawable.pal_default);
                }
                if (StudioActivity.tinyDB.getString(Config.CUSTOM_PAL_LOCAL, "").equals(palName)) {
                    StudioActivity.tinyDB.putInt(Config.PALETTE_ID_LOCAL, defaultId);
                    StudioActivity.tinyDB.putInt(Config.PALETTE_ICON, R.drawable.pal_default);
                }
            }
        };
        // Without this attachment the callback above never fires and rows cannot be swiped.
        new ItemTouchHelper(simpleCallback).attachToRecyclerView(recyclerView);
        return view;
    }

    /**
     * Entry point for code outside the fragment. The name is appended without the length or
     * duplicate checks that DialogAddPalette applies.
     */
    public static void addToAdapter(String text) {
        palettesAdapter.addItem(text);
    }

    public static class DialogAddPalette extends DialogFragment {

        TextInputLayout til;
        TextInputEditText paletteName;

        @Override
        public void onStart() {
            super.onStart();
            // The AlertDialog buttons exist only once the dialog is shown, which is why they are
            // fetched here and not in onCreateDialog. Setting click listeners directly on the
            // buttons replaces the dialog's default handling, which would otherwise dismiss it.
            // This keeps the dialog open when validation fails.
            AlertDialog dialog = (AlertDialog) getDialog();
            Button addBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button impBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            addBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
            impBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));

            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A name must be 1 to 20 characters long and must not start with a space
                    // character. For example, " sea" and a 21-character name are rejected, while
                    // "sea 2" passes. The counter configured in onCreateDialog only displays the
                    // count and does not stop longer input, so this check enforces the limit.
                    if (paletteName.getText().length() < 1 || Character.isSpaceChar(paletteName.getText().charAt(0)) || paletteName.getText().length() > 20) {
                        til.setError(getString(R.string.studio_empty_name_warn));
                    } else {
                        // The match is exact and case-sensitive, so "Sea" can be added when "sea"
                        // already exists.
                        if (customPalettes.contains(String.valueOf(paletteName.getText()))) {
                            til.setError(getString(R.string.studio_double_name_warn));
                        } else {
                            // Appends to the shared list through the adapter, so the new row
                            // appears at the bottom of the list.
                            palettesAdapter.addItem(String.valueOf(paletteName.getText()));
                            dismiss();
                        }
                    }
                }
            });
            impBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started through the activity with request code 111, so the result goes to
                    // the activity, not to this dialog. That matters because the dialog dismisses
                    // itself straight away.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/octet-stream");
                    getActivity().startActivityForResult(intent, 111);
                    dismiss();
                }
            });
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            til = new TextInputLayout(getActivity());
            int size = getResources().getDimensionPixelSize(R.dimen.standard_margin);
            til.setPadding(size, size, size, 0);
            til.setCounterMaxLength(20);
            til.setErrorEnabled(true);
            til.setCounterEnabled(true);
            til.setHintTextAppearance(R.style.HintAppearance);
            til.setErrorTextAppearance(R.style.ErrorAppearance);

            paletteName = new TextInputEditText(getActivity());
            paletteName.setHint(R.string.studio_pal_name);
            paletteName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clears any validation error as soon as the text changes, so a stale message
                    // never sits beside edited input.
                    til.setError(null);
                }
            });
            til.addView(paletteName);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                    .setPositiveButton(R.string.add, null)
                    .setNegativeButton(R.string.import_pal, null);
            builder.setView(til);
            return builder.create();
        }
    }

    /**
     * Keeps a reference to the list it is given, not a copy, so changes made here show up in
     * whatever list the caller passed in.
     */
    private static class PalettesAdapter extends RecyclerView.Adapter<PalettesAdapter.ViewHolder> {

        private ArrayList<String> palettes;
        private Context context;

        PalettesAdapter(Context context, ArrayList<String> palettes) {
            this.context = context;
            this.palettes = palettes;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView initialBG;
            TextView palName;
            TextView palInitial;

            ViewHolder(View itemView) {

                super(itemView);
                palName = itemView.findViewById(R.id.studio_pal_fullname);
                palInitial = itemView.findViewById(R.id.studio_pal_initial);
                initialBG = itemView.findViewById(R.id.studio_pal_bg);
                // The oval is sized from the studio_pal_bg_size dimension instead of the view's
                // measured size. Together with clipping, this draws the initial's background as a
                // circle of that size.
                initialBG.setOutlineProvider(new ViewOutlineProvider() {

                    @Override
                    public void getOutline(View view, Outline outline) {
                        int size = context.getResources().getDimensionPixelSize(R.dimen.studio_pal_bg_size);
                        outline.setOval(0, 0, size, size);
                    }
                });
                initialBG.setClipToOutline(true);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            View palElement = inflater.inflate(R.layout.studio_palette_item, parent, false);
            return new ViewHolder(palElement);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            String palName = palettes.get(position);
            holder.palName.setText(palName);
            // Shows the first character in upper case, so "ocean" displays "O". Names from the add
            // dialog always have at least one non-space first character to take.
            holder.palInitial.setText(palName.substring(0, 1).toUpperCase());
        }

        @Override
        public int getItemCount() {
            return palettes.size();
        }

        /**
         * Points the adapter at a new list and redraws every row. From then on, its list is no
         * longer the customPalettes object unless that same list is passed in.
         */
        void setList(ArrayList<String> list) {
            palettes = list;
            notifyDataSetChanged();
        }

        public void addItem(String item) {
            palettes.add(item);
            // New items are always appended, so the inserted index is the last one. For example,
            // adding to 3 names notifies index 3.
            notifyItemInserted(palettes.size() - 1);
        }

        void removeItem(int position) {
            palettes.remove(position);
            // Notifying only the removed position lets RecyclerView animate the swiped row away
            // instead of redrawing the whole list.
            notifyItemRemoved(position);
        }

        String getItem(int position) {
            return palettes.get(position);
        }
    }
}
