/*
 * Lists colour palettes as groups of an expandable list: each header shows a palette name and
 * icon, and its single child row is a grid of that palette's colour spots. Built-in palettes come
 * from the built_in_pal_icons resource array and custom ones from TinyDB. Tapping a spot stores a
 * solid-colour background in TinyDB and TileProperties, asks CustomizeTilesActivity to refresh,
 * and dismisses the parent DialogPagedPicker.
 */
package com.valsavo.contacttiles.PickerDialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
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

public class DialogPageColors extends Fragment{

	public DialogPageColors() {
	}

	public static DialogPageColors newInstance() {
		DialogPageColors fragment = new DialogPageColors();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_page_expandable_list, container, false);

		// Two parallel lists sharing an index: entry i of the titles holds {name, icon} and entry
		// i of the colours holds the matching int[].
		List<Object[]> expandableListTitle = new ArrayList<>();
		List<int[]> expandableListColors = new ArrayList<>();
		TypedArray a = getResources().obtainTypedArray(R.array.built_in_pal_icons);
		// Starts at index 1, so the first entry of built_in_pal_icons is left out of this page,
		// whereas the palettes page starts at 0.
		for(int i=1; i < a.length(); i++){
			String paletteName = getResources().getResourceEntryName(a.getResourceId(i, 0));
			int nameRes = getResources().getIdentifier(paletteName, "string", getActivity().getPackageName());
			// Names are linked by resource entry name: a drawable named N takes its title from
			// string N and its colours from int array N. A missing resource gives identifier 0,
			// and the lookup then throws Resources.NotFoundException.
			expandableListTitle.add(new Object[]{getResources().getString(nameRes), a.getDrawable(i)});
			int colorsArrayId = a.getResourceId(i, 0);
			String paletteColors = getResources().getResourceEntryName(colorsArrayId);
			int colorsRes = getContext().getResources().getIdentifier(paletteColors, "array", getContext().getPackageName());
			expandableListColors.add(getContext().getResources().getIntArray(colorsRes));
		}
		a.recycle();
		// Look for custom palettes (if any)
		List<String> customPalettes = TinyDB.getInstance(getActivity()).getListString("palettes", new ArrayList<String>());
		// Each name in the "palettes" list is also the TinyDB key of its colour array. An empty or
		// missing array skips the palette, so title and colour lists stay the same length.
		for (String palette : customPalettes){
			int[] paletteArray = TinyDB.getInstance(getActivity()).getArrayInt(palette, new int[]{});
			if (paletteArray.length > 0) {
				Object[] arr =  new Object[]{palette, CustomPaletteIcon.getInstance(getActivity()).customPaletteIcon(palette)};
				expandableListColors.add(paletteArray);
				expandableListTitle.add(arr);
			}
		}

		ExpandableListView expandableListView = (ExpandableListView) rootView.findViewById(R.id.expandable_list_view);
		ExpandableListAdapter itemsAdapter =new ExpandableListAdapter(getActivity(), expandableListTitle, expandableListColors);
		expandableListView.setAdapter(itemsAdapter);
		// A one-element array lets the anonymous listener update the value across calls.
		final int[] lastExpandedPosition = {-1};
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Keeps at most one group open: opening a different group collapses the one opened
				// before. Re-expanding the same group collapses nothing.
				if (lastExpandedPosition[0] != -1
						&& groupPosition != lastExpandedPosition[0]) {
					expandableListView.collapseGroup(lastExpandedPosition[0]);
				}
				lastExpandedPosition[0] = groupPosition;
			}
		});

		return rootView;
	}

	/**
	 * Each group has exactly one child, so getChild returns the whole colour array of the group
	 * and ignores childPosition.
	 */
	public class ExpandableListAdapter extends BaseExpandableListAdapter {

		private Context cont;
		private List<Object[]> headers;
		private List<int[]> children;

		public ExpandableListAdapter(Context context, List<Object[]> listParent, List<int[]> listChild){
			this.cont = context;
			this.headers = listParent;
			this.children = listChild;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return children.get(groupPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Boxes the group's colours into a list for the grid adapter.
		 */
		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			int[] colors =  (int[]) getChild(groupPosition, childPosition);
			ArrayList<Integer> items = new ArrayList<>();
			for (int i=0; i<colors.length; i++) {
				items.add(colors[i]);
			}
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView =inflater.inflate(R.layout.item_list_colors_child, parent, false);
			}
			ExpandableGridView expandableGridView = (ExpandableGridView) convertView.findViewById(R.id.grid_view_child);
			// A new adapter and listener are set on every bind, so a recycled child row always
			// shows the colours of the group now being drawn.
			expandableGridView.setAdapter(new colorsGridAdapter(getActivity(), items));
			expandableGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					Integer color = (Integer) parent.getItemAtPosition(position);
					// Builds a display name from the ARGB value: opaque 0xFF3366CC becomes
					// "ff3366cc", and replacing the first "ff" gives "#3366cc".
					String name = Integer.toHexString(color).replaceFirst("ff", "#");
					TinyDB tinyDB = TinyDB.getInstance(getActivity());
					// Writes the colour to TinyDB and then to TileProperties, so the stored choice
					// and the live preview agree before the activity reloads.
					tinyDB.putString(Config.BACKGROUND_TYPE, Config.COLOR);
					tinyDB.putInt(Config.BACKGROUND_COLOR,color);
					tinyDB.putString(Config.BACKGROUND_NAME, name);
					TileProperties tileProperties = TileProperties.getProperties(getActivity());
					tileProperties.setBackgroundType(Config.COLOR);
					tileProperties.setBackgroundColor(color);
					tileProperties.setBackgroundName(name);
					// Clears an earlier Random palette, whose type would otherwise win over the colour.
					tileProperties.setPaletteType(Config.PALETTE_TYPE_BUILT_IN);
					((CustomizeTilesActivity)getActivity()).loadAvatarFromTileProperties(true);
					((CustomizeTilesActivity)getActivity()).configureBackgroundRow();
					// Needs this page to be a child of a DialogPagedPicker; any other parent
					// throws ClassCastException.
					DialogPagedPicker parentDialog = (DialogPagedPicker)getParentFragment();
					parentDialog.dismiss();
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return headers.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return headers.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Recycles the header view when possible and casts the {String, Drawable} pair built in
		 * onCreateView.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			Object[] headerObj =  (Object[]) getGroup(groupPosition);
			// Check if convertView layout has already been inflated
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView =inflater.inflate(R.layout.item_list_colors_parent, parent, false);
			}
			TextView textHeader = (TextView) convertView.findViewById(R.id.il_colors_parent_name);
			textHeader.setText((String)headerObj[0]);
			ImageView imgHeader = (ImageView) convertView.findViewById(R.id.il_colors_parent_icon);
			imgHeader.setBackground((Drawable)headerObj[1]);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Cell views are cached in a ViewHolder kept in the tag, so the outline provider and clipping
	 * are set once per inflated cell.
	 */
	public class colorsGridAdapter extends ArrayAdapter<Integer> {

		public colorsGridAdapter(Context context, ArrayList<Integer> items) {
			super(context, R.layout.item_list_colors_child_item, items);
		}

		@NonNull
		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.item_list_colors_child_item, parent, false);
				viewHolder.colorSpot = (ImageView) convertView.findViewById(R.id.il_colors_child_color);
				// Clips each spot to a circle whose diameter comes from the color_spot_size
				// dimension, not from the view's measured bounds. setClipToOutline below makes the
				// oval visible.
				viewHolder.colorSpot.setOutlineProvider(new ViewOutlineProvider() {
					@Override
					public void getOutline(View view, Outline outline) {
						int diameter = getResources().getDimensionPixelSize(R.dimen.color_spot_size);
						outline.setOval(0, 0, diameter, diameter);
					}
				});
				viewHolder.colorSpot.setClipToOutline(true);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// get the item for the current position
			int csColor = getItem(position);
			// The colour is applied as the view background, so the clipped oval shows it as a
			// round spot.
			viewHolder.colorSpot.setBackgroundColor(csColor);
			return convertView;
		}

		private class ViewHolder {
			ImageView colorSpot;
		}
	}

}
