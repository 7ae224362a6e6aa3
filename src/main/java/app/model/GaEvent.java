/*
 * Carries one event as eight strings: time, category, action, label and four custom dimensions
 * numbered 2 to 5. Gson uses the @SerializedName keys for JSON. Parcelable moves the event between
 * Android components, with reading and writing kept in the same field order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GaEvent implements Parcelable {

    @SerializedName("mTime")
    public String time;

    @SerializedName("mGACategory")
    public String category;

    @SerializedName("mGAAction")
    public String action;

    @SerializedName("mGALabel")
    public String label;

    /**
     * Custom dimensions are numbered from 2; the class has no field for a dimension 1.
     */
    @SerializedName("mGACustomDimen2")
    public String customDimen2;

    @SerializedName("mGACustomDimen3")
    public String customDimen3;

    @SerializedName("mGACustomDimen4")
    public String customDimen4;

    @SerializedName("mGACustomDimen5")
    public String customDimen5;


    /**
     * Takes the values in field order; any of them may be null, and Parcel.writeString and
     * readString carry null through unchanged.
     */
    public GaEvent(String time, String category, String action, String label, String customDimen2, String customDimen3,
            String customDimen4, String customDimen5) {
        this.time = time;
        this.category = category;
        this.action = action;
        this.label = label;
        this.customDimen2 = customDimen2;
        this.customDimen3 = customDimen3;
        this.customDimen4 = customDimen4;
        this.customDimen5 = customDimen5;
    }

    /**
     * Static CREATOR that Android uses to rebuild GaEvent objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<GaEvent> CREATOR = new Creator<GaEvent>() {
        public GaEvent createFromParcel(Parcel in) {
            return new GaEvent(in);
        }

        public GaEvent[] newArray(int size) {
            return new GaEvent[size];
        }
    };

    /**
     * Must read in the same sequence as writeToParcel: the four named fields first, then
     * dimensions 2 to 5.
     */
    public GaEvent(Parcel in) {
        this.time = in.readString();
        this.category = in.readString();
        this.action = in.readString();
        this.label = in.readString();
        customDimen2 = in.readString();
        customDimen3 = in.readString();
        customDimen4 = in.readString();
        customDimen5 = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.time);
        dest.writeString(this.category);
        dest.writeString(this.action);
        dest.writeString(this.label);
        dest.writeString(this.customDimen2);
        dest.writeString(this.customDimen3);
        dest.writeString(this.customDimen4);
        dest.writeString(this.customDimen5);
    }
}
