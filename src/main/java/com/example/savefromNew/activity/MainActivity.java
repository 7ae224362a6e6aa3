/*
 * Runs the app's main screen: a bottom navigation bar switches between a browser page and a
 * storage categories page, while a file manager, a search page and a downloads list are shown by
 * fragment callbacks into this activity. Downloads form a queue that is loaded from the database
 * on creation, grows through those callbacks once storage permission is granted, and is handed to
 * DownloadService one item at a time, guarded by a shared-preferences flag. Receivers registered
 * in onCreate for the download broadcast actions report back into the same activity, whose public
 * fields they and other helpers share. onCreate ends by requesting storage permission, and the
 * first screen is picked in onRequestPermissionsResult from the launching intent; later intents
 * are routed in onNewIntent. The activity also drives the copy or move bar, a finished-files badge
 * counted in preferences, repeating alarms, ad loading and the collapsed media player.
 */
package com.example.savefromNew.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.example.savefromNew.App;
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver;
import com.example.savefromNew.broadcastReceiver.RediscoverDayBroadcastReceiver;
import com.example.savefromNew.broadcastReceiver.WhatsAppBroadcastReceiver;
import com.example.savefromNew.room.AppDatabase;
import com.example.savefromNew.service.DownloadService;
import com.example.savefromNew.ui.LollipopFixedWebView;
import com.example.savefromNew.ui.MonitoringEditText;
import com.example.savefromNew.ui.OldBrowserHome;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.savefrom.gp.R;

import app.location.ViewIds;
import app.ui.adapter.FileListAdapter;
import d.a.a.callbacks.ActionCallback;
import d.a.a.callbacks.DownloadChangeListener;
import d.a.a.callbacks.DownloadProgressListener;
import d.a.a.callbacks.DownloadRemoveListener;
import d.a.a.callbacks.DownloadSelectCallback;
import d.a.a.callbacks.FileItemCallback;
import d.a.a.callbacks.FlagListener;
import d.a.a.callbacks.PlaceholderListener;
import d.a.a.callbacks.StringCallback;
import d.a.a.callbacks.StringPairCallback;
import d.a.a.callbacks.StringPairSelectCallback;
import d.a.a.callbacks.TagMarker;
import d.a.a.dao.DownloadDao;
import d.a.a.dao.FileRecordDao;
import app.browser.BrowserFragment;
import app.browser.BrowserFragment.BrowserFragmentListener;
import app.browser.FileManagerFragment;
import app.callbacks.FileOperationHost;
import app.browser.GotItDialog;
import app.browser.GotItDialog.OnGotItClickListener;
import app.browser.ProcessingFilesFragment;
import app.browser.SearchFragment;
import app.cache.pages.CategoriesFragment;
import app.cache.pages.CategoriesFragment.CategoriesListener;
import app.analytics.AnalyticsTracker;
import app.analytics.DirectoryCache;
import app.analytics.FileScanner;
import app.analytics.FileScanner.ScanListener;
import app.analytics.FirstRunEventLogger;
import app.analytics.LocalNotificationCleaner;
import app.analytics.MediaScanner;
import app.analytics.NotifFileOpener.NotifHost;
import app.analytics.NotifIntentRouter;
import app.analytics.PlayerControls;
import app.analytics.RetentionScheduler;
import app.analytics.StoreBuild;
import app.model.AppInfo;
import app.model.DownloadObject;
import app.model.FileRecord;
import app.model.NamePair;
import app.network.NetworkChangeReceiver;
import app.prefs.PrefKey;
import app.receiver.BannerAdListener;
import app.receiver.DownloadCompleteReceiver;
import app.receiver.DownloadProgressReceiver;
import app.receiver.DownloadStartReceiver;
import app.receiver.ResumeDownloadReceiver;
import app.receiver.StopDownloadReceiver;
import app.receiver.InterstitialAdListener;
import app.receiver.PlaceholderReceiver;
import app.receiver.TabIndexReceiver;
import app.ui.player.controller.ExoPlayerManager;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import io.intercom.android.sdk.Intercom;

import retrofit2.Call;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Implements the callback interfaces of its fragments, dialogs and scanners, so those components
 * call the activity back directly; receivers, routers and player helpers are given the activity
 * itself and work on the same public fields.
 */
public class MainActivity extends AppCompatActivity implements DownloadChangeListener,
        DownloadRemoveListener, DownloadProgressListener, ScanListener, FileItemCallback, StringCallback,
        StringPairSelectCallback, DownloadSelectCallback, BrowserFragmentListener, StringPairCallback,
        OnGotItClickListener, CategoriesListener, NotifHost, FileOperationHost {

    //Views
    public BottomNavigationView bottomNavigation;
    public ConstraintLayout copyLayout;
    public ConstraintLayout pasteLayout;
    public ConstraintLayout creatorLayout;
    public ConstraintLayout titleCopyLayout;

    public ConstraintLayout collapsedPlayerLayout;
    public TextView playerItemName;
    public TextView playerItemTime;
    public TextView playerItemDuration;
    public ImageView closeButton;
    public ImageView pauseButton;
    public ImageView resumeButton;

    //Variables
    public SharedPreferences eventPrefs;
    /**
     * Folder the file manager is currently showing, updated by onDirectoryOpened and onFileItem
     * and passed as the target folder to copyOrMoveAsync.
     */
    public String currentPath;
    /**
     * Downloads still waiting to start. Index 0 is the next one processDownloadQueue hands to the
     * service, and every change is posted to App.liveListData so observers see the new list.
     */
    public ArrayList<DownloadObject> downloadQueue = new ArrayList<>();

    /**
     * Set while a tutorial is shown; the navigation listener then refuses every tab change until
     * onGuideDismissed clears it.
     */
    public boolean navigationBlocked = false;
    /**
     * True while the downloaded-files overlay from onDownloadedShown is visible; the browser tab
     * cannot be selected during that time.
     */
    public boolean menuOpen = false;
    /**
     * Lets the startup routing in onRequestPermissionsResult run only once; it is set back to true
     * when no route applied, so the next grant tries again.
     */
    public boolean firstRun = true;
    /**
     * Set by onNewIntent after it has selected the browser tab itself, so that the next selection
     * of that tab returns true at once instead of rebuilding the browser's arguments.
     */
    public boolean skipNavigation = false;
    /**
     * Set when the user taps the permission dialog's button. If the next request is refused
     * without a rationale, the permission handler then opens the app's system settings instead of
     * showing the dialog again.
     */
    public boolean settingsRedirectPending = false;

    /**
     * Browser state handed over by onBrowserStateSaved and passed back to the browser fragment
     * under the key "true" whenever it is shown again.
     */
    public Bundle savedBrowserState;

    // Fragments
    public Fragment currentFragment;
    public Fragment browserFragment;
    public Fragment searchFragment;
    public ProcessingFilesFragment processingFilesFragment;

    //Dialogs
    public GotItDialog gotItDialog;

    //Callbacks
    public QueueCallback queueCallback;
    /**
     * Both this field and the other callback fields below hold processingFilesFragment from
     * onCreate on, and each use casts them back to ProcessingFilesFragment.
     */
    public ProcessingListener processingListener;
    /**
     * Points at the same FileManagerFragment as flagListener; both are set whenever the file
     * manager opens a folder or starts a copy or move.
     */
    public TagMarker fileManager;
    public ActionCallback actionCallback;
    public PlaceholderListener placeholderListener;
    public FlagListener flagListener;
    public FileListAdapter fileEntry;
    public BlockCallback blockCallback;

    //Objects
    public DownloadObject currentDownload;
    public AnalyticsTracker analyticsTracker;
    public FirstRunEventLogger firstRunLogger;

    //Receivers
    public BroadcastReceiver downloadCompleteReceiver;
    public BroadcastReceiver downloadStartReceiver;
    public BroadcastReceiver downloadProgressReceiver;
    public BroadcastReceiver placeholderReceiver;
    public BroadcastReceiver stopDownloadReceiver;
    public BroadcastReceiver resumeDownloadReceiver;
    public BroadcastReceiver tabIndexReceiver;
    public BroadcastReceiver networkChangeReceiver;

    //Player controls
    public int currentMode = 0;

    /**
     * Set when the badge counter is non-zero at permission grant; scanDownloadHelperFolder then
     * scans the download folder once and clears the flag.
     */
    public boolean downloadHelperPending = false;

    /**
     * Records which file manager fragment is active and its folder, so the copy and paste buttons
     * in onFileChecked act on the right fragment and path.
     */
    @Override
    public void onDirectoryOpened(FileManagerFragment fileManagerFragment, @Nullable String currentPath) {
        this.fileManager = fileManagerFragment;
        this.flagListener = fileManagerFragment;
        this.currentPath = currentPath;
    }

    /**
     * Keeps the selected entry and folder for the next copyOrMoveAsync call.
     */
    @Override
    public void onFileItem(String currentPath, FileListAdapter fileEntry) {
        this.currentPath = currentPath;
        this.fileEntry = fileEntry;
    }

    /**
     * Lays out a shadow overlay around the first bottom tab and fades it in over one second.
     */
    @Override
    public void onDownloadedShown() {
        menuOpen = true;
        View rightView = findViewById(R.id.right);
        int shadowWidth = getResources().getDimensionPixelSize(R.dimen.bottom_sheet_shadow_width);
        ViewGroup.LayoutParams rightParams = rightView.getLayoutParams();
        // The right pane spans from the screen edge to the first tab plus one shadow width; with
        // the first tab at x = 40 and a shadow of 8 px the width is 48.
        rightParams.width = getFirstTabPosition() + shadowWidth;
        rightView.setLayoutParams(rightParams);
        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) findViewById(R.id.left)
                .getLayoutParams();
        View secondTab = ((BottomNavigationMenuView) bottomNavigation.getChildAt(0)).getChildAt(1);
        int[] location = new int[2];
        secondTab.getLocationOnScreen(location);
        // With the first tab at x = 40, the second at x = 400 and an 8 px shadow, the left margin
        // becomes 400 − 40 − 16 = 344. These params are changed in place and apply at the next
        // layout pass.
        leftParams.leftMargin = location[0] - getFirstTabPosition() - shadowWidth * 2;
        LinearLayout shadowLayout = findViewById(R.id.shadow_layout);
        AlphaAnimation appearAnimation = new AlphaAnimation(0, 1);
        appearAnimation.setDuration(1000);
        shadowLayout.startAnimation(appearAnimation);
        shadowLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clears menuOpen at once so the browser tab is usable again, then fades the overlay out.
     */
    @Override
    public void onDownloadedDismissed() {
        menuOpen = false;
        final LinearLayout shadowLayout = findViewById(R.id.shadow_layout);
        AlphaAnimation disappearAnimation = new AlphaAnimation(1, 0);
        disappearAnimation.setDuration(1000);
        // The overlay is set to GONE only when the one-second fade ends, so it stays visible while
        // it fades.
        disappearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                shadowLayout.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        shadowLayout.startAnimation(disappearAnimation);
    }

    /**
     * Returns the first bottom tab's x position on screen in pixels; this is only meaningful after
     * the bar has been laid out.
     */
    @Override
    public int getFirstTabPosition() {
        View firstTab = ((BottomNavigationMenuView) bottomNavigation.getChildAt(0)).getChildAt(0);
        int[] location = new int[2];
        firstTab.getLocationOnScreen(location);
        return location[0];
    }

    /**
     * Shows the permission explanation dialog with the request code it should retry, 1 for a
     * download and 2 for the storage scan.
     */
    public final void showPermissionDialog(int requestCode) {
        // The isAdded check keeps a second tap or a second refusal from showing the same dialog
        // instance twice.
        if (!gotItDialog.isAdded()) {
            // Any exception from setting arguments or showing the dialog is swallowed, in which
            // case the dialog simply does not appear.
            try {
                Bundle args = new Bundle();
                args.putInt("permissions_request_code", requestCode);
                gotItDialog.setArguments(args);
                gotItDialog.show(getSupportFragmentManager(), "dialog_fragment_request_permissions");
            } catch (Exception e) {}
        }
    }

    @Override
    public void onGotIt(int permissionCode) {
        // Marks that the user has seen the explanation, so a further refusal without a rationale
        // leads to the app's settings page.
        settingsRedirectPending = true;
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionCode);
    }

    /**
     * Overrides
     */

    @Override
    public void logEvent(String category, String action, String label, String mode, String name,
                         String status, String progress, String format) {
        //Do nothing
    }

    /**
     * Re-enables the bottom navigation that onTutorialShown blocked.
     */
    @Override
    public void onGuideDismissed() {
        navigationBlocked = false;
    }

    @Override
    public void onTutorialShown() {
        navigationBlocked = true;
    }

    /**
     * Selecting the tab runs the navigation listener, which shows the browser unless one of its
     * guards refuses.
     */
    @Override
    public void onCancel() {
        bottomNavigation.setSelectedItemId(R.id.action_processing_link);
    }

    /**
     * Switches to the storage tab and runs the pending download-folder scan, if one is pending.
     */
    @Override
    public void onSettingsOpened() {
        bottomNavigation.setSelectedItemId(R.id.action_finished);
        scanDownloadHelperFolder();
    }

    /**
     * Index 0 is the first tab, which carries the finished-files badge.
     */
    @Override
    public void onRefresh() {
        clearBadge(bottomNavigation, 0);
    }

    @Override
    public void onBrowserStateSaved(Bundle state) {
        savedBrowserState = state;
    }

    @Override
    public void onPairSelected(String pairName, String pairAction) {
        //Do nothing
    }

    /**
     * Adds the search page on top of the current page and puts it on the back stack, so back
     * returns to the page below; showFragment replaces instead. The guard keeps it from being
     * added twice.
     */
    @Override
    public void onSearchRequested(SearchFragment searchFragment) {
        if (!searchFragment.isAdded() && currentFragment != searchFragment) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_layout_fragment_container, searchFragment)
                    .addToBackStack(SearchFragment.class.getName())
                    .commitAllowingStateLoss();
            currentFragment = searchFragment;
        }
    }

    @Override
    public void onSearchResult(@Nullable String match) {
        //Do nothing
    }

    @Override
    public void onScanComplete(ArrayList<AppInfo> items, boolean firstFlag, String firstText, String secondText,
                               String thirdText, boolean secondFlag, boolean thirdFlag, String fourthText,
                               String fifthText, ArrayList<NamePair> folders) {
        //Do nothing
    }

    /**
     * Raises the finished-files counter by one, then shows it as a badge on the first tab only
     * while the storage or browser tab is selected. For example, a stored count of 3 becomes 4 and
     * the badge reads "4"; a count of 10 reads "9+".
     */
    @Override
    public void onHomeShown() {
        SharedPreferences eventPrefs = getSharedPreferences("shared_prefs_events", MODE_PRIVATE);
        int value = eventPrefs.getInt("shared_prefs_finished_files_badges", 0);
        eventPrefs.edit().putInt("shared_prefs_finished_files_badges", value + 1).apply();
        int menuItemId = bottomNavigation.getMenu().findItem(bottomNavigation.getSelectedItemId()).getItemId();
        if (menuItemId == R.id.action_finished || menuItemId == R.id.action_processing_link) {
            int badgeCount = this.eventPrefs.getInt("shared_prefs_finished_files_badges", 0);
            if (badgeCount > 9) {
                setBadge(0, "9+");
            } else if (badgeCount != 0) {
                setBadge(0, String.valueOf(badgeCount));
            }
        }
    }

    /**
     * Closes the search page and scans files under the chosen root for the given extension.
     */
    @Override
    public void onPairResult(String rootPath, String extension) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().remove(searchFragment).commitAllowingStateLoss();
        eventPrefs.edit().putString("current_fragment", "fragment_file_manager").apply();
        currentFragment = null;
        new HashMap<>();
        String externalRoot = Environment.getExternalStorageDirectory() + "";
        String rootPathNew = "";
        // Turns an absolute path into one relative to external storage by removing the root and
        // its separator; with root "/storage/emulated/0" and rootPath "/storage/emulated/0/Music"
        // the result is "Music". A path that is not longer than the root gives an empty string.
        if (rootPath.length() > externalRoot.length()) {
            rootPathNew = rootPath.substring(externalRoot.length() + 1);
        }
        new FileScanner(rootPathNew, this, false, true, false, extension);
    }

    /**
     * A null path starts no scan.
     */
    @Override
    public void onTextResult(String rootPath) {
        if (rootPath != null) {
            new FileScanner(rootPath, this, true, false,
                    false, null);}
    }

    @Override
    public void onPlayStarted() {
        //Do nothing
    }

    /**
     * Handles two request codes: 2 comes from requestStoragePermissions and 1 from beginDownload.
     * Only the first entry of grantResults is checked, which belongs to WRITE_EXTERNAL_STORAGE in
     * both requests.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty permissions array is returned when the request was interrupted, so there is no
        // result to act on.
        if (permissions.length == 0) {
            return;
        }
        switch (requestCode) {
            // Storage permission for the app as a whole. If the file manager was not the last
            // page, the first grant picks the start screen from the launching intent; otherwise
            // the file manager's folder, or the download folder, is scanned.
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    App.isStoragePermissionGranted = true;
                    if (!eventPrefs.getString("current_fragment", "").equals("fragment_file_manager")) {
                        // The checks below run in order and only the first match applies: a shared
                        // link, an activated user, a local notification, a retention action, a zip
                        // file, and finally a plain browser start.
                        if (firstRun) {
                            firstRun = false;
                            // A shared text link marks the session as started from a share with
                            // the current time, then opens the link in the browser that is
                            // showing, or passes it to a new browser page as an argument.
                            if (getIntent().getStringExtra(Intent.EXTRA_TEXT) != null) {
                                eventPrefs.edit()
                                        .putString("mode", "share")
                                        .putLong("insert_mode_time_label", System.currentTimeMillis())
                                        .apply();
                                String url = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                                Fragment currentFragment = getSupportFragmentManager().
                                        findFragmentById(R.id.frame_layout_fragment_container);
                                if (currentFragment instanceof BrowserFragment) {
                                    BrowserFragment browserFragment = (BrowserFragment) currentFragment;
                                    browserFragment.navigateTo(url, true);
                                    bottomNavigation.setSelectedItemId(R.id.action_processing_link);
                                } else {
                                    Bundle arguments = new Bundle();
                                    arguments.putString("bundle_share_youtube", getIntent().getStringExtra(Intent.EXTRA_TEXT));
                                    showFragment(browserFragment);
                                    // Selecting the tab rebuilds the browser's arguments, so the
                                    // shared link is set after it.
                                    bottomNavigation.setSelectedItemId(R.id.action_processing_link);
                                    browserFragment.setArguments(arguments);
                                }
                            } else if(App.preferenceManager.getPrefs().getBoolean(PrefKey.ACTIVATED_USER.getValue(), false)) {
                                Bundle arguments = new Bundle();
                                arguments.putBundle("true", savedBrowserState);
                                browserFragment.setArguments(arguments);
                                showFragment(browserFragment);
                                bottomNavigation.setSelectedItemId(R.id.action_processing_link);
                            } else if (getIntent().getIntExtra("local_notif_state", 0) != 0) {
                                NotifIntentRouter router = new NotifIntentRouter();
                                router.routeNotificationIntent(getIntent(), this, this, browserFragment, downloadQueue, bottomNavigation, true);
                            } else if (getIntent().getAction() != null && getIntent().getAction().equals("retention")) {
                                LocalNotificationCleaner cleaner = new LocalNotificationCleaner(this);
                                cleaner.clearLocalNotifications();
                                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        == PackageManager.PERMISSION_GRANTED) {
                                    showFragment(new CategoriesFragment());
                                }
                            } else if (getIntent().getType() != null && getIntent().getType().equals("application/zip") &&
                                    getIntent().getData() != null) {
                                // A zip file opened with the app is only recorded in preferences
                                // here.
                                NotifIntentRouter router = new NotifIntentRouter();
                                router.saveZipFileInfo(getIntent(), eventPrefs, this);
                            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                    PackageManager.PERMISSION_GRANTED) {
                                // No special intent: opens the browser with its saved state and
                                // selects the browser tab.
                                Bundle arguments = new Bundle();
                                arguments.putBundle("true", savedBrowserState);
                                browserFragment.setArguments(arguments);
                                showFragment(browserFragment);
                                bottomNavigation.setSelectedItemId(R.id.action_processing_link);
                            } else {
                                // No route applied, so firstRun is set back and the next
                                // permission grant repeats the routing.
                                firstRun = true;
                            }
                        } else {
                            // Later grants, or grants while the file manager was last shown,
                            // reopen the file manager and scan files off the main thread.
                            eventPrefs.edit().putString("current_fragment", "fragment_file_manager").apply();
                            // Ensures the DownloadHelper folder exists under external storage
                            // before any scan looks at it. mkdir's result is ignored.
                            File downloadHelperFolder = new File(Environment.getExternalStorageDirectory() + "/DownloadHelper");
                            if (!downloadHelperFolder.exists()) {
                                downloadHelperFolder.mkdir();
                            }
                            // A non-zero badge count means finished files are waiting, so the
                            // badge is cleared and the scan below targets the download folder
                            // instead of the last path.
                            if (eventPrefs.getInt("shared_prefs_finished_files_badges", 0) != 0) {
                                clearBadge(bottomNavigation, 0);
                                downloadHelperPending = true;
                            }
                            // The scan runs on a new thread. clearBadge posts its view change to
                            // the UI thread, so calling it from here through
                            // scanDownloadHelperFolder is allowed.
                            new Thread(() -> {
                                if (!downloadHelperPending) {
                                    String path = eventPrefs.getString("shared_prefs_current_path", "");
                                    new FileScanner(path, this, false, false,
                                            false, null);
                                } else {
                                    scanDownloadHelperFolder();
                                }
                            }).start();
                        }
                    }
                    // The grant is reported to analytics only for users who are not activated.
                    if (!App.preferenceManager.isActivated()) {
                        analyticsTracker.trackEvent("access", "click", "allow", null,
                                "access_to_media_allow", false, null, null,
                                null, null, null, null);
                    }
                } else {
                    // The system will show its prompt again, so the rationale dialog is offered
                    // and the settings redirect is reset.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        settingsRedirectPending = false;
                        if (!App.preferenceManager.isActivated()) {
                            analyticsTracker.trackEvent("access", "click", "deny", null,
                                    "access_to_media_deny", false, null, null,
                                    null, null, null, null);
                        }
                        showPermissionDialog(2);
                    } else if (settingsRedirectPending) {
                        settingsRedirectPending = false;
                        Intent intent =
                                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    } else {
                        // First refusal without a rationale: show the explanation dialog, whose
                        // button sets settingsRedirectPending.
                        showPermissionDialog(2);
                    }
                }
                break;
            // Permission asked for by beginDownload: on grant the download stored in
            // currentDownload joins the queue and the queue is processed; a refusal follows the
            // same dialog or settings steps as request code 2.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // currentDownload was set by beginDownload just before the request, so it is
                    // the item the user asked for.
                    downloadQueue.add(currentDownload);
                    App.liveListData.postValue(downloadQueue);
                    processDownloadQueue();
                } else {
                    // The same refusal handling as request code 2, retried with request code 1.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        settingsRedirectPending = false;
                        showPermissionDialog(1);
                    } else if (settingsRedirectPending) {
                        settingsRedirectPending = false;
                        Intent intent =
                                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    } else {
                        showPermissionDialog(1);
                    }
                }
                break;
        }
    }

    /**
     * Replaces the bottom bar with the copy bar when requestMode is true or the paste bar when it
     * is false, and installs the click handlers for that bar. Each call sets new listeners, so the
     * handlers always act on the latest appInfo.
     */
    @Override
    public void onFileChecked(boolean requestMode, AppInfo appInfo, FileManagerFragment fileManagerFragment) {
        this.fileManager = fileManagerFragment;
        this.flagListener = fileManagerFragment;
        TextView currentModeText = findViewById(R.id.text_view_current_mode);
        MediaScanner mediaScanner = new MediaScanner();
        // Copy mode: only the copy bar and the title are visible.
        if (requestMode) {
            bottomNavigation.setVisibility(View.GONE);
            pasteLayout.setVisibility(View.GONE);
            copyLayout.setVisibility(View.VISIBLE);
            titleCopyLayout.setVisibility(View.VISIBLE);
            currentModeText.setText(mediaScanner.getCopyOrMoveLabel(requestMode, appInfo));
            // Anchors the progress bar above the copy bar so it is not covered while the bottom
            // navigation is hidden.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(creatorLayout);
            constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.constraint_layout_copy, ConstraintSet.TOP, 0);
            constraintSet.applyTo(creatorLayout);
            TextView cancelView = findViewById(R.id.text_view_cancel_copy);
            // Every way out of either mode does the same four things: show the bottom bar, hide
            // both action bars and the title, anchor the progress bar above the bottom bar again,
            // and clear the stored copy or move flag and the file manager's selection.
            cancelView.setOnClickListener(view -> {
                bottomNavigation.setVisibility(View.VISIBLE);
                pasteLayout.setVisibility(View.GONE);
                copyLayout.setVisibility(View.GONE);
                titleCopyLayout.setVisibility(View.GONE);
                ConstraintSet constraintSetNew = new ConstraintSet();
                constraintSetNew.clone(creatorLayout);
                constraintSetNew.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                constraintSetNew.applyTo(creatorLayout);
                eventPrefs.edit().putBoolean("shared_prefs_current_mode_copy_move", false).apply();
                ((FileManagerFragment) fileManager).clearSelection();
            });
            TextView moveToView = findViewById(R.id.text_view_copy);
            // Starts the copy into the current folder; true is passed as the copy flag, matching
            // requestMode in this branch.
            moveToView.setOnClickListener(view -> {
                Fragment templateFragment = null;
                // The first fragment in the manager is passed as the template, or null when the
                // manager holds no fragments.
                if (getSupportFragmentManager().getFragments().size() != 0) {
                    templateFragment = getSupportFragmentManager().getFragments().get(0);
                }
                ((FileManagerFragment) flagListener).copyOrMoveAsync(true, appInfo, currentPath, fileEntry, templateFragment);
                bottomNavigation.setVisibility(View.VISIBLE);
                pasteLayout.setVisibility(View.GONE);
                copyLayout.setVisibility(View.GONE);
                titleCopyLayout.setVisibility(View.GONE);
                ConstraintSet constraintSetNew = new ConstraintSet();
                constraintSetNew.clone(creatorLayout);
                constraintSetNew.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                constraintSetNew.applyTo(creatorLayout);
                eventPrefs.edit().putBoolean("shared_prefs_current_mode_copy_move", false).apply();
                ((FileManagerFragment) fileManager).clearSelection();
            });
            ImageView arrowClose = findViewById(R.id.image_view_close_copy_mode);
            arrowClose.setOnClickListener(view -> {
                bottomNavigation.setVisibility(View.VISIBLE);
                pasteLayout.setVisibility(View.GONE);
                copyLayout.setVisibility(View.GONE);
                titleCopyLayout.setVisibility(View.GONE);
                ConstraintSet constraintSetNew = new ConstraintSet();
                constraintSetNew.clone(creatorLayout);
                constraintSetNew.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                constraintSetNew.applyTo(creatorLayout);
                eventPrefs.edit().putBoolean("shared_prefs_current_mode_copy_move", false).apply();
                ((FileManagerFragment) fileManager).clearSelection();
            });
        } else {
            // Paste mode mirrors copy mode, with the paste bar visible and the progress bar
            // anchored above it.
            bottomNavigation.setVisibility(View.GONE);
            pasteLayout.setVisibility(View.VISIBLE);
            copyLayout.setVisibility(View.GONE);
            titleCopyLayout.setVisibility(View.VISIBLE);
            currentModeText.setText(mediaScanner.getCopyOrMoveLabel(requestMode, appInfo));
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(creatorLayout);
            constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.constraint_layout_paste, ConstraintSet.TOP, 0);
            constraintSet.applyTo(creatorLayout);
            TextView cancelView = findViewById(R.id.text_view_cancel_paste);
            cancelView.setOnClickListener(view -> {
                bottomNavigation.setVisibility(View.VISIBLE);
                pasteLayout.setVisibility(View.GONE);
                copyLayout.setVisibility(View.GONE);
                titleCopyLayout.setVisibility(View.GONE);
                ConstraintSet constraintSetNew = new ConstraintSet();
                constraintSetNew.clone(creatorLayout);
                constraintSetNew.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                constraintSetNew.applyTo(creatorLayout);
                eventPrefs.edit().putBoolean("shared_prefs_current_mode_copy_move", false).apply();
                ((FileManagerFragment) fileManager).clearSelection();
            });
            TextView pasteToView = findViewById(R.id.text_view_paste);
            // Same as the copy button, but passes false so the file manager performs the paste or
            // move variant.
            pasteToView.setOnClickListener(view -> {
                Fragment templateFragment = null;
                if (getSupportFragmentManager().getFragments().size() != 0) {
                    templateFragment = getSupportFragmentManager().getFragments().get(0);
                }
                ((FileManagerFragment) flagListener).copyOrMoveAsync(false, appInfo, currentPath, fileEntry, templateFragment);
                bottomNavigation.setVisibility(View.VISIBLE);
                pasteLayout.setVisibility(View.GONE);
                copyLayout.setVisibility(View.GONE);
                titleCopyLayout.setVisibility(View.GONE);
                ConstraintSet constraintSetNew = new ConstraintSet();
                constraintSetNew.clone(creatorLayout);
                constraintSetNew.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                constraintSetNew.applyTo(creatorLayout);
                eventPrefs.edit().putBoolean("shared_prefs_current_mode_copy_move", false).apply();
                ((FileManagerFragment) fileManager).clearSelection();
            });
            ImageView arrowClose = findViewById(R.id.image_view_close_copy_mode);
            arrowClose.setOnClickListener(view -> {
                bottomNavigation.setVisibility(View.VISIBLE);
                pasteLayout.setVisibility(View.GONE);
                copyLayout.setVisibility(View.GONE);
                titleCopyLayout.setVisibility(View.GONE);
                ConstraintSet constraintSetNew = new ConstraintSet();
                constraintSetNew.clone(creatorLayout);
                constraintSetNew.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                constraintSetNew.applyTo(creatorLayout);
                eventPrefs.edit().putBoolean("shared_prefs_current_mode_copy_move", false).apply();
                ((FileManagerFragment) fileManager).clearSelection();
            });
        }

    }

    /**
     * Queues a download after removing the characters ! ' * and ~ from its name, so "Best*Song!~"
     * becomes "BestSong". It does not start processing the queue.
     */
    @Override
    public void onDownloadObject(DownloadObject downloadObject) {
        String name = downloadObject.name;
        name = name.replace("!", "");
        name = name.replace("'", "");
        name = name.replace("*", "");
        name = name.replace("~", "");
        downloadObject.name = name;
        downloadQueue.add(downloadObject);
    }

    /**
     * Builds a copy of the object with the same characters removed from its name and hands it to
     * beginDownload, which asks for storage permission; the download joins the queue only in the
     * permission result for request code 1.
     */
    @Override
    public void onAutoDownload(DownloadObject object, String referer) {
        String noCaseToken = object.name.replace("!", "");
        noCaseToken = noCaseToken.replace("'", "");
        noCaseToken = noCaseToken.replace("*", "");
        noCaseToken = noCaseToken.replace("~", "");
        DownloadObject queuedObject = new DownloadObject(
                object.url,
                object.parentUrl,
                noCaseToken,
                object.subname,
                object.noAudio,
                object.mp3,
                object.title,
                object.image,
                object.fileSize,
                object.duration,
                object.isCanceled
        );
        // The id is not a constructor argument, so it is copied separately to keep the copy tied
        // to the same record.
        queuedObject.id = object.id;
        beginDownload(queuedObject);
    }

    /**
     * Resumes a stopped download: its database record and scheduled notification are removed, it
     * is marked as not cancelled, and it goes back into the queue at the same index.
     */
    @Override
    public void onDownloadProgress(DownloadObject object, int position) {
        if (object != null) {
            removeDownloadRecord(object);
            object.isCanceled = false;
            // The position must be a valid index into downloadQueue, otherwise set throws
            // IndexOutOfBoundsException.
            downloadQueue.set(position, object);
            ((ProcessingFilesFragment) queueCallback).setQueue(downloadQueue);
            App.liveListData.postValue(downloadQueue);
            processDownloadQueue();
        }
    }

    /**
     * Drops the item's database record and its first matching entry in the queue, then pushes the
     * shorter list to the downloads page and to observers.
     */
    @Override
    public void onDownloadRemoved(DownloadObject object) {
        removeDownloadRecord(object);
        downloadQueue.remove(object);
        ((ProcessingFilesFragment) queueCallback).setQueue(downloadQueue);
        App.liveListData.postValue(downloadQueue);
        if (App.liveStateData.getValue() != null) {
            // Reposts the same state, so observers run again even though the object is unchanged.
            App.liveStateData.postValue(App.liveStateData.getValue());
        }
    }

    /**
     * The flag is cleared before the scan so that repeated calls, from onSettingsOpened or from
     * the permission thread, scan the download folder only once.
     */
    public final void scanDownloadHelperFolder() {
        if (downloadHelperPending) {
            downloadHelperPending = false;
            new FileScanner("DownloadHelper", this, true, false,
                    true, null);
            clearBadge(bottomNavigation, 0);
        }
    }

    /**
     * Removes the badge view from the tab at the given index and resets the counter to 0. Nothing
     * happens when the counter is already 0, so a tab without a badge keeps its last child.
     */
    public void clearBadge(BottomNavigationView navigation, int index) {
        if (eventPrefs.getInt("shared_prefs_finished_files_badges", 0) != 0) {
            // Posted to the UI thread because this method is also reached from the scanning thread
            // started in onRequestPermissionsResult.
            runOnUiThread(() -> {
                FrameLayout tab = (BottomNavigationItemView) ((BottomNavigationMenuView) navigation.getChildAt(0)).getChildAt(index);
                // The badge is the last child of the tab view because it is inflated into the tab
                // with attachToRoot true.
                tab.removeViewAt(tab.getChildCount() - 1);
                eventPrefs.edit().putInt("shared_prefs_finished_files_badges", 0).apply();
            });
        }
    }

    @Override
    public void onConvertingChanged(boolean isConverting) {
        runOnUiThread(() -> {
        });
    }

    /**
     * Replaces the page in the container; the guard skips a fragment that is already added or
     * already current. commitAllowingStateLoss lets this run after state has been saved, at the
     * cost of the change being lost if the activity is recreated.
     */
    public void showFragment(Fragment fragment) {
        if (!fragment.isAdded() && currentFragment != fragment) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_layout_fragment_container, fragment)
                    .commitAllowingStateLoss();
            currentFragment = fragment;
        }
    }

    /**
     * Performs the same replace as showFragment; the navigation listener calls it when the file
     * manager was the last page.
     */
    public final void showFragmentOnTop(Fragment fragment) {
        if (!fragment.isAdded() && currentFragment != fragment) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_layout_fragment_container, fragment)
                    .commitAllowingStateLoss();
            currentFragment = fragment;
        }
    }

    /**
     * Sets the badge text on the tab at the given index. Unless the counter is exactly 1, the last
     * child of the first tab is removed first, taking away the badge inflated earlier.
     */
    public final void setBadge(int index, String count) {
        if (eventPrefs.getInt("shared_prefs_finished_files_badges", 0) != 1) {
            FrameLayout tab = (BottomNavigationItemView) ((BottomNavigationMenuView) bottomNavigation.getChildAt(0)).getChildAt(0);
            tab.removeViewAt(tab.getChildCount() - 1);
        }
        // Inflates a new badge layout into the tab and writes the text; for a count of 12,
        // onHomeShown passes "9+".
        BottomNavigationItemView tab = (BottomNavigationItemView) ((BottomNavigationMenuView) bottomNavigation.getChildAt(0)).getChildAt(index);
        View view = LayoutInflater.from(this)
                .inflate(R.layout.notification_badge, tab, true);
        TextView badgeText = view.findViewById(R.id.notifications_badge);
        badgeText.setText(count);
    }

    /**
     * Overrides LIFECYCLE
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, and eventPrefs must be set before
        // the badge code and the permission request that follow.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Store builds use the IronSource SDK for interstitials and banners and start loading the
        // first interstitial now, so one can be ready when onDownloadRequested asks for it.
        if (StoreBuild.isStore()) {
            IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER);
            IronSource.setInterstitialListener(new InterstitialAdListener(this));
            IronSource.loadInterstitial();
        }

        analyticsTracker = new AnalyticsTracker(this, App.preferenceManager);

        // Intercom code
        Intercom.client().setBottomPadding(88);
        // Registers an anonymous Intercom user; onDestroy logs that user out.
        Intercom.client().registerUnidentifiedUser();
        firstRunLogger = new FirstRunEventLogger(this);

        new DirectoryCache(this);

        // Views
        bottomNavigation = findViewById(R.id.bottom_navigation_bar);
        copyLayout = findViewById(R.id.constraint_layout_copy);
        pasteLayout = findViewById(R.id.constraint_layout_paste);
        creatorLayout = findViewById(R.id.constraint_layout_creator);
        titleCopyLayout = findViewById(R.id.constraint_layout_title_copy);
        collapsedPlayerLayout = findViewById(R.id.constraint_layout_collapsed_player);
        playerItemName = findViewById(R.id.text_view_player_item_name);
        playerItemDuration = findViewById(R.id.text_view_player_item_duration);
        playerItemTime = findViewById(R.id.text_view_player_item_time);
        closeButton = findViewById(R.id.image_view_close);
        pauseButton = findViewById(R.id.image_view_pause);
        resumeButton = findViewById(R.id.image_view_resume);

        findViewById(R.id.image_view_arrow_previous).setOnClickListener(view -> onBackPressed());

        // Shared preference file holding the badge counter, the current page name, the copy or
        // move flag and the download-in-progress lock.
        eventPrefs = getSharedPreferences("shared_prefs_events", MODE_PRIVATE);

        // Objects
        browserFragment = new BrowserFragment();
        processingFilesFragment = new ProcessingFilesFragment();
        searchFragment = new SearchFragment();
        gotItDialog = new GotItDialog();

        // Restores the downloads saved by onDownloadSelected, so the queue survives a restart.
        List<DownloadObject> downloadObjects = App.instance.database.downloadObjectDao().selectAll();
        downloadQueue = (ArrayList<DownloadObject>) downloadObjects;
        // All these callback fields point at the single processingFilesFragment; actionCallback
        // points at the browser page.
        processingListener = processingFilesFragment;
        queueCallback = processingFilesFragment;
        blockCallback = processingFilesFragment;
        placeholderListener = processingFilesFragment;
        actionCallback = (ActionCallback) browserFragment;
        // Marks the browser or processing side as the current page; the file manager branch of the
        // permission handler checks this value.
        eventPrefs.edit().putString("current_fragment", "fragment_processing").apply();

        downloadCompleteReceiver = new DownloadCompleteReceiver(this);
        downloadStartReceiver = new DownloadStartReceiver(this);
        downloadProgressReceiver = new DownloadProgressReceiver(this);
        placeholderReceiver = new PlaceholderReceiver(this);
        stopDownloadReceiver = new StopDownloadReceiver(this);
        resumeDownloadReceiver = new ResumeDownloadReceiver(this);
        tabIndexReceiver = new TabIndexReceiver(this);

        // The connectivity receiver is registered only from API 24 on, which is why onDestroy
        // checks it for null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            networkChangeReceiver = new NetworkChangeReceiver();
            registerReceiver(networkChangeReceiver, filter);
        }

        IntentFilter finishFilter = new IntentFilter("intent_filter_broadcast_download_finished");
        IntentFilter progressFilter = new IntentFilter("intent_filter_broadcast_download_progress");
        IntentFilter preFilter = new IntentFilter("intent_filter_broadcast_pre_download");
        IntentFilter noSpaceFilter = new IntentFilter("intent_filter_broadcast_no_free_space");
        IntentFilter removeFilter = new IntentFilter("intent_filter_broadcast_stop_download");
        IntentFilter removedFilter = new IntentFilter("intent_filter_broadcast_resume_download");
        IntentFilter collapseFilter = new IntentFilter("collapse_player_action");

        // Receivers are not exported, so only this app's broadcasts reach them. Each one is
        // unregistered in onDestroy, and each pairs with the filter on its own line, e.g.
        // stopDownloadReceiver handles the stop-download action.
        ContextCompat.registerReceiver(this, downloadCompleteReceiver, finishFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, downloadProgressReceiver, progressFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, downloadStartReceiver, preFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, placeholderReceiver, noSpaceFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, stopDownloadReceiver, removeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, resumeDownloadReceiver, removedFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, tabIndexReceiver, collapseFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Returning false leaves the tapped tab unselected, so each guard that refuses also keeps
        // the highlighted tab unchanged.
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            // While a tutorial is shown every tab is refused.
            if (navigationBlocked) {
                return false;
            }
            switch (item.getItemId()) {
                case R.id.action_processing_link:
                    // The browser tab is refused while the downloaded-files overlay is open or
                    // while the browser page is already added.
                    if (menuOpen) {
                        return false;
                    }
                    if ((browserFragment.isAdded())) {
                        return false;
                    }
                    // Consumes the one selection flagged by onNewIntent without rebuilding
                    // arguments, so the shared link set there is not overwritten.
                    if (skipNavigation) {
                        skipNavigation = false;
                        return true;
                    }

                    analyticsTracker.trackEvent("main_screen", "tab_bottom", "browser", null,
                            "main_screen_browser", false, null, null,
                            null, null, null, null);

                    Bundle arguments = new Bundle();
                    arguments.putBundle("true", savedBrowserState);
                    // hasDownloads is true when a download is set as current or any item is
                    // queued; for an empty queue and no current download it is false.
                    arguments.putBoolean("hasDownloads", currentDownload != null || !downloadQueue.isEmpty());
                    browserFragment.setArguments(arguments);
                    // The downloads page was added over the browser with a back-stack entry, so
                    // back pops it and reveals the browser underneath.
                    if (currentFragment == processingFilesFragment) {
                        onBackPressed();
                        currentFragment = null;
                    } else if (eventPrefs.getString("current_fragment", "").equals("fragment_file_manager")) {
                        showFragmentOnTop(browserFragment);
                    } else {
                        showFragment(browserFragment);
                    }
                    eventPrefs.edit().putString("current_fragment", "fragment_processing").apply();
                    return true;
                case R.id.action_finished:
                    // Without storage permission the storage tab asks for it and stays unselected;
                    // the result handler for request code 2 continues from there.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermissions();
                        return false;
                    }
                    analyticsTracker.trackEvent("main_screen", "tab_bottom", "storage",
                            null, "main_screen_storage", false, null,
                            null, null, null, null, null);
                    CategoriesFragment categoriesFragment = CategoriesFragment.Companion.newInstance();
                    showFragment(categoriesFragment);
                    return true;
                default:
                    return false;
            }
        });

        // Restores the finished-files badge from the stored counter: 12 shows "9+", 3 shows "3",
        // and 0 adds no badge view.
        BottomNavigationItemView tab = (BottomNavigationItemView) ((BottomNavigationMenuView) bottomNavigation.getChildAt(0)).getChildAt(0);
        if (eventPrefs.getInt("shared_prefs_finished_files_badges", 0) != 0) {
            View view = LayoutInflater.from(this)
                    .inflate(R.layout.notification_badge, tab, true);
            TextView badgeText = view.findViewById(R.id.notifications_badge);
            if (eventPrefs.getInt("shared_prefs_finished_files_badges", 0) > 9) {
                badgeText.setText("9+");
            } else {
                badgeText.setText(String.valueOf(eventPrefs.getInt("shared_prefs_finished_files_badges", 0)));
            }
        }

        //Scan file system
        requestStoragePermissions();

        RetentionScheduler retentionScheduler = new RetentionScheduler(this);
        HashMap<Integer, Long> delays = retentionScheduler.delays;
        // Delays in milliseconds: 86,400,000 is one day, 604,800,000 is seven days and
        // 2,419,200,000 is 28 days.
        delays.put(1, 86400000L);
        delays.put(2, 604800000L);
        delays.put(3, 2419200000L);
        // Schedules the first reminder with these delays, before any file is known.
        retentionScheduler.scheduleNotification(this, false, 0, null, -1L);
        Intent intent = new Intent(this, RediscoverDayBroadcastReceiver.class);
        intent.setAction("rediscover");
        // FLAG_NO_CREATE returns null only when no matching PendingIntent exists, so the repeating
        // alarm is set once and later launches do not reset it.
        if ((PendingIntent.getBroadcast(this, 67362, intent, PendingIntent.FLAG_NO_CREATE) == null)) {
            new HashMap<>();
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent notificationIntent = new Intent(this, RediscoverDayBroadcastReceiver.class);
            notificationIntent.setAction("rediscover");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 67362, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // The first broadcast comes 93,600,000 ms, that is 26 hours, after now, and then every
            // 86,400,000 ms, that is 24 hours. RTC does not wake the device, so alarms due while
            // it sleeps fire at the next wake.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 93600000L, 86400000L, pendingIntent);
        }
        Intent whatsAppIntent = new Intent(this, WhatsAppBroadcastReceiver.class);
        whatsAppIntent.setAction("whats_app");
        // The same once-only check with another request code and action, for the second repeating
        // alarm.
        if ((PendingIntent.getBroadcast(this, 23672, whatsAppIntent, PendingIntent.FLAG_NO_CREATE) == null)) {
            new HashMap<>();
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent notificationIntent = new Intent(this, WhatsAppBroadcastReceiver.class);
            notificationIntent.setAction("whats_app");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 23672, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // This alarm fires one hour after now and then every hour, 3,600,000 ms each time.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 3600000L, 3600000L, pendingIntent);
        }

        // Wires the close, pause and resume buttons of the collapsed player.
        PlayerControls playerControls = new PlayerControls();
        playerControls.setupControls(this, closeButton, pauseButton, resumeButton, collapsedPlayerLayout, currentMode);

        // Store builds load an IronSource banner and keep it in App.bannerLayout; other builds
        // load an AdMob banner into App.bannerAdView.
        if(StoreBuild.isStore()) {
        IronSourceBannerLayout bannerLayout = IronSource.createBanner(this, ISBannerSize.BANNER);
        IronSource.loadBanner(bannerLayout);
            App.bannerLayout = bannerLayout;
            bannerLayout.setBannerListener(new BannerAdListener(this, bannerLayout));}
        else {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            App.bannerAdView = adView;
        }
    }

    @Override
    public void onDestroy() {
        // Each receiver registered in onCreate is unregistered here; unregistering one that was
        // never registered would throw IllegalArgumentException.
        super.onDestroy();
        // Ends the Intercom session for the user registered in onCreate.
        Intercom.client().logout();
        unregisterReceiver(downloadCompleteReceiver);
        unregisterReceiver(downloadStartReceiver);
        unregisterReceiver(downloadProgressReceiver);
        unregisterReceiver(placeholderReceiver);
        unregisterReceiver(stopDownloadReceiver);
        unregisterReceiver(resumeDownloadReceiver);
        unregisterReceiver(tabIndexReceiver);
        // registered in onCreate only from API 24 on
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
        ((ExoPlayerManager) App.player).setListener(null);
        // Clearing these flags makes onResume hide the mini player instead of binding it to the
        // released player.
        App.isPlayerKeptAlive = false;
        App.isPlaylistLoaded = false;
        ((ExoPlayerManager) App.player).release();
    }

    /**
     * Routes an intent delivered to the running activity, using the same checks as the first
     * launch but without the permission-granted requirement.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            eventPrefs.edit()
                    .putString("mode", "share")
                    .putLong("insert_mode_time_label", System.currentTimeMillis())
                    .apply();
            String url = intent.getStringExtra(Intent.EXTRA_TEXT);
            Fragment currentFragment = getSupportFragmentManager().
                    findFragmentById(R.id.frame_layout_fragment_container);
            if (currentFragment instanceof BrowserFragment) {
                BrowserFragment browserFragment = (BrowserFragment) currentFragment;
                browserFragment.navigateTo(url, true);
                bottomNavigation.setSelectedItemId(R.id.action_processing_link);
            } else {
                Bundle arguments = new Bundle();
                arguments.putString("bundle_share_youtube", intent.getStringExtra(Intent.EXTRA_TEXT));
                showFragment(browserFragment);
                // Selecting the tab rebuilds the browser's arguments, so the shared link is set
                // after it.
                bottomNavigation.setSelectedItemId(R.id.action_processing_link);
                browserFragment.setArguments(arguments);
            }
            // Set after the tab was selected above, so it is the following selection of the
            // browser tab that the listener skips.
            skipNavigation = true;
        } else if (intent.getIntExtra("local_notif_state", 0) != 0) {
            // The last argument is false, telling the router this is not the first launch.
            NotifIntentRouter router = new NotifIntentRouter();
            router.routeNotificationIntent(intent, this, this, browserFragment, downloadQueue, bottomNavigation, false);
        } else if (intent.getAction() != null && intent.getAction().equals("retention")) {
            LocalNotificationCleaner cleaner = new LocalNotificationCleaner(this);
            cleaner.clearLocalNotifications();
            // Shows the categories page without the storage permission check made at first launch.
            showFragment(new CategoriesFragment());
        } else if (intent.getType() != null && intent.getType().equals("application/zip") &&
                intent.getData() != null) {
            NotifIntentRouter router = new NotifIntentRouter();
            router.saveZipFileInfo(intent, eventPrefs, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences eventPrefs = getSharedPreferences("shared_prefs_events", MODE_PRIVATE);
        // Marks the collapsed player's timer as stopped while the screen is not in front.
        eventPrefs.edit().putBoolean("collapsed_players_timer_is_running", false).apply();

        if (StoreBuild.isStore()) {
            IronSource.onPause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mini player is bound only while App.isPlaylistLoaded is set; onDestroy clears it.
        if (App.isPlaylistLoaded) {
            PlayerControls playerControls = new PlayerControls();
            playerControls.bindMiniPlayer(this, playerItemTime, pauseButton, resumeButton, playerItemName, playerItemDuration, collapsedPlayerLayout, currentMode);
        } else {
            collapsedPlayerLayout.setVisibility(View.GONE);
        }

        if (StoreBuild.isStore()) {
            IronSource.onResume(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful result from any started activity the mini player is bound again; the
        // request code is not checked.
        if (resultCode == RESULT_OK) {
            PlayerControls playerControls = new PlayerControls();
            playerControls.bindMiniPlayer(this, playerItemTime, pauseButton, resumeButton, playerItemName, playerItemDuration, collapsedPlayerLayout, currentMode);
        }
    }

    /**
     * Back is handled in this order: go back in web history, show the browser home, then leave the
     * screen.
     */
    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
        // For the browser, back goes through web history first, then shows the browser home if it
        // is hidden, and only then leaves the screen and notifies actionCallback.
        if (current instanceof BrowserFragment) {
            BrowserFragment browser = (BrowserFragment) current;
            boolean callSuper = true;
            // Cancels any request the browser still has in flight before leaving its current page.
            Call<String> pendingRequest = browser.getPendingCall();
            if (pendingRequest != null) {
                pendingRequest.cancel();
            }
            browser.hideDownloadButtons();
            WebView webView = (LollipopFixedWebView) browser.getCachedView(ViewIds.webView);
            if (webView != null && webView.canGoBack()) {
                ((LollipopFixedWebView) browser.getCachedView(ViewIds.webView)).goBack();
                WebBackForwardList history = ((LollipopFixedWebView) browser.getCachedView(ViewIds.webView))
                        .copyBackForwardList();
                WebHistoryItem currentItem;
                String url;
                // Falls back to an empty URL when the history, its current item or that item's URL
                // is null.
                if (history == null || (currentItem = history.getCurrentItem()) == null
                        || (url = currentItem.getUrl()) == null) {
                    url = "";
                }
                browser.currentUrl = url;
                WebBackForwardList updatedHistory = ((LollipopFixedWebView) browser
                        .getCachedView(ViewIds.webView)).copyBackForwardList();
                // A single history entry or the start page leaves the address bar empty
                if (updatedHistory != null && updatedHistory.getSize() == 1
                        || "https://www.google.com/".equals(browser.currentUrl)) {
                    ((MonitoringEditText) browser.getCachedView(ViewIds.url)).setText("");
                } else {
                    browser.setCurrentUrl(browser.currentUrl);
                    ((MonitoringEditText) browser.getCachedView(ViewIds.url)).setText(browser.currentUrl);
                }
                callSuper = false;
            } else {
                // With no web history left, a hidden browser home is shown first, and only a
                // second back press leaves the page.
                LinearLayout browserHome = (OldBrowserHome) browser.getCachedView(ViewIds.browserHome);
                if (browserHome.getVisibility() == View.GONE) {
                    browser.showBrowserHome();
                    callSuper = false;
                }
            }
            if (callSuper) {
                super.onBackPressed();
                actionCallback.onComplete();
            }
        } else if (current instanceof CategoriesFragment) {
            // The categories page is closed only when getUserVisible is true; otherwise a Unit is
            // posted to App.liveDownloadData for its observers.
            if (((CategoriesFragment) current).getUserVisible()) {
                super.onBackPressed();
            } else {
                App.liveDownloadData.postValue(Unit.INSTANCE);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called when a download finishes: hides the progress block, frees the in-progress lock, drops
     * the item from the queue, stops the service and starts the next item.
     */
    @Override
    public void onDownloadChanged(DownloadObject downloadObject) {
        ((ProcessingFilesFragment) placeholderListener).setBlockHidden(true);
        // The lock must be cleared before processDownloadQueue, otherwise the next item would not
        // be started.
        eventPrefs.edit().putBoolean("shared_prefs_is_download_in_progress", false).apply();
        downloadQueue.remove(downloadObject);
        App.liveListData.postValue(downloadQueue);
        Intent service = new Intent(this, DownloadService.class);
        service.setAction("service_stop_action");
        service.putExtra("current_download_object", "");
        stopService(service);
        processDownloadQueue();
    }

    /**
     * Saves the chosen download to the database once per title, then queues it and restarts queue
     * processing.
     */
    @Override
    public void onDownloadSelected(DownloadObject downloadObject) {
        DownloadDao downloadDao = App.instance.database.downloadObjectDao();
        // Titles act as the key: a download whose title is already stored is queued but not saved
        // again or given a second reminder.
        if (downloadDao.findByTitle(downloadObject.title) == null) {
            downloadDao.insert(downloadObject);
            FileRecordDao entryDao = App.instance.database.fileLocalNotificationDao();
            String name = downloadObject.title;
            // Records the file under a random id and schedules a reminder for it with that id;
            // removeDownloadRecord later cancels an alarm using the stored record's height field
            // as the request code.
            if (name != null && entryDao.findByFileName(name) == null) {
                Random random = new Random();
                int id = random.nextInt();
                FileRecord zipDownloadRecord = new FileRecord(name, 67322, id, 1L);
                entryDao.insert(zipDownloadRecord);
                RetentionScheduler retentionScheduler = new RetentionScheduler(this, id);
                retentionScheduler.scheduleNotification(retentionScheduler.context, true, 67322,
                        name, 1L);
            }
        }
        // The download is queued even when its title was already stored.
        downloadQueue.add(downloadObject);
        ((ProcessingFilesFragment) queueCallback).setQueue(downloadQueue);
        App.liveListData.postValue(downloadQueue);
        Intent service = new Intent(this, DownloadService.class);
        service.setAction("service_stop_action");
        service.putExtra("current_download_object", "");
        stopService(service);
        // Clears the lock after stopping the service so processDownloadQueue can start the head of
        // the queue at once.
        eventPrefs.edit().putBoolean("shared_prefs_is_download_in_progress", false).apply();
        processDownloadQueue();
    }

    /**
     * Non-store builds show no interstitial.
     */
    @Override
    public void onDownloadRequested() {
        if (!StoreBuild.isStore()) {
            return;
        }
        // Shows a ready interstitial, or starts loading one so a later request can show it.
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        } else {
            IronSource.loadInterstitial();
        }
    }

    /**
     * Opens the downloads page over the current page with the queue and current download as
     * arguments, unless that page is already resumed.
     */
    @Override
    public void onShowDownloads() {
        if (processingFilesFragment.isResumed) {
            return;
        }
        eventPrefs.edit().putString("current_fragment", "fragment_progress").apply();
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("array_list_download_queue", downloadQueue);
        arguments.putParcelable("current_download_object", currentDownload);
        processingFilesFragment.setArguments(arguments);
        Fragment previousFragment = getSupportFragmentManager().findFragmentByTag("downloads");
        // Removes an earlier downloads page by its tag, so at most one stays in the container.
        if (previousFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(previousFragment).commit();
        }
        // The page is added on the back stack, so back removes it; any failure is only printed and
        // currentFragment keeps its old value.
        try {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_layout_fragment_container, processingFilesFragment, "downloads")
                    .addToBackStack("downloads").commitAllowingStateLoss();
            currentFragment = processingFilesFragment;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remembers the download and asks for storage permission with request code 1; it is queued
     * only once the result for code 1 grants permission.
     */
    public final void beginDownload(DownloadObject downloadObject) {
        currentDownload = downloadObject;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        SharedPreferences eventPrefs = getSharedPreferences("shared_prefs_events", MODE_PRIVATE);
        // The first-download event is sent at most once.
        if (!eventPrefs.getBoolean("shared_prefs_event_first_download", false)) {
            Adjust.trackEvent(new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN"));
            eventPrefs.edit().putBoolean("shared_prefs_event_first_download", true).apply();
        }
    }

    /**
     * Starts the head of the queue unless a download is already in progress, rotating stopped or
     * null heads to the back first; with an empty queue it clears the current download and its
     * progress block.
     */
    public final void processDownloadQueue() {
        if (downloadQueue.size() != 0 && !eventPrefs.getBoolean("shared_prefs_is_download_in_progress",
                false)) {
            // A null or cancelled head is skipped: when another usable item exists the head moves
            // to the end and the method runs again. For [A cancelled, B] the queue becomes [B, A]
            // and B starts; the recursion ends because at least one usable item is in the list.
            if (downloadQueue.get(0) == null || downloadQueue.get(0).isCanceled) {
                if (downloadQueue.size() > 0) {
                    boolean hasItems = false;
                    for (DownloadObject downloadObject : downloadQueue) {
                        if (downloadObject != null && !downloadObject.isCanceled) {
                            hasItems = true;
                        }
                    }
                    // Move the head of the queue to the end while other items still wait
                    if (hasItems) {
                        downloadQueue.add(downloadQueue.get(0));
                        downloadQueue.remove(0);
                        processDownloadQueue();
                        return;
                    }
                }
                ((ProcessingFilesFragment) placeholderListener).setBlockHidden(true);
                return;
            }
            // The head is passed to the service as an extra under current_download_object.
            DownloadObject downloadObject = downloadQueue.get(0);
            Intent service = new Intent(this, DownloadService.class);
            service.setAction("service_start_action");
            service.putExtra("current_download_object", downloadObject);
            try {
                // Starting the service throws IllegalStateException while the app is in the
                // background. The head then stays first in the queue for the next run.
                startService(service);
            } catch (IllegalStateException e) {
                return;
            }
            // Raised here, not only once the service reports, so a second run before then does
            // not hand the service another download while this one is being set up.
            eventPrefs.edit().putBoolean("shared_prefs_is_download_in_progress", true).apply();
            // The head leaves the queue only after the service start succeeded and becomes the
            // current download.
            currentDownload = downloadQueue.get(0);
            downloadQueue.remove(0);
            ((ProcessingFilesFragment) queueCallback).setQueue(downloadQueue);
            ((ProcessingFilesFragment) placeholderListener).setBlockHidden(false);
            App.liveListData.postValue(downloadQueue);
        } else if (downloadQueue.size() == 0) {
            // An empty queue clears the current download and hides the progress block, and
            // observers get a new empty list.
            currentDownload = null;
            ViewGroup processingItem = ((ProcessingFilesFragment) blockCallback).currentBlock;
            if (processingItem != null) {
                processingItem.setVisibility(View.GONE);
            }
            App.liveListData.postValue(new ArrayList<>());
        }
    }

    /**
     * Removes a download's database row, looked up by title, and if a reminder record exists for
     * that title, cancels its alarm and deletes the record. Nothing is changed when no row has
     * that title.
     */
    public final void removeDownloadRecord(DownloadObject object) {
        DownloadDao downloadDao = App.instance.database.downloadObjectDao();
        String path = object.title;
        DownloadObject dbObject = downloadDao.findByTitle(path);
        if (dbObject != null) {
            downloadDao.delete(dbObject);
            AppDatabase appDatabase = App.instance.database;
            FileRecordDao entryDao = appDatabase.fileLocalNotificationDao();
            FileRecord fileObject = entryDao.findByFileName(object.title);
            if (fileObject != null) {
                int idInt = fileObject.height;
                new HashMap<>();
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                Intent intent = new Intent(this, LocalNotificationBroadcastReceiver.class);
                // The PendingIntent is rebuilt with the same receiver and request code as when it
                // was scheduled, so AlarmManager.cancel matches and removes the pending alarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, idInt, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(pendingIntent);
                entryDao.delete(fileObject);
            }
        }
    }

    /**
     * Called when the demo cannot be shown; it retries the storage permission request, whose
     * result picks the screen.
     */
    @Override
    public void onDemoUnavailable() {
        requestStoragePermissions();
    }

    /**
     * Asks for both storage permissions with request code 2; the result handler checks only the
     * first, WRITE_EXTERNAL_STORAGE, and routes the start screen or the file scan from it.
     */
    public void requestStoragePermissions() {
        ActivityCompat.
                requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        2);
    }

    /**
     * Empty types used only for the callback fields above; processingFilesFragment is assigned to
     * them, and each use casts the field back to ProcessingFilesFragment.
     */
    public interface QueueCallback {}

    public interface ProcessingListener {}

    public interface BlockCallback {}
}
