package com.valsavo.contacttiles;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable carrier for one contact, so lists of contacts can travel in intents under "CTE" and
 * "contactsList". contactID is the contact's NAME_RAW_CONTACT_ID.
 */
public class ContactInfo implements Parcelable {
    public int contactID;
    public String contactName;
    public String photoThumbURI;
    public String photoFullURI;
    /**
     * Byte length of a tile that could not be stored; 0 for contacts read from the provider.
     */
    public int tileLength;

    public ContactInfo(int contactID, String contactName, String photoThumbURI, String photoFullURI) {
        this.contactID = contactID;
        this.contactName = contactName;
        this.photoThumbURI = photoThumbURI;
        this.photoFullURI = photoFullURI;
    }

    public ContactInfo(int contactID, String contactName, int tileLength) {
        this.contactID = contactID;
        this.contactName = contactName;
        this.tileLength = tileLength;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(contactID);
        dest.writeString(contactName);
        dest.writeString(photoThumbURI);
        dest.writeString(photoFullURI);
        dest.writeInt(tileLength);
    }

    /**
     * Fields must be read in the same order writeToParcel writes them.
     */
    public ContactInfo(Parcel input) {
        contactID = input.readInt();
        contactName = input.readString();
        photoThumbURI = input.readString();
        photoFullURI = input.readString();
        tileLength = input.readInt();
    }

    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {

        @Override
        public ContactInfo createFromParcel(Parcel source) {
            return new ContactInfo(source);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };
}
