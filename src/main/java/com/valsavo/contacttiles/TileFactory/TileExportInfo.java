/*
 * Carries a contact's ID, full-size photo URI and name between components as a Parcelable, which
 * is how ServiceSaveTiles receives its "tilesList" extra.
 */
package com.valsavo.contacttiles.TileFactory;

import android.os.Parcel;
import android.os.Parcelable;

public class TileExportInfo implements Parcelable {
    public String contactID;
    public String fullPhotoURI;
    public String contactName;

    public TileExportInfo(int contactID, String fullPhotoURI, String contactName) {
        // The int ID is kept as text, so 42 becomes "42" and is used as written in exported file
        // names.
        this.contactID = Integer.toString(contactID);
        this.fullPhotoURI = fullPhotoURI;
        this.contactName = contactName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // We just need to write each field into the
        // parcel. When we read from parcel, they
        // will come back in the same order
        dest.writeString(contactID);
        dest.writeString(fullPhotoURI);
        dest.writeString(contactName);
    }

    /**
     * Reads the strings back in the order writeToParcel wrote them; a new field must be added at
     * the same position in both methods.
     */
    public TileExportInfo(Parcel input) {
        contactID = input.readString();
        fullPhotoURI = input.readString();
        contactName = input.readString();
    }

    /**
     * Android rebuilds instances from a parcel through this field, which Parcelable requires under
     * the name CREATOR.
     */
    public static final Creator<TileExportInfo> CREATOR = new Creator<TileExportInfo>() {

        @Override
        public TileExportInfo createFromParcel(Parcel source) {
            return new TileExportInfo(source);
        }

        @Override
        public TileExportInfo[] newArray(int size) {
            return new TileExportInfo[size];
        }
    };
}
