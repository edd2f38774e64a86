/*
 * Fills a grid with every icon of the ct_avatars icon font, one cell per enum constant, each drawn
 * by an IconicsTextView. A tap stores the icon name as the avatar source in both TinyDB and the
 * shared TileProperties, tells the hosting CustomizeTilesActivity to redraw, and closes the
 * enclosing DialogPagedPicker.
 */
package com.valsavo.contacttiles.PickerDialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.valsavo.contacttiles.Config;
import com.valsavo.contacttiles.CustomizeTilesActivity;
import com.valsavo.contacttiles.R;
import com.valsavo.contacttiles.TileFactory.TileProperties;
import com.valsavo.contacttiles.TinyDB;
import com.mikepenz.ct_avatars_typeface_library.ct_avatars;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.List;

public class DialogPageAvatars extends Fragment{
	TinyDB tinyDB;

	public DialogPageAvatars() {
	}

	public static DialogPageAvatars newInstance() {
		DialogPageAvatars fragment = new DialogPageAvatars();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set here rather than in a field initialiser because getActivity() is only usable once
		// the fragment is attached; the click listener below reads this field.
		tinyDB = TinyDB.getInstance(getActivity());
		View rootView = inflater.inflate(R.layout.dialog_page_grid_view, container, false);

		List<String> items = new ArrayList<>();

		// Grid order follows the enum declaration order, and each item is the icon's name string,
		// not the enum constant.
		ct_avatars.Icon[] icons = ct_avatars.Icon.values();
		for (ct_avatars.Icon icon : icons) {
			items.add(icon.getName());
		}

		GridView gridView = (GridView) rootView.findViewById(R.id.grid_view);
		gridView.setAdapter(new IconicsGridAdapter(getActivity(), items));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Assumes this page is a child fragment of a DialogPagedPicker and that the
				// activity is a CustomizeTilesActivity; any other host fails with
				// ClassCastException.
				DialogPagedPicker parentDialog = (DialogPagedPicker)getParentFragment();
				String fontIcon = (String) parent.getItemAtPosition(position);
				// The choice is written twice, to TinyDB for persistence and to TileProperties for
				// the live preview, and both must be updated before the activity reloads.
				tinyDB.putString(Config.ICON_FONT_SOURCE, fontIcon);
				tinyDB.putInt(Config.AVATAR_SOURCE,Config.AVATAR_SOURCE_ICON_FONT);
				TileProperties tileProperties = TileProperties.getProperties(getActivity());
				tileProperties.setIconFont(fontIcon);
				tileProperties.setAvatarSource(Config.AVATAR_SOURCE_ICON_FONT);
				((CustomizeTilesActivity)getActivity()).loadAvatarFromTileProperties(false);
				((CustomizeTilesActivity)getActivity()).changeAvatar();
				// Dismissed last, after the activity has redrawn the avatar.
				parentDialog.dismiss();
			}
		});
		return rootView;
	}

	/**
	 * Recycles cells with a ViewHolder kept in the view tag, so findViewById runs only when a cell
	 * is first inflated. Each name is run through the iconics_icon_format string so the
	 * IconicsTextView renders it as the icon glyph.
	 */
	public class IconicsGridAdapter extends ArrayAdapter<String> {

		private Context c;

		public IconicsGridAdapter(Context context, List<String> items) {
			super(context, R.layout.item_list_avatars, items);
			this.c = context;
		}

		@NonNull
		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.item_list_avatars, parent, false);
				viewHolder.icon = (IconicsTextView) convertView.findViewById(R.id.avatar_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// get the item for the current position
			String item = getItem(position);

			// update the text
			viewHolder.icon.setText(getString(R.string.iconics_icon_format, item));

			//return the view
			return convertView;
		}

		private class ViewHolder {
			IconicsTextView icon;
		}
	}
}
