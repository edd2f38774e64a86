/*
 * Tabbed picker dialog whose two pages are chosen by one boolean passed in the arguments bundle.
 * PagesAdapter builds the pages on the child fragment manager, so each page's getParentFragment()
 * returns this dialog, which the page casts and dismisses after applying its choice. Position 0 is
 * fonts or palettes and position 1 is icons or colours, and getItem and getPageTitle must keep
 * that same order.
 */
package com.valsavo.contacttiles.PickerDialog;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsavo.contacttiles.R;

/**
 * Picker for the customize screen: tabs over pages that are child fragments, so each page reaches
 * this dialog through getParentFragment() and dismisses it once a choice is made. The avatar row
 * gets the fonts and icons pages, the background row the palettes and colours pages.
 */
public class DialogPagedPicker extends DialogFragment {

    private static final String IS_AVATAR = "isAvatar";

    public static DialogPagedPicker newInstance(boolean isAvatar) {
        DialogPagedPicker picker = new DialogPagedPicker();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_AVATAR, isAvatar);
        // The flag travels in the arguments and is read back in onCreateView, so it survives the
        // dialog being recreated. Create the dialog only through newInstance.
        picker.setArguments(bundle);
        return picker;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_paged_picker, container, false);
        ViewPager viewPager = view.findViewById(R.id.picker_pager);
        // The child manager is what makes the pages nested fragments of this dialog.
        viewPager.setAdapter(new PagesAdapter(getChildFragmentManager(), getArguments().getBoolean(IS_AVATAR)));
        TabLayout tabLayout = view.findViewById(R.id.picker_tabs);
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    private class PagesAdapter extends FragmentPagerAdapter {

        private final boolean isAvatar;

        PagesAdapter(FragmentManager fm, boolean isAvatar) {
            super(fm);
            this.isAvatar = isAvatar;
        }

        @Override
        public int getCount() {
            // Fixed at two, matching the two choices in each branch of getItem and getPageTitle.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            if (isAvatar) {
                return position == 0 ? DialogPageFonts.newInstance() : DialogPageAvatars.newInstance();
            }
            return position == 0 ? DialogPagePalettes.newInstance() : DialogPageColors.newInstance();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (isAvatar) {
                return getString(position == 0 ? R.string.fonts : R.string.icons);
            }
            return getString(position == 0 ? R.string.palettes : R.string.colors);
        }
    }
}
