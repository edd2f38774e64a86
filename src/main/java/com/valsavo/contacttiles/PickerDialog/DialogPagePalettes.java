/*
 * Shows built-in and custom palettes in one grid. Each item is {int, String}: either a palette
 * drawable id with its display name, or PALETTE_TYPE_CUSTOM with the custom palette's TinyDB key.
 * A tap resolves the palette's colour array, saves the choice to TinyDB and TileProperties, lets
 * CustomizeTilesActivity redraw, and dismisses the parent DialogPagedPicker.
 */
package com.valsavo.contacttiles.PickerDialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsavo.contacttiles.Config;
import com.valsavo.contacttiles.CustomPaletteIcon;
import com.valsavo.contacttiles.CustomizeTilesActivity;
import com.valsavo.contacttiles.R;
import com.valsavo.contacttiles.TileFactory.TileProperties;
import com.valsavo.contacttiles.TinyDB;

import java.util.ArrayList;
import java.util.List;

public class DialogPagePalettes extends  Fragment {

	public DialogPagePalettes() {
	}

	public static DialogPagePalettes newInstance() {
		DialogPagePalettes fragment = new DialogPagePalettes();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_page_grid_view, container, false);

		TypedArray a = getResources().obtainTypedArray(R.array.built_in_pal_icons);
		List<Object[]> items = new ArrayList<>();
		// Includes every entry from index 0, unlike the colours page. Each name string is found by
		// the drawable's resource entry name.
		for(int i=0; i < a.length(); i++){
			String paletteName = getResources().getResourceEntryName(a.getResourceId(i, 0));
			int nameRes = getResources().getIdentifier(paletteName, "string", getActivity().getPackageName());
			String palName = getResources().getString(nameRes);
			items.add(new Object[]{a.getResourceId(i, 0),palName});
		}
		a.recycle();
		// Look for custom palettes (if any)
		List<String> customPalettes = TinyDB.getInstance(getActivity()).getListString("palettes", new ArrayList<String>());
		// Custom palettes with no stored colours are left out of the grid.
		for (String palette : customPalettes){
			int[] colors = TinyDB.getInstance(getActivity()).getArrayInt(palette, new int[]{});
			if (colors.length > 0) {
				// PALETTE_TYPE_CUSTOM marks a custom palette, which has no drawable. Its name is also
				// the TinyDB key for its colours.
				items.add(new Object[]{Config.PALETTE_TYPE_CUSTOM,palette});
			}
		}
		GridView gridView = (GridView) rootView.findViewById(R.id.grid_view);
		gridView.setAdapter(new IconsGridAdapter(getActivity(), items));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				Object[] item = (Object[]) parent.getItemAtPosition(position);
				String palName = (String) item[1];
				// Holds either a drawable id or PALETTE_TYPE_CUSTOM. The same value is stored as
				// both the palette icon and the palette type.
				int paletteIcon = (int) item[0];
				TinyDB tinyDB = TinyDB.getInstance(getActivity());
				tinyDB.putString(Config.BACKGROUND_TYPE, Config.PALETTE);
				tinyDB.putInt(Config.PALETTE_ICON, paletteIcon);
				tinyDB.putString(Config.BACKGROUND_NAME, palName);
				// Colours are resolved in three ways. A custom palette reads its array from TinyDB
				// and falls back to pal_default if the key is absent. The random drawable gets a
				// 111-element array of zeros. Any other drawable uses the int array that has the
				// same resource entry name as the drawable.
				tinyDB.putInt(Config.PALETTE_TYPE, paletteIcon);
				int[] paletteArray;
				if (paletteIcon == Config.PALETTE_TYPE_CUSTOM) {
					paletteArray = tinyDB.getArrayInt(palName, getResources().getIntArray(R.array.pal_default));
				} else if (paletteIcon == R.drawable.pal_random) {
					paletteArray = new int[111];
				} else {
					// Uses the same naming link as the titles: drawable N maps to int array N.
					String paletteColors = getResources().getResourceEntryName(paletteIcon);
					int res = getResources().getIdentifier(paletteColors, "array", getActivity().getPackageName());
					paletteArray = getResources().getIntArray(res);
				}
				// Casts assume a DialogPagedPicker parent fragment and a CustomizeTilesActivity
				// host.
				DialogPagedPicker parentDialog = (DialogPagedPicker)getParentFragment();
				TileProperties tileProperties = TileProperties.getProperties(getActivity());
				tileProperties.setBackgroundName(palName);
				// Palette, icon and type are set together so TileProperties never mixes a new
				// palette with an old type.
				tileProperties.setPalette(paletteArray);
				tileProperties.setPaletteIcon(paletteIcon);
				tileProperties.setPaletteType(paletteIcon);
				((CustomizeTilesActivity)getActivity()).loadAvatarFromTileProperties(true);
				((CustomizeTilesActivity)getActivity()).configureBackgroundRow();
				parentDialog.dismiss();
			}
		});
		return rootView;
	}

	/**
	 * Recycles cell views through a ViewHolder stored in the tag. The item is read before the
	 * inflate check because both the icon and the name depend on it.
	 */
	public class IconsGridAdapter extends ArrayAdapter<Object[]> {
		public IconsGridAdapter(Context context, List<Object[]> items) {
			super(context, R.layout.item_list_palettes, items);
		}

		@NonNull
		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			ViewHolder viewHolder;
			// get the item for the current position
			Object[] item = getItem(position);
			String name = (String) item[1];
			int resPalIcon = (int) item[0];
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.item_list_palettes, parent, false);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.palette_icon);
				viewHolder.name = (TextView) convertView.findViewById(R.id.palette_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A custom palette has no drawable resource, so its icon is generated from its name.
			// Other items use the drawable id directly.
			if(resPalIcon == Config.PALETTE_TYPE_CUSTOM){
				viewHolder.icon.setBackground(CustomPaletteIcon.getInstance(getActivity()).customPaletteIcon(name));
			} else {
				viewHolder.icon.setBackgroundResource(resPalIcon);
			}
			// update the text
			viewHolder.name.setText(name);
			// return the view
			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			TextView name;
		}
	}
}
