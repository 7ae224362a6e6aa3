/*
 * Room entity whose only field, a string key, is its primary key, so each key is stored once.
 */
package app.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class KeyedEntry {
    @PrimaryKey
    @NonNull
    public String key;

    public KeyedEntry(@NonNull String key) {
        this.key = key;
    }

}
