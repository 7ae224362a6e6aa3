/*
 * Gathers media files from Android's MediaStore and maps file extensions to icons, MIME patterns
 * and UI labels. The three query methods share one pattern: read the rows of an external audio,
 * image or video table and turn each row into an AppInfo carrying an extension derived from its
 * MIME type. They collect these in a HashSet so equal entries appear once and return them as a
 * list. A row that fails is logged and skipped rather than ending the scan. The remaining methods
 * are lookups keyed on AppInfo.simpleName or a download name, plus a Glide-backed thumbnail loader
 * for list rows.
 */
package app.analytics;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.savefrom.gp.R;

import app.model.AppInfo;
import app.model.DownloadObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class MediaScanner {
    /**
     * Captured once at construction. Each query strips this length plus one from the "_data" path
     * to get a path relative to storage, e.g. root "/storage/emulated/0" (19 chars) and
     * "/storage/emulated/0/Music/a.mp3" give "Music/a.mp3". A row whose path is shorter than
     * this root makes substring throw, and the row catch skips that row.
     */
    public String storageRoot = Environment.getExternalStorageDirectory() + "";

    public ArrayList<AppInfo> queryAudioFiles(Context context) {
        // Duplicate removal relies on AppInfo's equals and hashCode, and the returned list follows
        // HashSet iteration order, not cursor order.
        HashSet<AppInfo> result = new HashSet<>();
        String[] projection = new String[]{"_data", "_size", "mime_type", "date_modified", "_display_name", "duration"};
        String ext;
        if (context == null) {
            return new ArrayList<>(result);
        }
        // No selection or sort order is passed, so every row of the external audio table is read
        // in the provider's default order.
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        try {
            if (c == null) {
                return new ArrayList<>();
            }
            // On an empty cursor the reads below throw, the row catch skips them and the loop ends.
            c.moveToFirst();
            do {
                try {
                    String mime = c.getString(c.getColumnIndexOrThrow("mime_type"));
                    // Without this case "audio/mp4" would yield "mp4", which getIconRes and
                    // getMimeType class as video.
                    if (mime.equals("audio/mp4")) {
                        ext = "m4a";
                    } else {
                        // Other audio keeps the MIME subtype, e.g. "audio/mpeg" gives "mpeg". A type
                        // without "/" throws here and the row catch skips this row only.
                        ext = mime.split("/")[1];
                    }
                    // date_modified is in seconds and is scaled to milliseconds, e.g. 1700000000
                    // becomes 1700000000000; duration comes straight from the row, and the last
                    // argument is the MIME top-level type, "audio" here.
                    AppInfo file = new AppInfo(c.getString(c.getColumnIndexOrThrow("_display_name")), c.getLong(c.getColumnIndexOrThrow("date_modified")) * 1000, c.getString(c.getColumnIndexOrThrow("_data")), c.getString(c.getColumnIndexOrThrow("_data")).substring(this.storageRoot.length() + 1), ext, c.getLong(c.getColumnIndexOrThrow("_size")), c.getLong(c.getColumnIndexOrThrow("duration")), "", c.getString(c.getColumnIndexOrThrow("mime_type")).split("/")[0]);
                    result.add(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Moving past the last row leaves the cursor after-last, which ends the do-while.
                c.moveToNext();
            } while (!c.isAfterLast());
        } catch (Exception e) {
            // A failure outside the per-row block stops the scan, yet rows already added are still
            // returned.
            e.printStackTrace();
        } finally {
            // Closing in finally covers both normal completion and a thrown exception.
            if (c != null) c.close();
        }
        return new ArrayList<>(result);
    }

    /**
     * Lower-cases the name before matching, so "MP4" gives ".mp4"; "3gp" maps to the longer
     * ".3gpp", any other name gives null, and a null name throws.
     */
    public String getExtension(DownloadObject videoItem) {
        switch (videoItem.name.toLowerCase()) {
            case "3gp":
                return ".3gpp";
            case "jpg":
                return ".jpg";
            case "mp3":
                return ".mp3";
            case "mp4":
                return ".mp4";
            case "webm":
                return ".webm";
            default:
                return null;
        }
    }

    /**
     * Matches an extension case-sensitively, as produced by the scans and by DirectoryScanTask
     * ("folder" for directories); anything unlisted gets the generic icon, and a null ext throws
     * from the string switch.
     */
    public int getIconRes(String ext) {
        switch (ext) {
            case "mp3":
            case "m4a":
            case "mpeg":
            case "ogg":
            case "mid":
            case "midi":
                return R.drawable.ic_audio;
            case "mp4":
            case "webm":
            case "3gpp":
            case "3gp":
                return R.drawable.ic_video;
            case "jpg":
            case "png":
                return R.drawable.ic_image;
            case "pdf":
                return R.drawable.ic_pdf;
            case "doc":
            case "docx":
                return R.drawable.ic_text;
            case "xls":
            case "xlsx":
                return R.drawable.ic_excel;
            case "ppt":
            case "pptx":
            case "pot":
            case "pps":
            case "ppa":
                return R.drawable.ic_powerpoint;
            case "zip":
            case "rar":
                return R.drawable.ic_zip;
            case "folder":
                return R.drawable.ic_folder;
            default:
                return R.drawable.ic_other_files;
        }
    }

    public ArrayList<AppInfo> queryImageFiles(Context context) {
        HashSet<AppInfo> result = new HashSet<>();
        String[] projection = new String[]{"_data", "_size", "mime_type", "date_modified", "_display_name"};
        if (context == null) {
            return new ArrayList<>(result);
        }
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        try {
            if (c == null) {
                return new ArrayList<>();
            }
            c.moveToFirst();
            do {
                try {
                    // Images pass the MIME subtype as the extension, e.g. "image/png" gives "png",
                    // with zero duration; unlike the audio and video scans, this uses the
                    // eight-argument constructor with no top-level type.
                    AppInfo file = new AppInfo(c.getString(c.getColumnIndexOrThrow("_display_name")), c.getLong(c.getColumnIndexOrThrow("date_modified")) * 1000, c.getString(c.getColumnIndexOrThrow("_data")), c.getString(c.getColumnIndexOrThrow("_data")).substring(this.storageRoot.length() + 1), c.getString(c.getColumnIndexOrThrow("mime_type")).split("/")[1], c.getLong(c.getColumnIndexOrThrow("_size")), 0, "");
                    result.add(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                c.moveToNext();
            } while (!c.isAfterLast());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        return new ArrayList<>(result);
    }

    /**
     * Builds the copy or move caption from packageName and treats any locale whose string contains
     * "ru" as Russian. English truncates names over 12 characters and appends " to", e.g.
     * "holiday_video.mp4" becomes "Copy «holiday_vide...» to". Russian cuts at 9 characters for
     * copy and 8 for move, closes the quote itself and returns with no trailing word.
     */
    public String getCopyOrMoveLabel(boolean copying, AppInfo obj) {
        String fileNameStr;
        String baseStr;
        String fileName = obj.packageName;
        if (copying) {
            if (Locale.getDefault().toString().contains("ru")) {
                baseStr = "Копировать «";
                if (fileName.length() > 9) {
                    fileNameStr = fileName.substring(0, 9) + "...»";
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(fileName);
                    stringBuilder.append("»");
                    fileNameStr = stringBuilder.toString();
                }
                return baseStr + fileNameStr;
            } else {
                baseStr = "Copy «";
                if (fileName.length() > 12) {
                    fileNameStr = fileName.substring(0, 12) + "...";
                } else {
                    fileNameStr = fileName;
                }
                baseStr = baseStr + fileNameStr;
                // The closing quote is added after any "...", so truncated and full names end the
                // same way before " to" is appended.
                fileNameStr = "»";
            }
            baseStr = baseStr + fileNameStr;
            return baseStr + " to";
        } else if (Locale.getDefault().toString().contains("ru")) {
            baseStr = "Переместить «";
            if (fileName.length() > 8) {
                fileNameStr = fileName.substring(0, 8) + "...»";
            } else {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append(fileName);
                stringBuilder2.append("»");
                fileNameStr = stringBuilder2.toString();
            }
            return baseStr + fileNameStr;
        } else {
            baseStr = "Move «";
            if (fileName.length() > 12) {
                fileNameStr = fileName.substring(0, 12) + "...";
            } else {
                fileNameStr = fileName;
            }
            baseStr = baseStr + fileNameStr;
            fileNameStr = "»";
        }
        baseStr = baseStr + fileNameStr;
        return baseStr + " to";
    }

    public String getMimeType(AppInfo obj) {
        String ext = obj.simpleName;
        String mimeType = "application/zip";
        switch (ext) {
            case "mp3":
            case "m4a":
            case "mpeg":
            case "ogg":
            case "mid":
            case "midi":
                return "audio/*";
            case "mp4":
            case "webm":
            case "3gpp":
            case "3gp":
                return "video/*";
            case "png":
            case "jpg":
            case "jpeg":
                return "image/*";
            case "pdf":
                return "application/pdf";
            case "doc":
                return "application/msword";
            case "docx":
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.template";
            case "txt":
                return "text/plain";
            case "xls":
                return "application/vnd.ms-excel";
            case "xlsx":
                return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "ppt":
            case "pot":
            case "pps":
            case "ppa":
                return "application/vnd.ms-powerpoint";
            case "pptx":
                return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            case "zip":
                break;
            case "rar":
                return "application/x-rar-compressed";
            default:
                mimeType = "application/*";
                break;
        }
        return mimeType;
    }

    /**
     * Uses the same row loop as queryAudioFiles over the external video table, but reads no
     * duration column, so duration is stored as 0.
     */
    public ArrayList<AppInfo> queryVideoFiles(Context context) {
        HashSet<AppInfo> result = new HashSet<>();
        String[] projection = new String[]{"_data", "_size", "mime_type", "date_modified", "_display_name"};
        String ext;
        if (context == null) {
            return new ArrayList<>(result);
        }
        Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        try {
            if (c == null) {
                return new ArrayList<>();
            }
            c.moveToFirst();
            do {
                try {
                    ext = c.getString(c.getColumnIndexOrThrow("mime_type")).split("/")[1];
                    if (ext.equals("x-matroska")) {
                        ext = "webm";
                    }
                    AppInfo file = new AppInfo(c.getString(c.getColumnIndexOrThrow("_display_name")), c.getLong(c.getColumnIndexOrThrow("date_modified")) * 1000, c.getString(c.getColumnIndexOrThrow("_data")), c.getString(c.getColumnIndexOrThrow("_data")).substring(this.storageRoot.length() + 1), ext, c.getLong(c.getColumnIndexOrThrow("_size")), 0, "", c.getString(c.getColumnIndexOrThrow("mime_type")).split("/")[0]);
                    result.add(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                c.moveToNext();
            } while (!c.isAfterLast());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        return new ArrayList<>(result);
    }

    /**
     * True only for the listed office, text and PDF extensions, compared case-sensitively; a null
     * simpleName throws.
     */
    public boolean isDocument(AppInfo obj) {
        if (obj.simpleName.equals("doc") || obj.simpleName.equals("docx") || obj.simpleName.equals("xls") || obj.simpleName.equals("xlsx") || obj.simpleName.equals("ppt") || obj.simpleName.equals("pptx") || obj.simpleName.equals("pot") || obj.simpleName.equals("pps") || obj.simpleName.equals("ppa") || obj.simpleName.equals("txt") || obj.simpleName.equals("pdf")) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when simpleName is one of the listed video, audio, archive, image or PDF
     * extensions, and false for all others, e.g. "docx" or "folder".
     */
    public boolean isNotPreviewable(AppInfo item) {
        String fileOnSDRoot = Environment.getExternalStorageDirectory() + "";
        boolean isVideo = item.simpleName.equals("mp4") || item.simpleName.equals("webm") || item.simpleName.equals("3gp");
        boolean isAudio = item.simpleName.equals("mp3") || item.simpleName.equals("m4a") || item.simpleName.equals("mpeg") || item.simpleName.equals("ogg") || item.simpleName.equals("mid") || item.simpleName.equals("midi");
        boolean isArchive = item.simpleName.equals("rar") || item.simpleName.equals("tar") || item.simpleName.equals("zip");
        boolean isImage = item.simpleName.equals("png") || item.simpleName.equals("jpg") || item.simpleName.equals("jpeg");
        boolean isPdf = item.simpleName.equals("pdf");
        if (isVideo || isAudio || isArchive || isImage || isPdf) {
            return true;
        }
        return false;
    }

    /**
     * Video items get iconView widened to 44dp, both overlay views shown and the versionName path
     * loaded into iconView. All other types only hide the two overlay views.
     */
    public void loadThumbnail(ImageView iconView, ArrayList<AppInfo> list, int position, ImageView maskView, ImageView playView, Context context) {
        if (getMimeType(list.get(position)).equals("video/*") || getMimeType(list.get(position)).equals("document/*")) {
            maskView.setVisibility(View.VISIBLE);
            if (getMimeType(list.get(position)).equals("video/*")) {
                // 44dp at density 3.0 becomes 132 px.
                iconView.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44.0f, context.getResources().getDisplayMetrics());
                // requestLayout makes the width change take effect before the image is loaded.
                iconView.requestLayout();
                playView.setVisibility(View.VISIBLE);
                // Glide loads from the versionName string and center-crops the result into the
                // resized view.
                Glide.with(context).load(list.get(position).versionName).centerCrop().into(iconView);
                return;
            }
            File file = new File(list.get(position).versionName);
            // the file becomes the request's source
            Glide.with(context).asBitmap().load(file).centerCrop().into(iconView);
            return;
        }
        maskView.setVisibility(View.GONE);
        playView.setVisibility(View.GONE);
    }
}
