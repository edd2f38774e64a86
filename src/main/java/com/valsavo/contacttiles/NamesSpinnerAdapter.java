/*
 * Supplies the views for the contact names spinner. Dropdown rows show the bare contact name. The
 * collapsed selected view shows the name together with the count of other contacts when there is
 * more than one, and the name alone otherwise. Both view methods inflate a new layout on each call
 * without reusing convertView, which is why the superclass gets 0 as its layout resource.
 */
package com.valsavo.contacttiles;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class NamesSpinnerAdapter extends ArrayAdapter<ContactInfo> {

    private final List<ContactInfo> contacts;
    private final LayoutInflater layoutInflater;

    public NamesSpinnerAdapter(@NonNull Context context,
                        @LayoutRes int resource,
                        @NonNull List contactList) {

        super(context, 0, contactList);

        layoutInflater = LayoutInflater.from(context);
        this.contacts = contactList;
        this.context = context;
    }

    Context context;

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getDropdownView(position, parent);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getSelectedView(position, parent);
    }

    private View getDropdownView(int position, ViewGroup parent) {
        View convertView = layoutInflater.inflate(R.layout.spinner_list_item, parent, false);

        TextView nameText = convertView.findViewById(R.id.names_spinner_item);
        ContactInfo contactInfo = contacts.get(position);
        nameText.setText(contactInfo.contactName);

        return convertView;
    }

    private View getSelectedView(int position, ViewGroup parent) {
        View convertView = layoutInflater.inflate(R.layout.spinner_list_selected_item, parent, false);

        TextView nameText = convertView.findViewById(R.id.names_spinner_item);
        ContactInfo contactInfo = contacts.get(position);
        // For example, with three contacts and "Ana" selected, toolbar_contact is formatted with
        // "Ana" and 2; with one contact, the name is shown alone.
        String toolbarString = context.getString(R.string.toolbar_contact,
                contactInfo.contactName, contacts.size() - 1);
        nameText.setText(contacts.size() > 1 ? toolbarString : contactInfo.contactName);

        return convertView;
    }
}
