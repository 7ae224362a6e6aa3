/*
 * Room entity keyed by a path string, storing a width, a height and a timestamp for it, with one
 * row per path.
 */
package app.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class FileRecord {
    @PrimaryKey
    @NonNull
    public String path;
    public int width;
    public int height;
    public long timestamp;

    public FileRecord(@NonNull String path, int width, int height, long timestamp) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
    }

}
