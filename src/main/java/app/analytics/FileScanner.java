/*
 * Walks external storage to list, search and collect files, describing each one as an AppInfo. An
 * AppInfo holds the file's root-relative path, extension and size, plus the duration or height
 * that MediaMetadataRetriever reports for audio or video. The search methods recurse on the
 * calling thread and append to the shared foundFiles list, skipping entries it already contains.
 * The listing methods hand their results to a FileResultListener. collectFiles and scanMediaFiles
 * start one thread per folder and overwrite the shared folderName, breadcrumb, pathSegments and
 * currentPath fields as they go. unzipFile extracts an archive and then records it in the app
 * database through recordDownload.
 */
package app.analytics;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.example.savefromNew.App;
import com.example.savefromNew.room.AppDatabase;
import com.savefrom.gp.R;

import d.a.a.dao.KeyedEntryDao;
import d.a.a.dao.FileRecordDao;
import app.model.AppInfo;
import app.model.FileRecord;
import app.model.KeyedEntry;
import app.model.NamePair;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileScanner {
    /**
     * Paths are cut to root-relative form with substring(rootPath.length() + 1), which assumes
     * each path handled lies below this root.
     */
    public String rootPath = Environment.getExternalStorageDirectory() + "";
    public ScanListener listener;
    /**
     * The search methods never clear it, so results from successive searches on one scanner
     * accumulate. Duplicates are filtered with contains, which relies on AppInfo's equals.
     */
    public ArrayList<AppInfo> foundFiles = new ArrayList<>();
    /**
     * Written by every folder thread of collectFiles and scanMediaFiles, so these fields hold
     * whichever folder's values were written last.
     */
    public String currentPath, breadcrumb, folderName;

    public ArrayList<NamePair> pathSegments = new ArrayList<>();

    public FileScanner() {
    }

    /**
     * Starts with an empty result list for the search methods.
     */
    public FileScanner(String queryValue) {
        File directory = new File(Environment.getExternalStorageDirectory() + "/");
        foundFiles = new ArrayList<>();
    }

    /**
     * Stores the listener and hands this scanner, the path and the options to a DirectoryScanTask
     * on a new thread, so the constructor returns before any listing is done.
     */
    public FileScanner(String path, ScanListener listener, boolean isSortAZ, boolean isSortZA,
                       boolean isSortLatest, String typeQuery
    ) {
        this.listener = listener;
        new Thread(new DirectoryScanTask(this,
                path,
                isSortAZ,
                isSortZA,
                isSortLatest,
                typeQuery
        )).start();
    }

    /**
     * Lists only the files directly inside the public Downloads folder, skipping subfolders, and
     * runs on the caller's thread. The listener is called once, with an empty list when the folder
     * can't be listed.
     */
    public static void listDownloads(FileResultListener listener) {
        String rootPath = Environment.getExternalStorageDirectory() + "";

        ArrayList<String> duplicatesList = new ArrayList<>();
        ArrayList<String> duplicates2 = new ArrayList<>();
        File directory = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);

        ArrayList<AppInfo> filesList = new ArrayList<>();
        if (directory.listFiles() != null) {
            for (File file : directory.listFiles()) {
                if (!file.isDirectory()) {
                    String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                    String fileName = file.getName();
                    long dateAdded = file.lastModified();
                    String filePath = file.getPath();
                    // Downloads lies below the root, so this strips the root and its slash:
                    // /storage/emulated/0/Download/a.mp3 becomes Download/a.mp3.
                    String path = file.getPath().substring(rootPath.length() + 1);
                    long fileSize = file.length();
                    long audioDuration = 0;
                    String videoMetadata = null;
                    // Duration is in milliseconds. A file the retriever can't read, or a missing
                    // duration (parseLong of null throws NumberFormatException), leaves it at 0.
                    if (extension.equals("mp3") || extension.equals("m4a")) {
                        try {
                            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                            metaRetriever.setDataSource(file.getPath());
                            audioDuration = Long.parseLong(metaRetriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        } catch (RuntimeException ignored) {
                        }
                    }
                    // Video entries carry the height as text, for example "720", or null when it
                    // is unavailable.
                    if (extension.equals("mp4") || extension.equals("webm")
                            || extension.equals("3gpp")) {
                        try {
                            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                            metaRetriever.setDataSource(file.getPath());
                            videoMetadata = metaRetriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        } catch (RuntimeException ignored) {
                        }
                    }
                    AppInfo f = new AppInfo(
                            fileName,
                            dateAdded,
                            filePath,
                            path,
                            extension,
                            fileSize,
                            audioDuration,
                            videoMetadata
                    );
                    filesList.add(f);
                }
            }
        }
        listener.onListed(filesList);
    }

    /**
     * Adds a FileRecord for a path not yet stored and schedules a notification with the same
     * random id, code and count. After that it adds a KeyedEntry for the path if none exists.
     */
    public final void recordDownload(String path, Context context) {
        AppDatabase database = App.instance.database;
        FileRecordDao fileRecordDao = database.fileLocalNotificationDao();
        if (path != null) {
            // Only a path without an existing record gets one, so repeated calls for the same path
            // schedule a notification once.
            if (fileRecordDao.findByFileName(path) == null) {
                Random random = new Random();
                int randId = random.nextInt();
                fileRecordDao.insert(new FileRecord(
                        path,
                        126712,
                        randId,
                        1
                ));

                RetentionScheduler scheduler = new RetentionScheduler(context, randId);
                scheduler.scheduleNotification(
                        scheduler.context,
                        true,
                        126712,
                        path,
                        1
                );
            }
        }
        // This second lookup runs whether or not a FileRecord was just added.
        KeyedEntryDao keyedEntryDao = database.zipLocalNotificationDao();
        if (keyedEntryDao.findByName(path) == null) {
            keyedEntryDao.insert(new KeyedEntry(path));
        }
    }

    // Recursively collects office documents below dir.
    public ArrayList<AppInfo> findDocuments(File dir) {
        long fileSize;
        long audioDuration;
        String videoMetadata = null;


        // listAllDocuments starts at /storage for a root of /storage/emulated/0. When the walk
        // reaches /storage/emulated it is redirected to the root, so the root's siblings there are
        // not visited.
        if (dir.getPath().equals(Environment.getExternalStorageDirectory().getParent())) {
            dir = Environment.getExternalStorageDirectory();
        }

        ArrayList<AppInfo> files = new ArrayList<AppInfo>();
        // Each recursion level has its own try, so a NullPointerException ends only that folder's
        // loop and returns what it had gathered.
        try {
            if (dir != null)
                if (dir.listFiles() != null && dir.listFiles().length != 0)
                    for (File f : dir.listFiles()) {
                        String extension = MimeTypeMap.getFileExtensionFromUrl(
                                Uri.fromFile(f).toString()
                        );
                        if (f.isDirectory()) {
                            files.addAll(
                                    findDocuments(
                                            f
                                    )
                            );
                        } else {
                            // Matching is by substring, so docx, xlsx and pptx are already covered
                            // by doc, xls and ppt. Any extension containing one of these, such as
                            // docm, also matches.
                            if (extension.contains("pdf") || extension.contains("doc")
                                    || extension.contains("docx") || extension.contains("xls")
                                    || extension.contains("xlsx") || extension.contains("txt")
                                    || extension.contains("ppt") || extension.contains("pptx")) {

                                String path = f.getPath().substring(
                                        rootPath.length() + 1
                                );
                                fileSize = f.length();
                                // These media lookups match only mp3, m4a, mp4, webm and 3gpp, so
                                // document entries always get 0 and null here.
                                audioDuration = getAudioDuration
                                        (extension, f);
                                videoMetadata = getVideoMetadata
                                        (extension, f);

                                AppInfo file = new AppInfo(
                                        f.getName(),
                                        f.lastModified(),
                                        f.getPath(),
                                        path,
                                        extension,
                                        fileSize,
                                        audioDuration,
                                        videoMetadata
                                );
                                files.add(file);
                            }
                        }

                    }
        } catch (NullPointerException ge) {
        }

        return files;
    }


    public final String buildBreadcrumb(String path, String currentPath) {

        // Returns null for an empty currentPath or a path of at most one character. Otherwise the
        // leading slash, which callers leave after cutting the root, is dropped: /Download/Music
        // becomes HOME > DOWNLOAD > MUSIC.
        String bcrumb = null;
        if (!currentPath.equals("")
                && !path.isEmpty()
                && path.length() > 1) {
            path = path.substring(1);
            bcrumb = "HOME > ";
            path = path.replace("/", " > ").toUpperCase();
            bcrumb += path;
        }
        return bcrumb;

    }


    /**
     * Walks upward from file, adding one uppercase name with its root-relative path per level,
     * deepest first, until the parent equals startPath. For Download/Music the first pair is MUSIC
     * with Download/Music. file must lie below startPath for the walk to stop.
     */
    public final void addPathSegments(File file, String startPath) {
        final NamePair filenameEntry = new NamePair(file.getName().toUpperCase(),
                (file.getPath().substring(rootPath.length() + 1)));
        pathSegments.add(filenameEntry);
        File parent = new File(file.getParent());
        if (!parent.getPath().equals(startPath)) {
            addPathSegments(parent, startPath);
        }
    }

    /**
     * Builds into a new list in the shared pathSegments field and returns that list with HOME
     * first. For /storage/emulated/0/Download/Music the order is HOME (""), DOWNLOAD ("Download"),
     * MUSIC ("Download/Music"). The storage root itself gets a new empty list. Synchronized, as the
     * threads of collectFiles and scanMediaFiles call it on the same scanner.
     */
    public final synchronized ArrayList<NamePair> getPathSegments(File currentFolder) {
        String startPath = Environment.getExternalStorageDirectory() + "";
        final ArrayList<NamePair> breadcrumbsList = new ArrayList<>();
        if (!currentFolder.getPath().substring(
                rootPath.length()).equals("")) {
            pathSegments = new ArrayList<>();
            addPathSegments(currentFolder, startPath);
            Collections.reverse(pathSegments);
            pathSegments.add(0, new NamePair("HOME", ""));
            return pathSegments;
        }
        return breadcrumbsList;
    }

    /**
     * Returns 0 unless extension is exactly mp3 or m4a and the retriever yields a duration, in
     * milliseconds.
     */
    public final long getAudioDuration(String extension, File f) {
        long audioDuration = 0;
        if (extension.equals("mp3") || extension.equals("m4a")) {
            try {
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                metaRetriever.setDataSource(f.getPath());
                audioDuration = Long.parseLong(metaRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (RuntimeException ignored) {
            }
        }
        return audioDuration;
    }

    /**
     * Counts characters back from the end up to the last slash and returns them. Download/Music
     * gives Music, a name with no slash is returned whole, a trailing slash gives "", and an empty
     * path gives null.
     */
    public final String getLastSegment(String path) {
        String segment = null;
        if (!path.equals("")) {
            int length = path.length();
            int sum = 0;
            while (length > 0 && !path.substring(length - 1, length)
                    .equals("/")) {
                length--;
                sum++;
            }
            segment = path.substring(path.length() - sum);
        }
        return segment;
    }

    /**
     * Every call, including each recursive call for a subfolder, runs on its own new thread and
     * calls the listener when its own folder is done. The listener can therefore be called once
     * per folder, each time with a copy of the list as filled at that moment. The threads add to
     * the list while holding it.
     */
    public void collectFiles(final List<String> filesToUnzip, final String collectedDir, final String currentBrowser, final AppInfo listItem, final int navigationResID, final FileListListener listener) {
        new Thread(() -> {
            File dir = new File(collectedDir);
            File[] files = dir.listFiles();
            // Each folder thread overwrites these shared fields before listing, so after several
            // threads they describe whichever folder ran this part last.
            folderName = getLastSegment(collectedDir);
            breadcrumb = buildBreadcrumb(dir.getPath().substring(rootPath.length()),
                    collectedDir);
            pathSegments = getPathSegments(dir);
            currentPath = Environment.getExternalStorageDirectory() + "/" +
                    collectedDir;
            // An unreadable folder, or a path that is not a folder, ends the thread without a
            // listener call.
            if (files == null) {
                return;
            }

            for (File file : files) {
                if (file.isDirectory()) {
                    // The subfolder's thread starts, and this loop continues without waiting for
                    // it.
                    collectFiles(
                            filesToUnzip,
                            collectedDir + "/" +
                                    file.getName(),
                            currentBrowser,
                            listItem,
                            navigationResID,
                            listener

                    );
                } else {
                    // The adds and the snapshot below lock the same list, so a copy taken by one
                    // folder thread never interleaves with another thread's add.
                    synchronized (filesToUnzip) {
                        filesToUnzip.add(
                                file.getPath()
                        );
                    }
                }

            }

            // A listener can't tell from a single call whether subfolder threads are still adding
            // files.
            if (listener != null) {
                List<String> collected;
                synchronized (filesToUnzip) {
                    collected = new ArrayList<>(filesToUnzip);
                }
                listener.onFilesCollected(
                        collected,
                        currentBrowser,
                        listItem,
                        navigationResID
                );
            }
        }).start();
    }


    /**
     * Returns the video height as text only for exactly mp4, webm or 3gpp; for other extensions,
     * or when the retriever fails, it returns null.
     */
    public final String getVideoMetadata(String extension, File f) {
        String videoMetadata = null;
        if (extension.equals("mp4") || extension.equals("webm")
                || extension.equals("3gpp")) {
            try {
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                metaRetriever.setDataSource(f.getPath());
                videoMetadata = metaRetriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            } catch (RuntimeException ignored) {
            }
        }
        return videoMetadata;
    }


    /**
     * Runs the whole walk on the caller's thread, starting two levels above the root (see
     * findDocuments), and calls the listener once with the result.
     */
    public void listAllDocuments(final FileResultListener listener) {

        File exDirectory = Environment.getExternalStorageDirectory();
        ArrayList<AppInfo> files = findDocuments(exDirectory.getParentFile().getParentFile());
        listener.onListed(files);
    }

    public void scanMediaFiles(Context context, String path) {
        new Thread(() -> {
            File dir = new File(
                    path);
            File[] files = dir.listFiles();
            folderName = getLastSegment(path);
            breadcrumb = buildBreadcrumb(dir.getPath().substring(rootPath.length()),
                    path);
            pathSegments = getPathSegments(dir);
            currentPath = Environment.getExternalStorageDirectory() + "/" +
                    path;
            if (files == null) {
                return;
            }

            for (File file : files) {
                if (file.isDirectory()) {
                    scanMediaFiles(context,
                            path + "/" +
                                    file.getName()
                    );
                } else {
                    // Each file gets its own broadcast, sent from the thread of the folder that
                    // holds it.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(Uri.parse("file://" + file.getPath()));
                    context.sendBroadcast(mediaScanIntent);
                }
            }


        }).start();

    }

    /**
     * Receives a snapshot of the collected paths, with currentBrowser, listItem and
     * navigationResID passed through from collectFiles unchanged.
     */
    public interface FileListListener {
        void onFilesCollected(List<String> list, String data, AppInfo listItem, int navigationResID);
    }

    /**
     * Recursive, case-insensitive substring search over file and folder names below dir. It runs
     * on the caller's thread and appends each match to foundFiles.
     */
    public final void searchFilesContaining(File dir, String text) {

        if (dir.getPath().equals(Environment.getExternalStorageDirectory().getParent())) {
            dir = Environment.getExternalStorageDirectory();
        }

        File[] files = dir.listFiles();
        // An empty query or a single space returns at once; a longer query made only of spaces
        // still searches.
        if (text.equals("") || text.equals(" ")) {
            files = null;
        }
        if (text.length() < 1) {
            files = null;
        }
        if (files == null) {
            return;
        }

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                // A query of "mus" finds a folder named Music. Matching folders get the extension
                // "folder" and zero size.
                if (files[i].getName().toLowerCase()
                        .contains(text.toLowerCase())) {
                    AppInfo file = new AppInfo(
                            files[i].getName(),
                            files[i].lastModified(),
                            files[i].getPath(),
                            files[i].getPath().substring(rootPath.length() + 1),
                            "folder",
                            0,
                            0,
                            null
                    );
                    if (!foundFiles.contains(file)) {
                        foundFiles.add(file);
                    }
                }
                // Every subfolder is searched into, whether or not its own name matched.
                searchFilesContaining(files[i], text);
            } else {

                if (files[i].getName().toLowerCase()
                        .contains(text.toLowerCase())) {

                    AppInfo file;
                    String extension = MimeTypeMap.getFileExtensionFromUrl(
                            Uri.fromFile(files[i]).toString()
                    );
                    file = new AppInfo(
                            files[i].getName(),
                            files[i].lastModified(),
                            files[i].getPath(),
                            files[i].getPath().substring(rootPath.length() + 1),
                            extension,
                            files[i].length(),
                            getAudioDuration(extension, files[i]),
                            getVideoMetadata(extension, files[i])
                    );


                    if (!foundFiles.contains(file)) {
                        foundFiles.add(file);
                    }
                }

            }
        }
    }

    // Collects images modified on the same day one year before date.
    public final void findFilesOnDate(File dir, Long date) {

        // Day, month and year come from the default Calendar's time zone, both for date and for
        // each file. A date on 29 February matches nothing, as the year before has no such day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (dir.getPath().equals(Environment.getExternalStorageDirectory().getParent())) {
            dir = Environment.getExternalStorageDirectory();
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                findFilesOnDate(files[i], date);
            } else {
                String image = MimeTypeMap.getFileExtensionFromUrl(
                        files[i].getPath()
                );
                // Only lowercase png, jpeg and jpg count. Matches are stored with extension "none"
                // and zero size and duration.
                if (image.equals("png") || image.equals("jpeg") || image.equals("jpg")) {
                    calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(files[i].lastModified());

                    if (calendar.get(Calendar.DAY_OF_MONTH) == day &&
                            calendar.get(Calendar.MONTH) == month &&
                            calendar.get(Calendar.YEAR) == year - 1) {
                        AppInfo file = new AppInfo(
                                files[i].getName(),
                                files[i].lastModified(),
                                files[i].getPath(),
                                files[i].getPath().substring(rootPath.length() + 1),

                                "none",
                                0,
                                0,
                                null
                        );
                        if (!foundFiles.contains(file)) {
                            foundFiles.add(file);
                        }
                    }
                }
            }

        }

    }

    /**
     * Single callback used by both listDownloads and listAllDocuments.
     */
    public interface FileResultListener {
        public void onListed(ArrayList<AppInfo> list);
    }

    /**
     * Like searchFilesContaining, but a name must equal the query ignoring case. Queries of one
     * character or fewer are rejected, so a one-letter name can't be found.
     */
    public final void searchFilesByName(File dir, String name) {

        if (dir.getPath().equals(Environment.getExternalStorageDirectory().getParent())) {
            dir = Environment.getExternalStorageDirectory();
        }

        File[] files = dir.listFiles();
        if (name.equals("") || name.equals(" ")) {
            files = null;
        }
        if (name.length() <= 1) {
            files = null;
        }
        if (files == null) {
            return;
        }

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                if (files[i].getName().toLowerCase()
                        .equals(name.toLowerCase())) {
                    AppInfo file = new AppInfo(
                            files[i].getName(),
                            files[i].lastModified(),
                            files[i].getPath(),
                            files[i]
                                    .getPath()
                                    .substring(
                                            rootPath.length() + 1
                                    ),

                            "folder",
                            0,
                            0,
                            null
                    );
                    if (!foundFiles.contains(file)) {
                        foundFiles.add(file);
                    }
                }
                // Every subfolder is searched, whether or not its own name matched.
                searchFilesByName(files[i], name);
            } else {

                if (files[i].getName().toLowerCase()
                        .equals(name.toLowerCase())) {

                    long fileSize;
                    long audioDuration;
                    String videoMetadata;
                    AppInfo file;
                    String extension = MimeTypeMap.getFileExtensionFromUrl(
                            Uri.fromFile(files[i]).toString()
                    );

                    fileSize = files[i].length();
                    audioDuration = getAudioDuration
                            (extension, files[i]);
                    videoMetadata = getVideoMetadata
                            (extension, files[i]);

                    file = new AppInfo(
                            files[i].getName(),
                            files[i].lastModified(),
                            files[i].getPath(),
                            files[i]
                                    .getPath()
                                    .substring(
                                            rootPath.length() + 1
                                    ),

                            extension,
                            fileSize,
                            audioDuration,
                            videoMetadata
                    );


                    if (!foundFiles.contains(file)) {
                        foundFiles.add(file);
                    }
                }

            }
        }
    }


    /**
     * Runs synchronously from the root and returns the shared foundFiles list itself, including
     * anything earlier searches added.
     */
    public ArrayList<AppInfo> search(String query) {
        File directory = new File(
                Environment.getExternalStorageDirectory() + "/"
        );
        searchFilesContaining(directory, query);
        return foundFiles;
    }

    /**
     * Extracts zipFile and returns the name recorded for it: the created folder's name, or the
     * first entry's name when extracting straight into Download. Errors before the try, such as
     * failing to open the archive, propagate as IOException. Any error during extraction instead
     * offers the archive to another app and returns the name only if an activity starts.
     */
    public String unzipFile(File zipFile, File destPath, final Context context) throws IOException {


        File destinationForUnzippedFile = null;

        int len = zipFile.getName().length();
        // Cuts four characters, taken to be the extension with its dot: photos.zip gives photos. A
        // name of four characters or fewer is kept whole.
        String zipName = zipFile.getName().length() > 4 ? zipFile.getName().substring(0, len - 4) : zipFile.getName();
        String res = "";
        String fallbackResult = "";

        // For Download, entries are written directly into it and res stays empty until the first
        // entry names it. Anywhere else, a folder named after the archive is used and supplies
        // res.
        if (destPath.equals(new File(Environment.getExternalStorageDirectory() + "/Download")))
            destinationForUnzippedFile = new File("" + destPath);
        else {
            destinationForUnzippedFile = new File(destPath + "/" + zipName);
            res = destinationForUnzippedFile.getName();
        }

        // Creates only the last level; entries below it make their own parents with mkdirs.
        if (!destinationForUnzippedFile.exists()) {
            destinationForUnzippedFile.mkdir();
        }

        if (!zipFile.exists())
            return "";

        ZipInputStream zipInputStream;
        // The constructor that takes a charset exists only from API 24; older versions decode
        // entry names with ZipInputStream's default UTF-8.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            zipInputStream = new ZipInputStream(
                    new BufferedInputStream(new FileInputStream(zipFile)),
                    Charset.forName("CP866")
            );
        } else {
            zipInputStream = new ZipInputStream(
                    new BufferedInputStream(new FileInputStream(zipFile))
            );
        }


        try {
            ZipEntry zipEntry = null;
            int count;
            // Each entry's canonical path must equal the destination or lie inside it, so a name
            // such as ../x resolves outside and aborts extraction. That IOException is caught
            // below, so it ends in the external-viewer fallback rather than reaching the caller.
            String destCanonicalPath = destinationForUnzippedFile.getCanonicalPath();


            byte[] buffer = new byte[8192];

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {

                File file = new File(destinationForUnzippedFile, zipEntry.getName());
                String fileCanonicalPath = file.getCanonicalPath();
                if (!fileCanonicalPath.equals(destCanonicalPath)
                        && !fileCanonicalPath.startsWith(destCanonicalPath + File.separator))
                    throw new IOException("Entry is outside of the target directory: " +
                            zipEntry.getName());
                // When extracting into Download, res takes the first entry's last path element,
                // for example docs for an entry named docs/.
                if (res.equals(""))
                    res = file.getName();

                // Directory entries create themselves and file entries create their parent, which
                // covers archives that list files without separate folder entries.
                File dir = zipEntry.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                if (zipEntry.isDirectory())
                    continue;
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    // read returns -1 at the end of the current entry rather than of the archive,
                    // so each file receives only its own bytes.
                    while ((count = zipInputStream.read(buffer)) != -1)
                        fileOutputStream.write(buffer, 0, count);
                } finally {
                    fileOutputStream.close();
                }
            }

            // Recording happens only after every entry has been written, and it passes res, which
            // is a name rather than a full path.
            recordDownload(
                    res,
                    context
            );
            return res;
        } catch (Exception e) {
            // Extraction failed: offer the archive to an external viewer instead.
            File file = new File(
                    zipFile.getPath()
            );
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    FileProvider.getUriForFile(
                            context,
                            "com.savefrom.gp.provider",
                            file
                    )
            );
            // The read grant lets the receiving app open the content URI for this archive.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The archive's own type (zip, rar, tar), so it goes to an app that opens archives.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    file.getName().substring(file.getName().lastIndexOf('.') + 1));
            intent.setDataAndType(
                    FileProvider.getUriForFile(context,
                            "com.savefrom.gp.provider",
                            file),
                    mimeType
            );
            // fallbackResult becomes res only when a viewer starts; otherwise a toast is shown and
            // the method returns an empty string.
            try {
                context.startActivity(intent);
                fallbackResult = res;
            } catch (ActivityNotFoundException e1) {
                Toast.makeText(
                        context,
                        R.string.no_application, Toast.LENGTH_SHORT
                ).show();
            }
        } finally {
            // Closes the archive on success, on the fallback path and when the handler itself
            // throws.
            zipInputStream.close();
        }
        return fallbackResult;
    }

    /**
     * Receives the listed files with the folder's name, breadcrumb text, path and segments, plus
     * sort and type options of the same kinds the constructor takes.
     */
    public interface ScanListener {

        void onScanComplete(
                ArrayList<AppInfo> files,
                boolean isSortAZ,
                String folderName,
                String breadcrumbs,
                String currentPath,
                boolean isSortZA,
                boolean isSortLatest,
                String typeQuery,
                String directoryPath,
                ArrayList<NamePair> pathSegments);
    }

}
