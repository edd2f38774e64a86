/*
 * Shows a permission explanation with one button, and the button's text and action depend on the
 * permission code that getInstance stores in the fragment's arguments. onCreateView reads that
 * code, sets the matching explanation and attaches the contacts or storage listener. Each listener
 * casts the host activity and asks it to show the system permission dialog. The contacts button
 * therefore needs a ContactListActivity host, and the storage button needs a StudioActivity host;
 * any other host throws ClassCastException on click.
 */
package com.valsavo.contacttiles;

import android.Manifest;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valsavo.contacttiles.Studio.StudioActivity;

public class PermissionFragment extends Fragment {

    private int permissionType;
    /**
     * Holds the most recent instance built by getInstance, and each call replaces it.
     */
    private static PermissionFragment permissionFragment;

    /**
     * Requests read and write contacts access together, with request code 0.
     */
    private View.OnClickListener contactsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((ContactListActivity)getActivity()).showPermissionDialog(
                    new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 0);
        }
    };

    /**
     * Requests only external storage write access, also with request code 0.
     */
    private View.OnClickListener storageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((StudioActivity)getActivity()).showPermissionDialog(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    };

    /**
     * The framework re-creates fragments through this no-argument constructor, so the permission
     * code must travel in the arguments bundle and not in a constructor parameter.
     */
    public PermissionFragment(){
    }

    /**
     * PERMISSION_CONTACTS selects contacts and PERMISSION_STORAGE storage. Any other code leaves
     * the layout's default text and a button with no listener.
     */
    public static PermissionFragment getInstance(int permCode){
        // The code is kept in the arguments because they are restored when the framework
        // re-creates the fragment.
        Bundle bundle = new Bundle();
        bundle.putInt(Config.PERMISSION_TYPE,permCode);
        permissionFragment = new PermissionFragment();
        permissionFragment.setArguments(bundle);
        return permissionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is null unless the fragment was built through getInstance or given
        // arguments some other way.
        permissionType = getArguments().getInt(Config.PERMISSION_TYPE);
        View rowView = inflater.inflate(R.layout.permission_request, container, false);
        TextView textView = (TextView) rowView.findViewById(R.id.permission_expl_tv);
        Button button = (Button) rowView.findViewById(R.id.buttonPermission);
        switch (permissionType){
            case Config.PERMISSION_CONTACTS:
                textView.setText(getText(R.string.permission_explain));
                button.setOnClickListener(contactsListener);
                break;
            case Config.PERMISSION_STORAGE:
                textView.setText(getText(R.string.permission_explain_storage));
                button.setOnClickListener(storageListener);
                break;
            default:
                break;
        }
        return rowView;
    }
}
