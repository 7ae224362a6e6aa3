/*
 * Room entity holding only a file name, which is its primary key, so each name is stored once.
 */
package app.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class DocNotification {
    @PrimaryKey
    @NonNull
    public String fileName;

    public DocNotification(@NonNull String fileName) {
        this.fileName = fileName;
    }

}
