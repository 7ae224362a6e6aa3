/*
 * Acts as an RxJava mapping step for the categories screen. It scans the device for one kind of
 * file and keeps those whose versionCode exceeds a stored time for that category. The count is
 * packed into a BadgeCount with the versionCode of the first entry after sorting. Audio, images
 * and video come from MediaScanner queries using the fragment's context, while documents come from
 * a FileScanner walk starting two levels above the external storage directory. The stored time is
 * read from the fragment's settings under one key per category, falling back to the settings'
 * default date.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Environment;

import app.analytics.FileScanner;
import app.analytics.MediaScanner;
import app.model.AppInfo;
import app.model.BadgeCount;
import app.prefs.AppSettings;
import app.prefs.PrefKey;
import app.cache.pages.CategoriesFragment;
import app.cache.pages.TimestampComparator;
import io.reactivex.functions.Function;
import kotlin.collections.CollectionsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Counts the files of one category that are newer than the date last stored for it,
 * together with the date of the newest file.
 */
public final class MediaStatsFunction<T, R> implements Function<Object, Object> {
    public final int type;
    /**
     * Held as Object and cast to CategoriesFragment on each use. Its context and settings are read
     * when apply runs, not at construction.
     */
    public final Object fragment;

    @Override
    public final Object apply(Object obj) {
        // type picks the category: 0 audio, 1 documents, 2 images, 3 video. Any other value throws
        // a NullPointerException. The input is not used.
        int i = this.type;
        if (i != 0) {
            if (i != 1) {
                if (i == 2) {
                    ArrayList queryImageFiles = new MediaScanner().queryImageFiles(((CategoriesFragment) this.fragment).getContext());
                    // The list is sorted twice, and both comparators put the larger versionCode
                    // first. The stable second sort keeps the first one's order, so the result is
                    // descending by versionCode and firstOrNull below picks the largest. For
                    // example, 800, 1500, 1000 become 1500, 1000, 800.
                    List sorted = CollectionsKt.sortedWith(CollectionsKt.sortedWith(queryImageFiles, new FileDateComparator<>(0)), new FileDateComparator<>(1));
                    ArrayList newFiles = new ArrayList();
                    for (Object file : sorted) {
                        AppInfo appInfo = (AppInfo) file;
                        // Settings, prefs and the stored threshold are fetched again for every
                        // file rather than once before the loop.
                        AppSettings settings = ((CategoriesFragment) this.fragment).getSettings();
                        SharedPreferences prefs = settings.getPrefs();
                        Calendar dateDefault = settings.getDateDefault();
                        // Only strictly greater values count. With a stored 1000 and files at
                        // 1500, 1000 and 800, newFiles holds one file and the result is
                        // BadgeCount(1, 1500).
                        if (appInfo.versionCode > prefs.getLong(PrefKey.IMAGES_DATE.getValue(), dateDefault.getTimeInMillis())) {
                            newFiles.add(file);
                        }
                    }
                    int size = newFiles.size();
                    AppInfo latest = (AppInfo) CollectionsKt.firstOrNull(sorted);
                    long date;
                    // When firstOrNull returns null, the current clock time becomes the date, so BadgeCount
                    // always carries a value.
                    if (latest != null) {
                        date = latest.versionCode;
                    } else {
                        Calendar instance = Calendar.getInstance();
                        date = instance.getTimeInMillis();
                    }
                    return new BadgeCount(size, date);
                } else if (i == 3) {
                    // Video follows the same steps as images, with the VIDEOS_DATE key.
                    ArrayList queryVideoFiles = new MediaScanner().queryVideoFiles(((CategoriesFragment) this.fragment).getContext());
                    List sorted = CollectionsKt.sortedWith(CollectionsKt.sortedWith(queryVideoFiles, new FileDateComparator<>(0)), new FileDateComparator<>(1));
                    ArrayList newFiles = new ArrayList();
                    for (Object file : sorted) {
                        AppInfo appInfo = (AppInfo) file;
                        AppSettings settings = ((CategoriesFragment) this.fragment).getSettings();
                        SharedPreferences prefs = settings.getPrefs();
                        Calendar dateDefault = settings.getDateDefault();
                        if (appInfo.versionCode > prefs.getLong(PrefKey.VIDEOS_DATE.getValue(), dateDefault.getTimeInMillis())) {
                            newFiles.add(file);
                        }
                    }
                    int size = newFiles.size();
                    AppInfo latest = (AppInfo) CollectionsKt.firstOrNull(sorted);
                    long date;
                    if (latest != null) {
                        date = latest.versionCode;
                    } else {
                        Calendar instance = Calendar.getInstance();
                        date = instance.getTimeInMillis();
                    }
                    return new BadgeCount(size, date);
                } else {
                    throw null;
                }
            } else {
                // Documents skip MediaScanner and walk files from the parent of the external
                // storage directory's parent. Both getParentFile calls must return non-null, or
                // the chain throws a NullPointerException.
                FileScanner fileScanner = new FileScanner();
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                File parentFile = externalStorageDirectory.getParentFile();
                ArrayList documents = fileScanner.findDocuments(parentFile.getParentFile());
                // Only one sort happens here, so the date below comes from whichever element
                // TimestampComparator places first.
                List sorted = CollectionsKt.sortedWith(documents, new TimestampComparator<>());
                ArrayList newFiles = new ArrayList();
                for (Object file : sorted) {
                    AppInfo appInfo = (AppInfo) file;
                    AppSettings settings = ((CategoriesFragment) this.fragment).getSettings();
                    SharedPreferences prefs = settings.getPrefs();
                    Calendar dateDefault = settings.getDateDefault();
                    // Documents use the DOCS_DATE key, and the counting matches the media
                    // branches.
                    if (appInfo.versionCode > prefs.getLong(PrefKey.DOCS_DATE.getValue(), dateDefault.getTimeInMillis())) {
                        newFiles.add(file);
                    }
                }
                int size = newFiles.size();
                AppInfo latest = (AppInfo) CollectionsKt.firstOrNull(sorted);
                long date;
                if (latest != null) {
                    date = latest.versionCode;
                } else {
                    Calendar instance = Calendar.getInstance();
                    date = instance.getTimeInMillis();
                }
                return new BadgeCount(size, date);
            }
        } else {
            // Audio is the type 0 branch, using the AUDIOS_DATE key.
            ArrayList queryAudioFiles = new MediaScanner().queryAudioFiles(((CategoriesFragment) this.fragment).getContext());
            List sorted = CollectionsKt.sortedWith(CollectionsKt.sortedWith(queryAudioFiles, new FileDateComparator<>(0)), new FileDateComparator<>(1));
            ArrayList newFiles = new ArrayList();
            for (Object file : sorted) {
                AppInfo appInfo = (AppInfo) file;
                AppSettings settings = ((CategoriesFragment) this.fragment).getSettings();
                SharedPreferences prefs = settings.getPrefs();
                Calendar dateDefault = settings.getDateDefault();
                if (appInfo.versionCode > prefs.getLong(PrefKey.AUDIOS_DATE.getValue(), dateDefault.getTimeInMillis())) {
                    newFiles.add(file);
                }
            }
            int size = newFiles.size();
            AppInfo latest = (AppInfo) CollectionsKt.firstOrNull(sorted);
            long date;
            if (latest != null) {
                date = latest.versionCode;
            } else {
                Calendar instance = Calendar.getInstance();
                date = instance.getTimeInMillis();
            }
            return new BadgeCount(size, date);
        }
    }

    /**
     * No scanning happens here. Each apply call runs a full scan on the thread the stream calls it
     * on.
     */
    public MediaStatsFunction(int type, Object fragment) {
        this.type = type;
        this.fragment = fragment;
    }
}
