/*
 * Turns a JSON reply with optional "meta" and "thumb" values and a "url" array into DownloadObject
 * entries, one per object in the array. All entries share the reply's title, duration and
 * thumbnail. parseDefault appends the entries to the downloadObjects field and adds that list to
 * downloadLists, and both fields persist across calls. A second call on one parser therefore adds
 * the same inner list to downloadLists again, now holding both calls' entries.
 */
package app.analytics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import app.model.DownloadObject;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class VideoInfoParser {

    public final ParseCallback callback;
    public final ArrayList<ArrayList<DownloadObject>> downloadLists = new ArrayList<ArrayList<DownloadObject>>();
    public ArrayList<ArrayList<DownloadObject>> result = new ArrayList<>();
    public ArrayList<DownloadObject> downloadObjects = new ArrayList<>();
    public String host;
    /**
     * thumbnail, subname, duration and fileSize, like noAudio, keep the values from the last reply
     * or entry parsed.
     */
    public String thumbnail;
    public String subname;
    public String duration;
    public long fileSize;

    public VideoInfoParser(ParseCallback callback) {
        this.callback = callback;
    }


    public final ArrayList<ArrayList<DownloadObject>> parseDefault(String json) {
        String title;
        StringReader reader = new StringReader(json);
        JsonElement jelement;
        try {
            JsonReader jsonReader = new JsonReader(reader);
            // Trailing content after the first value, as in {}{}, throws JsonSyntaxException.
            // Malformed input also becomes JsonSyntaxException, and read errors become
            // JsonIOException.
            jelement = JsonParser.parseReader(jsonReader);
            if (!jelement.isJsonNull() && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonSyntaxException("Did not consume the entire document.");
            }
        } catch (MalformedJsonException e) {
            throw new JsonSyntaxException(e);
        } catch (IOException e) {
            throw new JsonIOException(e);
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
        JsonObject mainObj;
        // An array, a primitive or JSON null returns downloadLists without adding a group.
        if (!jelement.toString().equals("") && jelement instanceof JsonObject) {
            mainObj = jelement.getAsJsonObject();
        } else {
            return downloadLists;
        }
        // A "meta" value that is not an object makes getAsJsonObject throw.
        JsonElement meta = mainObj.get("meta");
        if (meta != null) {
            JsonObject metaObj = meta.getAsJsonObject();
            // toString keeps the quotes of a JSON string, and trimQuotes removes them below. When
            // "meta" is present it must contain "title".
            title = metaObj.get("title").toString();
            if (metaObj.get("duration") != null)
                duration = metaObj.get("duration").toString();
            else
                duration = "";
        } else {
            duration = "";
            title = "";
        }
        // An absent meta, duration or thumb defaults to "", which trimQuotes returns unchanged.
        JsonElement thumb = mainObj.get("thumb");
        if (thumb != null)
            thumbnail = thumb.toString();
        else {
            thumbnail = "";
        }
        // "url" must be present and must be an array. Entries that are not objects are skipped,
        // and each object needs both url and name.
        JsonArray urls = mainObj.getAsJsonArray("url");
        for (int i = 0; i < urls.size(); i++) {
            JsonElement el = urls.get(i);
            if (el instanceof JsonObject) {
                JsonObject o = urls.get(i).getAsJsonObject();
                String url = o.get("url").toString();
                String qName = o.get("name").toString();
                // Presence is tested on the object's keys, so the key word inside a value does not
                // count.
                if (o.has("subname")) {
                    subname = o.get("subname").toString();
                } else {
                    subname = "";
                }

                // filesize must be a JSON integer, since its text is parsed directly; a quoted
                // number fails with NumberFormatException.
                if (o.has("filesize"))
                    fileSize = Long.parseLong(o.get("filesize").toString());
                else
                    fileSize = 0;
                // no_audio is read as a boolean and defaults to false when absent.
                if (o.has("no_audio"))
                    noAudio = o.get("no_audio").getAsBoolean();
                else
                    noAudio = false;

                downloadObjects.add(new DownloadObject(trimQuotes(url),
                        host,
                        trimQuotes(qName),
                        trimQuotes(subname),
                        noAudio,
                        false,
                        trimQuotes(title),
                        trimQuotes(thumbnail),
                        fileSize, trimQuotes(duration),
                        false));
            }
        }
        downloadLists.add(downloadObjects);
        return downloadLists;
    }


    // Removes the surrounding quotes of a serialized JSON string.
    public final String trimQuotes(String value) {
        if (!value.equals("")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * Set per entry by parseDefault, so after a call it holds the last entry's value.
     */
    public boolean noAudio;

    public interface ParseCallback {
        void onParsed(ArrayList<ArrayList<DownloadObject>> holder);
    }
}
