/*
 * Lists one directory below external storage on whatever thread runs it and reports the result
 * through the shared FileScanner. Before listing, it writes the folder name, breadcrumb, path
 * segments and current path into that scanner. It then appends one AppInfo per entry to the
 * scanner's foundFiles list, which is not cleared here. Plain files whose names hold certain
 * characters are renamed on disk first. Either way the scan ends with a single onScanComplete call
 * that hands back the scanner's state along with the flags and tag given to the constructor.
 */
package app.analytics;

import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import app.model.AppInfo;

import java.io.File;

public class DirectoryScanTask implements Runnable {
    public final FileScanner browser;
    public final String directoryPath;
    public final boolean isTopLevel;
    public final boolean showAll;
    public final boolean sortByName;
    public final String sourceTag;

    public DirectoryScanTask(FileScanner browser, String directoryPath, boolean isTopLevel, boolean showAll, boolean sortByName, String sourceTag) {
        this.browser = browser;
        this.directoryPath = directoryPath;
        this.isTopLevel = isTopLevel;
        this.showAll = showAll;
        this.sortByName = sortByName;
        this.sourceTag = sourceTag;
    }

    @Override
    public void run() {
        // directoryPath is relative to storage, e.g. "Download/music" gives
        // "<storage>/Download/music"; listFiles returns null when that is not a readable
        // directory.
        File targetDir = new File(Environment.getExternalStorageDirectory() + "/" + this.directoryPath);
        File[] files = targetDir.listFiles();

        this.browser.folderName = this.browser.getLastSegment(this.directoryPath);
        // Stripping rootPath.length() characters assumes the target path starts with rootPath; a
        // shorter path makes substring throw before any callback is made.
        this.browser.breadcrumb = this.browser.buildBreadcrumb(targetDir.getPath().substring(this.browser.rootPath.length()), this.directoryPath);
        this.browser.pathSegments = this.browser.getPathSegments(targetDir);
        this.browser.currentPath = Environment.getExternalStorageDirectory() + "/" + this.directoryPath;

        // A missing or unreadable directory still fires the callback, with whatever foundFiles
        // already holds.
        if (files == null) {
            this.browser.listener.onScanComplete(
                    this.browser.foundFiles,
                    this.isTopLevel,
                    this.browser.folderName,
                    this.browser.breadcrumb,
                    this.browser.currentPath,
                    this.showAll,
                    this.sortByName,
                    this.sourceTag,
                    this.directoryPath,
                    this.browser.pathSegments
            );
            return;
        }

        for (int j = 0; j < files.length; j++) {
            File file = files[j];

            if (!file.isDirectory()) {
                String name = file.getName();
                // drop ' ! * ~ from the name and rename the file on disk, unless a file of the new
                // name is already there (rename would replace it); once renamed, the entry is built
                // from the new file
                if (file.getName().contains("'") || file.getName().contains("!") || file.getName().contains("*") || file.getName().contains("~")) {
                    name = name.replace("'", "").replace("!", "").replace("*", "").replace("~", "");
                    // The parent path is the full path minus the old name's length, e.g.
                    // "/x/Music/a!b.mp3" with name "a!b.mp3" gives "/x/Music/" plus "ab.mp3".
                    File renamed = new File(file.getPath().substring(0, file.getPath().length() - file.getName().length()) + name);
                    if (!renamed.exists() && new File(file.getPath()).renameTo(renamed)) {
                        file = renamed;
                    }
                }
                Uri uri = Uri.fromFile(file);
                if (!uri.getScheme().equals("content")) {
                    // Despite its name, mimeType holds the extension taken from the URI, e.g.
                    // "mp3" for "song.mp3"; it is also what the audio and video metadata helpers
                    // receive.
                    String mimeType = MimeTypeMap.getFileExtensionFromUrl(uri.toString());

                    this.browser.foundFiles.add(new AppInfo(
                            file.getName(),
                            file.lastModified(),
                            file.getPath(),
                            file.getPath().substring(this.browser.rootPath.length() + 1),
                            mimeType,
                            file.length(),
                            this.browser.getAudioDuration(mimeType, file),
                            this.browser.getVideoMetadata(mimeType, file)
                    ));
                }
            } else {
                // Directories get type "folder", which getIconRes maps to the folder icon, plus
                // zero size and duration and no metadata; the relative path drops rootPath and the
                // slash after it.
                this.browser.foundFiles.add(new AppInfo(
                        file.getName(),
                        file.lastModified(),
                        file.getPath(),
                        file.getPath().substring(this.browser.rootPath.length() + 1),
                        "folder",
                        0,
                        0,
                        null
                ));
            }
        }

        this.browser.listener.onScanComplete(
                this.browser.foundFiles,
                this.isTopLevel,
                this.browser.folderName,
                this.browser.breadcrumb,
                this.browser.currentPath,
                this.showAll,
                this.sortByName,
                this.sourceTag,
                this.directoryPath,
                this.browser.pathSegments
        );
    }
}
