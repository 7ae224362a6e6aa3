// Stand-in for the video-info API (the endpoint that app.audio.SavefromService's interface names,
// which the app calls from BrowserFragment.fetchDownloadInfo). That server cannot be
// had, so this one does its work for real on 127.0.0.1: given a page URL (sf_url), it fetches the
// page, extracts the media links it names (<video>, <audio> and <source> tags, og:video meta tags),
// asks each link's server for its size with a HEAD request (Content-Length), and answers with the
// page the app loads into its hidden web view (Server.kt serves it as savefrom_response.html). Its
// script hands one JSON object to parent.sf.videoResult.show, the form VideoInfoParser.parseDefault
// reads: {"meta":{"title","duration"},"thumb","url":[{"url","name","subname","filesize"}]}. When it
// finds nothing it answers {"error":"The download link not found"}, which JsBridge.getInfo reports.
// Point the app at it with the system property videoinfo.api.url, e.g. "http://127.0.0.1:8090/".
// Start: VideoInfoServer.start(port) (port 0 picks a free one; getListeningPort() tells which), or
// java videoinfo.VideoInfoServer [port].
package videoinfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

public class VideoInfoServer extends NanoHTTPD {

    private static final Pattern TAG = Pattern.compile("<(video|audio|source|meta|title)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("([\\w:-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE);
    private static final Pattern DIGITS = Pattern.compile("(\\d{3,4})");

    public VideoInfoServer(int port) {
        super("127.0.0.1", port);
    }

    public static VideoInfoServer start(int port) throws IOException {
        VideoInfoServer server = new VideoInfoServer(port);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        VideoInfoServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("video info server on http://127.0.0.1:" + server.getListeningPort() + "/");
        Thread.currentThread().join();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String pageUrl = session.getParms().get("sf_url");
        if (pageUrl == null || pageUrl.isEmpty()) {
            return new Response(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "sf_url is missing");
        }
        JsonObject info;
        try {
            info = videoInfo(pageUrl);
        } catch (IOException e) {
            info = null;
        }
        if (info == null) {
            info = new JsonObject();
            info.addProperty("error", "The download link not found");
        }
        // Gson escapes < and >, so the JSON cannot close the script element.
        String page = "<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"></head><body>\n"
                + "<script type=\"text/javascript\">\nparent.sf.videoResult.show(" + info + ");\n</script>\n</body></html>";
        return new Response(Response.Status.OK, "text/html; charset=utf-8", page);
    }

    /** The media of one page, or null when it names none. */
    public static JsonObject videoInfo(String pageUrl) throws IOException {
        URL base = new URL(pageUrl);
        String html = fetch(base);
        Map<String, String> media = new LinkedHashMap<>(); // link -> quality
        String title = null, ogTitle = null, thumb = null, duration = "";
        Matcher tag = TAG.matcher(html);
        while (tag.find()) {
            String name = tag.group(1).toLowerCase(Locale.ROOT);
            Map<String, String> attrs = attributes(tag.group(2));
            if (name.equals("meta")) {
                String property = attrs.containsKey("property") ? attrs.get("property") : attrs.get("name");
                String content = attrs.get("content");
                if (property == null || content == null) continue;
                switch (property.toLowerCase(Locale.ROOT)) {
                    case "og:video": case "og:video:url": case "og:video:secure_url":
                        add(media, base, content, "");
                        break;
                    case "og:image":
                        if (thumb == null) thumb = resolve(base, content);
                        break;
                    case "og:title":
                        ogTitle = content;
                        break;
                    case "og:video:duration": case "video:duration":
                        duration = content;
                        break;
                }
            } else if (!name.equals("title")) {
                if (attrs.containsKey("poster") && thumb == null) thumb = resolve(base, attrs.get("poster"));
                String quality = "";
                for (String key : new String[]{"size", "res", "label", "data-quality", "data-res", "height"}) {
                    Matcher digits = attrs.containsKey(key) ? DIGITS.matcher(attrs.get(key)) : null;
                    if (digits != null && digits.find()) {
                        quality = digits.group(1);
                        break;
                    }
                }
                if (attrs.containsKey("src")) add(media, base, attrs.get("src"), quality);
            }
        }
        if (media.isEmpty()) return null;
        Matcher titleMatch = TITLE.matcher(html);
        if (titleMatch.find()) title = unescape(titleMatch.group(1).trim());
        JsonObject meta = new JsonObject();
        meta.addProperty("title", ogTitle != null ? ogTitle : title != null ? title : base.getHost());
        meta.addProperty("duration", duration);
        JsonArray urls = new JsonArray();
        for (Map.Entry<String, String> entry : media.entrySet()) {
            String[] head = head(entry.getKey());
            JsonObject item = new JsonObject();
            item.addProperty("url", entry.getKey());
            item.addProperty("name", format(entry.getKey(), head[1]));
            item.addProperty("subname", entry.getValue());
            item.addProperty("filesize", Long.parseLong(head[0]));
            urls.add(item);
        }
        JsonObject info = new JsonObject();
        info.add("meta", meta);
        info.addProperty("thumb", thumb != null ? thumb : "");
        info.add("url", urls);
        return info;
    }

    private static void add(Map<String, String> media, URL base, String link, String quality) {
        String url = resolve(base, link);
        if (url != null && url.startsWith("http") && (!media.containsKey(url) || media.get(url).isEmpty())) {
            media.put(url, quality);
        }
    }

    private static String resolve(URL base, String link) {
        try {
            return new URL(base, unescape(link.trim())).toString();
        } catch (IOException e) {
            return null;
        }
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> attrs = new LinkedHashMap<>();
        Matcher attr = ATTR.matcher(text);
        while (attr.find()) {
            String value = attr.group(3) != null ? attr.group(3) : attr.group(4) != null ? attr.group(4) : attr.group(5);
            attrs.put(attr.group(1).toLowerCase(Locale.ROOT), unescape(value));
        }
        return attrs;
    }

    private static String unescape(String text) {
        return text.replace("&amp;", "&").replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">");
    }

    /** The file type the app shows and names the file by: MP4, WEBM, 3GP, MP3, JPG... */
    private static String format(String url, String contentType) {
        String path = url.replaceAll("[?#].*$", "");
        String ext = path.lastIndexOf('.') > path.lastIndexOf('/') ? path.substring(path.lastIndexOf('.') + 1) : "";
        if (ext.matches("[A-Za-z0-9]{2,4}")) return ext.equalsIgnoreCase("jpeg") ? "JPG" : ext.toUpperCase(Locale.ROOT);
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (type.startsWith("audio/mpeg")) return "MP3";
        if (type.startsWith("video/3gpp")) return "3GP";
        if (type.startsWith("video/") || type.startsWith("audio/")) return type.substring(6).replaceAll("[;\\s].*$", "").toUpperCase(Locale.ROOT);
        return "MP4";
    }

    /** {Content-Length or "0", Content-Type or null} from a HEAD request. */
    private static String[] head(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setInstanceFollowRedirects(true);
            try {
                long length = connection.getResponseCode() < 400 ? connection.getContentLengthLong() : -1;
                return new String[]{String.valueOf(Math.max(length, 0)), connection.getContentType()};
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return new String[]{"0", null};
        }
    }

    private static String fetch(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 Mobile");
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) out.write(buffer, 0, read);
            Charset charset = StandardCharsets.UTF_8;
            String type = connection.getContentType();
            if (type != null && type.toLowerCase(Locale.ROOT).contains("charset=")) {
                try {
                    charset = Charset.forName(type.substring(type.toLowerCase(Locale.ROOT).indexOf("charset=") + 8).replaceAll("[\";\\s].*$", ""));
                } catch (RuntimeException ignored) {
                    // unknown charset: UTF-8
                }
            }
            return new String(out.toByteArray(), charset);
        } finally {
            connection.disconnect();
        }
    }
}
