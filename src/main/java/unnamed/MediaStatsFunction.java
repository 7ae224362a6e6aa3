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

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Counts the files of one category that are newer than the date last stored for it,
 * together with the date of the newest file.
 */
public final class MediaStatsFunction<T, R> implements s.c.h.e {
    public final int type;
    public final Object fragment;

    @Override
    public final Object apply(Object obj) {
        // type picks the category: 0 audio, 1 documents, 2 images, 3 video. Any other value throws
        // a NullPointerException. The input goes only to i.e and is not otherwise used.
        int i = this.type;
        if (i != 0) {
            if (i != 1) {
                if (i == 2) {
                    v.g gVar = (v.g) obj;
                    v.n.c.i.e(gVar, "it");
                    ArrayList queryImageFiles = new MediaScanner().queryImageFiles(((CategoriesFragment) this.fragment).getContext());
                    v.n.c.i.d(queryImageFiles, "FileManagerItemHelper().getImages(context)");
                    // Modes 0 and 1 of FileDateComparator compare the same versionCode values in
                    // the same operand order, so the second pass sorts on the same key as the
                    // first.
                    List sorted = v.i.f.j(v.i.f.j(queryImageFiles, new FileDateComparator<>(0)), new FileDateComparator<>(1));
                    ArrayList newFiles = new ArrayList();
                    for (Object file : sorted) {
                        AppInfo appInfo = (AppInfo) file;
                        v.n.c.i.d(appInfo, "it");
                        AppSettings settings = ((CategoriesFragment) this.fragment).settings;
                        SharedPreferences prefs = settings.prefs;
                        Calendar dateDefault = settings.dateDefault;
                        v.n.c.i.d(dateDefault, "dateDefault");
                        // versionCode holds the file date compared here. The test is strictly
                        // greater, so a file stamped exactly at the stored IMAGES_DATE is not
                        // counted. With nothing stored, settings.dateDefault is the cut-off.
                        if (appInfo.versionCode > prefs.getLong(PrefKey.IMAGES_DATE.value, dateDefault.getTimeInMillis())) {
                            newFiles.add(file);
                        }
                    }
                    int size = newFiles.size();
                    AppInfo latest = (AppInfo) v.i.f.g(sorted);
                    long date;
                    // When g returns null, the current clock time becomes the date, so BadgeCount
                    // always carries a value.
                    if (latest != null) {
                        date = latest.versionCode;
                    } else {
                        Calendar instance = Calendar.getInstance();
                        v.n.c.i.d(instance, "Calendar.getInstance()");
                        date = instance.getTimeInMillis();
                    }
                    return new BadgeCount(size, date);
                } else if (i == 3) {
                    v.g gVar2 = (v.g) obj;
                    v.n.c.i.e(gVar2, "it");
                    ArrayList queryVideoFiles = new MediaScanner().queryVideoFiles(((CategoriesFragment) this.fragment).getContext());
                    v.n.c.i.d(queryVideoFiles, "FileManagerItemHelper().getVideos(context)");
                    List sorted = v.i.f.j(v.i.f.j(queryVideoFiles, new VideoComparator<>(0)), new VideoComparator<>(1));
                    ArrayList newFiles = new ArrayList();
                    for (Object file : sorted) {
                        AppInfo appInfo = (AppInfo) file;
                        v.n.c.i.d(appInfo, "it");
                        AppSettings settings = ((CategoriesFragment) this.fragment).settings;
                        SharedPreferences prefs = settings.prefs;
                        Calendar dateDefault = settings.dateDefault;
                        v.n.c.i.d(dateDefault, "dateDefault");
                        if (appInfo.versionCode > prefs.getLong(PrefKey.VIDEOS_DATE.value, dateDefault.getTimeInMillis())) {
                            newFiles.add(file);
                        }
                    }
                    int size2 = newFiles.size();
                    AppInfo latest = (AppInfo) v.i.f.g(sorted);
                    long date;
                    if (latest != null) {
                        date = latest.versionCode;
                    } else {
                        Calendar instance = Calendar.getInstance();
                        v.n.c.i.d(instance, "Calendar.getInstance()");
                        date = instance.getTimeInMillis();
                    }
                    return new BadgeCount(size2, date);
                } else {
                    throw null;
                }
            } else {
                v.g gVar3 = (v.g) obj;
                v.n.c.i.e(gVar3, "it");
                FileScanner fileScanner = new FileScanner();
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                v.n.c.i.d(externalStorageDirectory, "Environment.getExternalStorageDirectory()");
                File parentFile = externalStorageDirectory.getParentFile();
                v.n.c.i.d(parentFile, "Environment.getExternalS\u2026ageDirectory().parentFile");
                // The scan starts two levels above external storage. For /storage/emulated/0 it
                // starts at /storage.
                ArrayList documents = fileScanner.findDocuments(parentFile.getParentFile());
                v.n.c.i.d(documents, "docs");
                // Documents are sorted once with TimestampComparator, unlike the media types,
                // which go through two passes.
                List sorted = v.i.f.j(documents, new TimestampComparator<>());
                ArrayList newFiles = new ArrayList();
                for (Object file : sorted) {
                    AppInfo appInfo = (AppInfo) file;
                    v.n.c.i.d(appInfo, "it");
                    AppSettings settings = ((CategoriesFragment) this.fragment).settings;
                    SharedPreferences prefs = settings.prefs;
                    Calendar dateDefault = settings.dateDefault;
                    v.n.c.i.d(dateDefault, "dateDefault");
                    if (appInfo.versionCode > prefs.getLong(PrefKey.DOCS_DATE.value, dateDefault.getTimeInMillis())) {
                        newFiles.add(file);
                    }
                }
                int size3 = newFiles.size();
                AppInfo latest = (AppInfo) v.i.f.g(sorted);
                long date;
                if (latest != null) {
                    date = latest.versionCode;
                } else {
                    Calendar instance = Calendar.getInstance();
                    v.n.c.i.d(instance, "Calendar.getInstance()");
                    date = instance.getTimeInMillis();
                }
                return new BadgeCount(size3, date);
            }
        } else {
            v.g gVar4 = (v.g) obj;
            v.n.c.i.e(gVar4, "it");
            ArrayList queryAudioFiles = new MediaScanner().queryAudioFiles(((CategoriesFragment) this.fragment).getContext());
            v.n.c.i.d(queryAudioFiles, "FileManagerItemHelper().getAudios(context)");
            List sorted = v.i.f.j(v.i.f.j(queryAudioFiles, new AudioComparator<>(0)), new AudioComparator<>(1));
            ArrayList newFiles = new ArrayList();
            for (Object file : sorted) {
                AppInfo appInfo = (AppInfo) file;
                v.n.c.i.d(appInfo, "it");
                AppSettings settings = ((CategoriesFragment) this.fragment).settings;
                SharedPreferences prefs = settings.prefs;
                Calendar dateDefault = settings.dateDefault;
                v.n.c.i.d(dateDefault, "dateDefault");
                // Each type compares against its own key (AUDIOS_DATE, DOCS_DATE, IMAGES_DATE,
                // VIDEOS_DATE), so the four counts never share a cut-off.
                if (appInfo.versionCode > prefs.getLong(PrefKey.AUDIOS_DATE.value, dateDefault.getTimeInMillis())) {
                    newFiles.add(file);
                }
            }
            int size4 = newFiles.size();
            AppInfo latest = (AppInfo) v.i.f.g(sorted);
            long date;
            if (latest != null) {
                date = latest.versionCode;
            } else {
                Calendar instance = Calendar.getInstance();
                v.n.c.i.d(instance, "Calendar.getInstance()");
                date = instance.getTimeInMillis();
            }
            return new BadgeCount(size4, date);
        }
    }

    public MediaStatsFunction(int i, Object obj) {
        this.type = i;
        this.fragment = obj;
    }
}
