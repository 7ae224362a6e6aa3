/*
 * Holds two strings, first and second, and passes them between Android components as a Parcelable.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NamePair implements Parcelable {
    public String first;
    public String second;

    public NamePair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Static CREATOR that Android uses to rebuild NamePair objects from a Parcel.
     */
    public static final Parcelable.Creator<NamePair> CREATOR = new Parcelable.Creator() {
        public NamePair createFromParcel(Parcel in) {
            return new NamePair(in);
        }

        public NamePair[] newArray(int size) {
            return new NamePair[size];
        }
    };

    /**
     * Reads first and then second, matching writeToParcel; swapping the order on either side would
     * exchange the two values on arrival.
     */
    public NamePair(Parcel in) {
        this.first = in.readString();
        this.second = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(this.first);
        dest.writeString(this.second);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
