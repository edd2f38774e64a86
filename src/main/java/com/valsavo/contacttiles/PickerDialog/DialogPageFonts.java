/*
 * Fills the fonts page of the avatar picker with one row per font and, on a tap, makes that font
 * the letter source. The choice is written twice: to TinyDB under the Config keys and to the
 * shared TileProperties. The hosting CustomizeTilesActivity then reloads and redraws its avatar,
 * and the parent DialogPagedPicker is dismissed. The page must sit inside DialogPagedPicker and
 * CustomizeTilesActivity, since both are cast without checks.
 */
package com.valsavo.contacttiles.PickerDialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.valsavo.contacttiles.Config;
import com.valsavo.contacttiles.CustomizeTilesActivity;
import com.valsavo.contacttiles.R;
import com.valsavo.contacttiles.TileFactory.TileProperties;
import com.valsavo.contacttiles.TinyDB;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Letter fonts for the avatar: the bundled default and every font the user added in the Tile
 * Studio, each shown by its file name in its own typeface.
 */
public class DialogPageFonts extends Fragment {
	/**
	 * Set in onCreateView and read again by the click listener, so it is null until the view
	 * exists.
	 */
	TinyDB tinyDB;

	public DialogPageFonts() {
	}

	public static DialogPageFonts newInstance() {
		DialogPageFonts fragment = new DialogPageFonts();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		tinyDB = TinyDB.getInstance(getActivity());
		View rootView = inflater.inflate(R.layout.dialog_page_grid_view, container, false);

		// The bundled font is an asset name; Studio fonts are paths, and those whose file is gone
		// are left out, as the Studio leaves them out.
		List<String> items = new ArrayList<>();
		// This entry is always at position 0, so the first Studio font, if there is one, is at
		// position 1.
		items.add("roboto_regular.ttf");
		for (String path : tinyDB.getListString(Config.ACTIVE_FONTS_LIST, new ArrayList<String>())) {
			if (new File(path).exists()) items.add(path);
		}

		GridView gridView = (GridView) rootView.findViewById(R.id.grid_view);
		gridView.setNumColumns(1);
		gridView.setAdapter(new FontsAdapter(getActivity(), items));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				DialogPagedPicker parentDialog = (DialogPagedPicker) getParentFragment();
				String fontPath = (String) parent.getItemAtPosition(position);
				String fontName = fileName(fontPath);
				tinyDB.putInt(Config.AVATAR_SOURCE, Config.AVATAR_SOURCE_LOCAL_FONT);
				// Both the full path and the bare file name are stored; for the bundled font they
				// are the same string.
				tinyDB.putString(Config.LOCAL_FONT_SOURCE, fontPath);
				tinyDB.putString(Config.FONT_NAME, fontName);
				TileProperties tileProperties = TileProperties.getProperties(getActivity());
				tileProperties.setAvatarSource(Config.AVATAR_SOURCE_LOCAL_FONT);
				tileProperties.setLocalFont(fontPath);
				tileProperties.setFontName(fontName);
				// Called after the source, path and name setters, so it runs with the new values
				// in place.
				tileProperties.setTypeface();
				((CustomizeTilesActivity) getActivity()).loadAvatarFromTileProperties(false);
				((CustomizeTilesActivity) getActivity()).changeAvatar();
				parentDialog.dismiss();
			}
		});
		return rootView;
	}

	/**
	 * Returns the text after the last slash. With no slash, lastIndexOf gives -1, so the whole
	 * string is kept: "/sdcard/fonts/Bold.ttf" gives "Bold.ttf", and "roboto_regular.ttf" stays as
	 * it is.
	 */
	private static String fileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public class FontsAdapter extends ArrayAdapter<String> {

		public FontsAdapter(Context context, List<String> items) {
			super(context, R.layout.spinner_list_item, R.id.names_spinner_item, items);
		}

		@NonNull
		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			TextView textView = (TextView) super.getView(position, convertView, parent);
			String path = getItem(position);
			textView.setText(fileName(path));
			// A path with a file on disk is a Studio font; anything else, such as the bundled
			// name, is opened from the app's assets.
			textView.setTypeface(new File(path).exists()
					? Typeface.createFromFile(path)
					: Typeface.createFromAsset(getContext().getAssets(), path));
			return textView;
		}
	}
}
