/*
 * Carries one event as four strings: time, category, parameter and value. Gson maps JSON keys such
 * as "mTime" onto the fields, and Parcelable lets the event move between Android components.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FirebaseEvent implements Parcelable {

    /**
     * Gson reads and writes this field under the key "mTime", not "time", so renaming the field
     * leaves the JSON format unchanged.
     */
    @SerializedName("mTime")
    public String time;

    @SerializedName("mFirebaseCategory")
    public String category;

    @SerializedName("mFirebaseParameter")
    public String parameter;

    @SerializedName("mFirebaseValue")
    public String value;


    public FirebaseEvent(String time, String category, String parameter, String value) {
        this.time = time;
        this.category = category;
        this.parameter = parameter;
        this.value = value;
    }

    /**
     * Static CREATOR that Android uses to rebuild FirebaseEvent objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<FirebaseEvent> CREATOR = new Creator<FirebaseEvent>() {
        public FirebaseEvent createFromParcel(Parcel in) {
            return new FirebaseEvent(in);
        }

        public FirebaseEvent[] newArray(int size) {
            return new FirebaseEvent[size];
        }
    };

    /**
     * Reads the four strings in the order writeToParcel writes them; changing one side alone would
     * scramble the fields.
     */
    public FirebaseEvent(Parcel in) {
        this.time = in.readString();
        this.category = in.readString();
        this.parameter = in.readString();
        this.value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.time);
        dest.writeString(this.category);
        dest.writeString(this.parameter);
        dest.writeString(this.value);
    }
}
