/*
 * Holds descriptive values for one package (name, version, labels, size, time, location, category)
 * and carries them between Android components as a Parcelable. An instance can start from a
 * package name alone, which fills defaults and derives simpleName, or from explicit values. equals
 * and hashCode use all nine fields, so two objects match only when every value matches. The Parcel
 * constructor and writeToParcel must keep one field order, because a Parcel stores no field names.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class AppInfo implements Parcelable {
    public String packageName;
    public long versionCode;
    public String versionName;
    public String label;
    public String simpleName;
    public String category;
    public long sizeBytes;
    public long lastModified;
    public String location;

    /**
     * Android looks up this static CREATOR field to rebuild AppInfo objects and arrays from a
     * Parcel.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel source) {
            return new AppInfo(source);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    public AppInfo(String packageName) {
        // split takes a regex, so the dot is escaped, and trailing empty parts are dropped:
        // "com.example.app" gives "app" and "a.b." gives "b". A name made only of dots leaves no
        // parts, so the index -1 throws, and a null name throws before any field is set.
        String[] components = packageName.split("\\.");
        this.packageName = packageName;
        // Numbers start at zero and strings start empty, except category, which this constructor
        // leaves null.
        versionCode = 0;
        versionName = "";
        label = "";
        simpleName = components[components.length - 1];
        sizeBytes = 0;
        lastModified = 0;
        location = "";
    }

    /**
     * Leaves category null; the nine-argument form is the one that sets it.
     */
    public AppInfo(String packageName, long versionCode, String versionName, String label, String simpleName, long sizeBytes,
            long lastModified, String location) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.label = label;
        this.simpleName = simpleName;
        this.sizeBytes = sizeBytes;
        this.lastModified = lastModified;
        this.location = location;
    }

    public AppInfo(String packageName, long versionCode, String versionName, String label, String simpleName, long sizeBytes,
            long lastModified, String location, String category) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.label = label;
        this.simpleName = simpleName;
        this.sizeBytes = sizeBytes;
        this.lastModified = lastModified;
        this.location = location;
        this.category = category;
    }

    /**
     * Divides by 1024 × 1024 in float arithmetic, so 5242880 bytes gives 5.0 and 1572864 gives
     * 1.5.
     */
    public float getSizeMb() {
        return sizeBytes / 1048576.0F;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The exact-class check means an instance of a subclass never equals an AppInfo;
        // Objects.equals below lets a null field match a null field.
        if (o == null || AppInfo.class != o.getClass())
            return false;
        AppInfo that = (AppInfo) o;
        return versionCode == that.versionCode && sizeBytes == that.sizeBytes && lastModified == that.lastModified
                && Objects.equals(packageName, that.packageName) && Objects.equals(versionName,
                that.versionName) && Objects.equals(label, that.label) && Objects.equals(simpleName, that.simpleName) && Objects.equals(category, that.category)
                && Objects.equals(location, that.location);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal objects always get equal
        // hashes.
        return Objects.hash(packageName, versionCode, versionName, label, simpleName, category, sizeBytes, lastModified, location);
    }

    /**
     * Parcelable implementation
     */

    public AppInfo(Parcel in) {
        // Reads in exactly the order writeToParcel writes; category comes last here, although it
        // is declared earlier among the fields.
        packageName = in.readString();
        versionCode = in.readLong();
        versionName = in.readString();
        label = in.readString();
        simpleName = in.readString();
        sizeBytes = in.readLong();
        lastModified = in.readLong();
        location = in.readString();
        category = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeLong(versionCode);
        dest.writeString(versionName);
        dest.writeString(label);
        dest.writeString(simpleName);
        dest.writeLong(sizeBytes);
        dest.writeLong(lastModified);
        dest.writeString(location);
        dest.writeString(category);
    }
}
