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

/**
 * Turns one JSON response into DownloadObjects, one per object in the "url" array. The fields hold
 * the values of the entry parsed last.
 */
public class VideoInfoParser {

    public final ParseCallback callback;
    public final ArrayList<ArrayList<DownloadObject>> results = new ArrayList<ArrayList<DownloadObject>>();
    public ArrayList<ArrayList<DownloadObject>> otherResults = new ArrayList<>();
    public ArrayList<DownloadObject> results2 = new ArrayList<>();
    public String baseName;
    public String thumbPic;
    public String subname;
    public String durationText;
    public long fAbout;

    public VideoInfoParser(ParseCallback callback) {
        this.callback = callback;
    }


    public final ArrayList<ArrayList<DownloadObject>> parse(String json) {
        String title;
        StringReader reader = new StringReader(json);
        JsonElement jelement;
        try {
            JsonReader jsonReader = new JsonReader(reader);
            jelement = JsonParser.parseReader(jsonReader);
            // Anything after the first JSON value is rejected, so {"a":1} x throws
            // JsonSyntaxException.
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
        // An array, a primitive or JSON null returns results without adding a group.
        if (!jelement.toString().equals("") && jelement instanceof JsonObject) {
            mainObj = jelement.getAsJsonObject();
        } else {
            return results;
        }
        JsonElement meta = mainObj.get("meta");
        if (meta != null) {
            JsonObject metaObj = meta.getAsJsonObject();
            // toString keeps the quotes of a JSON string, and stripQuotes removes them below. When
            // "meta" is present it must contain "title".
            title = metaObj.get("title").toString();
            if (metaObj.get("duration") != null)
                durationText = metaObj.get("duration").toString();
            else
                durationText = "";
        } else {
            durationText = "";
            title = "";
        }
        JsonElement thumb = mainObj.get("thumb");
        if (thumb != null)
            thumbPic = thumb.toString();
        else {
            thumbPic = "";
        }
        // "url" must be present as an array. Its non-object elements are skipped.
        JsonArray urls = mainObj.getAsJsonArray("url");
        for (int i = 0; i < urls.size(); i++) {
            JsonElement el = urls.get(i);
            if (el instanceof JsonObject) {
                JsonObject o = urls.get(i).getAsJsonObject();
                String about = o.get("url").toString();
                String qName = o.get("name").toString();
                // Presence is tested on the object's serialized text, so the key word anywhere in
                // it, even inside a value, counts.
                if (o.toString().contains("subname")) {
                    subname = o.get("subname").toString();
                } else {
                    subname = "";
                }

                if (o.toString().contains("filesize"))
                    fAbout = Long.parseLong(o.get("filesize").toString());
                else
                    fAbout = 0;
                if (o.toString().contains("no_audio"))
                    noAudio = o.get("no_audio").getAsBoolean();

                results2.add(new DownloadObject(stripQuotes(about),
                        baseName,
                        stripQuotes(qName),
                        stripQuotes(subname),
                        noAudio,
                        false,
                        stripQuotes(title),
                        stripQuotes(thumbPic),
                        fAbout, stripQuotes(durationText),
                        false));
            }
        }
        results.add(results2);
        return results;
    }


    // Removes the surrounding quotes of a serialized JSON string.
    public final String stripQuotes(String value) {
        if (!value.equals("")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public boolean noAudio;

    public interface ParseCallback {
        void onParsed(ArrayList<ArrayList<DownloadObject>> holder);
    }
}
