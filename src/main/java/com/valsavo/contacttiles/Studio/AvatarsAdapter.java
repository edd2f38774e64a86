/*
 * Feeds a RecyclerView with icon names, drawn as IconicsTextView glyphs, and narrows them by a
 * case-insensitive substring search. Two lists are kept: allIcons is the full set that filtering
 * reads, and searchResults is what the list shows and what positions refer to. Both start as the
 * same list object, so addItem and removeItem also change the full set until a filter run replaces
 * searchResults with a fresh list. Filtering goes through the Filter framework: performFiltering
 * builds the matches, and publishResults swaps them in and redraws.
 */
package com.valsavo.contacttiles.Studio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.valsavo.contacttiles.R;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.List;

public class AvatarsAdapter extends RecyclerView.Adapter<AvatarsAdapter.ViewHolder> implements Filterable {

    class ViewHolder extends RecyclerView.ViewHolder {

        IconicsTextView avIco;

        ViewHolder(View itemView) {
            super(itemView);
            avIco = (IconicsTextView) itemView.findViewById(R.id.avatar_icon);
        }

    }

    /**
     * Positions passed to getItem, removeItem and removeValue index into this list, not into
     * allIcons.
     */
    private List<String> searchResults;
    private List<String> allIcons;
    private ValueFilter valueFilter;

    AvatarsAdapter(Context context, ArrayList<String> result) {
        allIcons = result;
        searchResults = result;
        valueFilter = new ValueFilter();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_avatars, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String iconName = searchResults.get(position);

        // Wrapping the name in braces makes the Iconics view render it as an icon token, so
        // "gmd_face" is set as "{gmd_face}".
        holder.avIco.setText("{" + iconName + "}");
    }

    @Override
    public int getItemCount() {
        return searchResults.size();
    }

    void setList(ArrayList<String> newList) {
        searchResults = newList;
        notifyDataSetChanged();
    }

    void addItem(String item) {
        searchResults.add(item);
        notifyItemInserted(searchResults.size() - 1);
    }

    void removeItem(int position) {
        searchResults.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Drops the first equal value from both lists. When they are still one list, the second remove
     * finds nothing and does no harm. The position must be the item's place in the shown list so
     * the right row animates out.
     */
    void removeValue(String value, int position) {
        searchResults.remove(value);
        allIcons.remove(value);
        notifyItemRemoved(position);
    }

    String getItem(int position) {
        return searchResults.get(position);
    }

    @Override
    public Filter getFilter() {
        return valueFilter;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Both sides are lowercased, so "Face" matches "gmd_face". An empty constraint matches
            // every name.
            String filterString = constraint.toString().toLowerCase();

            // The search always runs over the full set, so a longer query is not limited to the
            // previous results.
            final List<String> list = allIcons;

            int count = list.size();
            final ArrayList<String> nlist = new ArrayList<>(count);

            String filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(filterableString);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        /**
         * Filter calls this on the UI thread. The new list replaces searchResults, so later
         * addItem calls no longer touch allIcons.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            searchResults = (ArrayList<String>) results.values;
            notifyDataSetChanged();
        }
    }
}
