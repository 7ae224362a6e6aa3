/*
 * Describes one download entry: source and parent URLs, names, audio flags, title, image, size,
 * duration and state flags. It is stored as a Room row and passed between Android components as a
 * Parcelable. getQualityLabel turns subname into display text. The Parcel constructor must read
 * fields in the same order that writeToParcel writes them.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class DownloadObject implements Parcelable {
    public String url;
    public String parentUrl;
    public String name;
    public String subname;
    public boolean mp3;
    public boolean noAudio;
    public String title;
    public String image;
    public long fileSize;
    public String duration;
    public boolean isCanceled;
    public boolean isDeleted;

    /**
     * Starts at 0 until assigned; it survives the Parcel round trip, and the DAO delete matches
     * rows by this value alone.
     */
    @PrimaryKey
    public int id = 0;

    // Note the argument order: noAudio comes before mp3.
    public DownloadObject(String url, String parentUrl, String name, String subname, boolean noAudio, boolean mp3, String title,
            String image, long fileSize, String duration, boolean isCanceled) {
        this.url = url;
        this.parentUrl = parentUrl;
        this.name = name;
        this.subname = subname;
        this.noAudio = noAudio;
        this.mp3 = mp3;
        this.title = title;
        this.image = image;
        this.fileSize = fileSize;
        this.duration = duration;
        this.isCanceled = isCanceled;
    }

    /**
     * Maps subname to a label: "720" gives "720P HD", "1080" gives "1080P HD", "1440" gives "2K
     * HD", "2160" gives "4K HD", and any other value, such as "480", gives "480P". A null subname
     * throws.
     */
    public String getQualityLabel() {
        if (!subname.equals("720") && !subname.equals("1080")) {
            if (subname.equals("1440")) {
                return "2K HD";
            }
            if (subname.equals("2160")) {
                return "4K HD";
            }
            return subname + "P";
        }
        return subname + "P HD";
    }

    public static final Parcelable.Creator<DownloadObject> CREATOR = new Parcelable.Creator() {
        public DownloadObject createFromParcel(Parcel in) {
            return new DownloadObject(in);
        }

        public DownloadObject[] newArray(int size) {
            return new DownloadObject[size];
        }
    };

    public DownloadObject(Parcel in) {
        this.url = in.readString();
        this.parentUrl = in.readString();
        this.name = in.readString();
        this.subname = in.readString();
        // Each boolean travels as a single byte, 1 or 0, and any nonzero byte reads back as true;
        // here mp3 is read before noAudio, matching writeToParcel.
        this.mp3 = in.readByte() != 0;
        this.noAudio = in.readByte() != 0;
        this.title = in.readString();
        this.image = in.readString();
        this.fileSize = in.readLong();
        this.duration = in.readString();
        this.isCanceled = in.readByte() != 0;
        this.id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(this.url);
        dest.writeString(this.parentUrl);
        dest.writeString(this.name);
        dest.writeString(this.subname);
        dest.writeByte(this.mp3 ? (byte) 1 : (byte) 0);
        dest.writeByte(this.noAudio ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
        dest.writeString(this.image);
        dest.writeLong(this.fileSize);
        dest.writeString(this.duration);
        dest.writeByte(this.isCanceled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.id);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
