/*
 * Room entity storing a page name and its URL; the URL is the primary key, so each URL is stored
 * once.
 */
package app.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class BrowserHistory {
    public String name;
    @PrimaryKey
    @NonNull
    public String url;

    public BrowserHistory(String name, String url) {
        this.name = name;
        this.url = url;
    }

}
