/*
 * Shows the running download and the waiting queue, and passes user actions on them to the host
 * activity. The current-download card is first rebuilt from the events preferences, then refreshed
 * by each updateProgress call, while setQueue swaps the adapter's list and toggles the queue
 * views. The adapter gets the fragment as its listeners, and removal and progress callbacks are
 * cast to the activity's listener types and forwarded. currentItem links progress updates to back
 * handling: while it is set, going back cancels that download and hands it to the context. A
 * native ad is cached in App and reused across views.
 */
package app.browser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.downloader.PRDownloader;
import com.example.savefromNew.App;
import com.example.savefromNew.activity.AnalyticsActivity;
import com.example.savefromNew.activity.MainActivity;
import com.example.savefromNew.ui.CustomProgressBar;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import app.analytics.FirstRunEventLogger;
import com.google.android.gms.analytics.Tracker;
import com.savefrom.gp.R;

import app.analytics.AnalyticsTracker;
import d.a.a.callbacks.DownloadProgressListener;
import d.a.a.callbacks.DownloadRemoveListener;
import d.a.a.callbacks.DownloadSelectCallback;
import d.a.a.callbacks.PlaceholderListener;
import app.model.DownloadObject;
import app.ui.adapter.DownloadQueueAdapter;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class ProcessingFilesFragment extends Fragment implements CustomProgressBar.OnProgressChangedListener, MainActivity.QueueCallback, MainActivity.ProcessingListener, MainActivity.BlockCallback, PlaceholderListener, DownloadRemoveListener, DownloadProgressListener {
    /**
     * Queue taken from the fragment arguments, null when none were given; it feeds the adapter,
     * but setQueue replaces the adapter's list rather than this field, so the empty check in
     * updateProgress keeps reading this list.
     */
    public ArrayList<DownloadObject> queueItems;
    public TextView titleText;
    public TextView formatText;
    public TextView sizeText;
    public TextView timeText;
    public TextView queueText;
    public LinearLayout emptyState;
    public ImageView noSoundIcon;
    public ImageView typeIcon;
    public ImageView menuIcon;
    public CustomProgressBar progressBar;
    public TemplateView adView;
    public RecyclerView queueRecycler;
    public DownloadQueueAdapter queueAdapter;
    public Button intercomButton;
    public Button analyticButton;
    /**
     * The download last reported by updateProgress below 100%; it is null before the first tick
     * and after a finished download with an empty queue, and then onBackPressed cancels nothing.
     */
    public DownloadObject currentItem;
    public SharedPreferences eventPrefs;
    public AnalyticsTracker analytics;
    /**
     * True from onCreate onward, except between onPause and the next onResume.
     */
    public boolean isResumed = false;
    /**
     * Makes the first updateProgress load the icon even when the title restored from preferences
     * already matches.
     */
    public boolean titleLoaded = false;
    public ConstraintLayout currentBlock;
    /**
     * Set by setBlockHidden; while it is true, updateProgress leaves the current-download card
     * hidden.
     */
    public boolean blockHidden = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isResumed = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_processing_files, container, false);
        if (getActivity() != null) {
            // Holds the in-progress flag and the saved title, type, audio flag and size read
            // below, plus the analytic-logs flag.
            eventPrefs = getActivity().getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
            analytics = new AnalyticsTracker(getActivity(), App.preferenceManager);
        }
        trackFirstRunEvent();
        // Setting a listener, even an empty one, makes the container clickable, so taps on its
        // empty area stop here and do not reach views underneath.
        view.findViewById(R.id.mainContainer).setOnClickListener(view1 -> {

        });
        view.findViewById(R.id.back).setOnClickListener(view1 -> {
            getActivity().onBackPressed();
        });
        adView = view.findViewById(R.id.templete);
        titleText = view.findViewById(R.id.text_view_title);
        formatText = view.findViewById(R.id.text_view_format);
        queueText = view.findViewById(R.id.text_view_queue);
        sizeText = view.findViewById(R.id.text_view_size);
        emptyState = view.findViewById(R.id.empty_state);
        timeText = view.findViewById(R.id.text_view_time);
        noSoundIcon = view.findViewById(R.id.image_view_no_sound);
        typeIcon = view.findViewById(R.id.image_view_type_icon);
        menuIcon = view.findViewById(R.id.image_view_menu);
        currentBlock = view.findViewById(R.id.constraint_layout_current_download_block);
        view.findViewById(R.id.download_video).setOnClickListener(v -> getActivity().onBackPressed());

        intercomButton = view.findViewById(R.id.button_intercom_test);
        intercomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intercom.client().displayMessenger();
            }
        });

        analyticButton = view.findViewById(R.id.button_analytic);
        analyticButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AnalyticsActivity.class));
            }
        });

        progressBar = view.findViewById(R.id.progress_bar_download);
        progressBar.setOnProgressChangedListener(this);
        queueRecycler = view.findViewById(R.id.recycler_view_download_queue);

        // Rebuilds the card from the saved download state so it shows before the first progress
        // tick. Size is bytes shown as megabytes with one decimal: 12345678 becomes 12.345678 × 10
        // = 123.46, rounds to 123 and shows 12.3; the 10000 default shows 0.0.
        if (eventPrefs.getBoolean("shared_prefs_is_download_in_progress", false)) {
            emptyState.setVisibility(View.GONE);
            titleText.setText(eventPrefs.getString("shared_prefs_current_download_file_title", ""));
            formatText.setText(
                    getFormatMime(Objects.requireNonNull(eventPrefs.getString("shared_prefs_current_download_file_type", ""))));
            if (eventPrefs.getBoolean("shared_prefs_current_download_file_is_no_audio", false)) {
                noSoundIcon.setVisibility(View.VISIBLE);
            } else {
                noSoundIcon.setVisibility(View.GONE);
            }
            sizeText.setText(String.valueOf(Math.round(eventPrefs.getLong("shared_prefs_current_download_file_size", 10000L) / 1E06 * 10.0) / 10.0));
            // Glide.with(this) needs the fragment attached, hence the isAdded check.
            if (isAdded()) {
                Glide.with(this)
                        .load(getFormatIcon(Objects.requireNonNull(eventPrefs.getString("shared_prefs_current_download_file_type", ""))))
                        .into(typeIcon);
            }
            currentBlock.setVisibility(View.VISIBLE);
        }
        // A non-empty queue shows the list and its header and hides the empty state; an empty one
        // hides only the list and header, leaving the empty state as set above.
        if (getArguments() != null) {
            queueItems = getArguments().getParcelableArrayList("array_list_download_queue");
            if (queueItems != null) {
                if (queueItems.size() != 0) {
                    queueRecycler.setVisibility(View.VISIBLE);
                    emptyState.setVisibility(View.GONE);
                    queueText.setVisibility(View.VISIBLE);
                } else {
                    queueRecycler.setVisibility(View.GONE);
                    queueText.setVisibility(View.GONE);
                }
            }
        }
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu(ProcessingFilesFragment.this, view);
            }
        });

        // The kebab icon and a long press on the card open the same menu; returning true consumes
        // the long press so no click follows it.
        currentBlock.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMenu(ProcessingFilesFragment.this, v);
                return true;
            }
        });

        queueRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The fragment is passed as all three listeners the adapter takes; queueItems is null here
        // when no arguments were given.
        queueAdapter = new DownloadQueueAdapter(queueItems, this, this, this);
        queueRecycler.setAdapter(queueAdapter);

        // The analytics screen button shows only when this flag is set in the events preferences.
        if (eventPrefs.getBoolean("shared_prefs_show_analytic_logs", false)) {
            analyticButton.setVisibility(View.VISIBLE);
        }

        if (getContext() != null) {
            // The ad is requested only while App.nativeAd is empty, and later views reuse the
            // cached one; the load callback stores the ad before showing it, so showNativeAd finds
            // it.
            if (App.nativeAd == null) {
                AdLoader adLoader = new AdLoader.Builder(getContext(), "YOUR_AD_UNIT_ID")
                        .forUnifiedNativeAd(unifiedNativeAd -> {
                            App.nativeAd = unifiedNativeAd;
                            showNativeAd();
                        })
                        .build();

                adLoader.loadAd(new AdRequest.Builder().build());
            } else {
                showNativeAd();
            }
        }

        return view;
    }

    private void trackFirstRunEvent() {
        // Only constructs a FirstRunEventLogger for the activity; the instance is not kept.
        new FirstRunEventLogger(getActivity());
    }

    /**
     * Reveals the ad template and binds App.nativeAd with default styling, so App.nativeAd must be
     * set before this is called.
     */
    public final void showNativeAd() {
        NativeTemplateStyle styles = new NativeTemplateStyle();
        adView.setVisibility(View.VISIBLE);
        adView.setStyles(styles);
        adView.setNativeAd(App.nativeAd);
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    /**
     * Always returns true. With a download in progress, it stops it and hands it to the activity
     * marked as canceled, to be restarted from the queue. The context must implement DownloadSelectCallback.
     */
    public final boolean onBackPressed(Context context) {
        if (currentItem == null) {
            return true;
        } else {
            // The download is cancelled by id before it is handed back, so the activity receives
            // it already stopped.
            PRDownloader.cancel(currentItem.id);
            if (context != null) {
                DownloadSelectCallback callback = (DownloadSelectCallback) context;
                currentItem.isCanceled = true;
                callback.onDownloadSelected(currentItem);
                // The changed state object is posted again so LiveData observers get notified;
                // postValue works from any thread and delivers on the main thread.
                if (App.liveStateData.getValue() != null) {
                    App.liveStateData.getValue().setCurrentDownloadObject(currentItem);
                    App.liveStateData.postValue(App.liveStateData.getValue());
                }
            }
            return true;
        }
    }

    /**
     * Called for each progress tick and does nothing before onCreateView has set progressBar. The
     * card is shown again unless setBlockHidden(true) hid it, and the empty state is hidden while
     * a download runs.
     */
    public void updateProgress(int progress, String title, boolean isNoAudio, String fileType, long fileSize, long timeRemaining, DownloadObject item) {
        if (progressBar != null) {
            if (currentBlock.getVisibility() != View.VISIBLE && !blockHidden)
                currentBlock.setVisibility(View.VISIBLE);
            emptyState.setVisibility(View.GONE);
            // The icon and the VideoThumbnailThread (given the item's URL and the same icon view)
            // start only on the first tick or when the title changes, so repeated ticks for one
            // download don't reload them.
            if (isAdded() && (!title.equals(titleText.getText().toString()) || !titleLoaded)) {
                titleLoaded = true;
                Glide.with(this)
                        .load(getFormatIcon(fileType))
                        .into(typeIcon);
                Thread thread = new VideoThumbnailThread(ProcessingFilesFragment.this, item.url, typeIcon);
                thread.start();
            }
            progressBar.setProgress(progress);
            titleText.setText(title);
            if (isNoAudio) {
                noSoundIcon.setVisibility(View.VISIBLE);
            } else {
                noSoundIcon.setVisibility(View.GONE);
            }

            formatText.setText(getFormatMime(fileType));

            // Same bytes-to-megabytes rounding as the restored size: 5600000 shows 5.6.
            sizeText.setText(String.valueOf(Math.round(fileSize / 1E06 * 10.0) / 10.0));
            if (getActivity() != null) {
                // -456804802 marks a remaining time that is not known yet
                if (timeRemaining != -456804802) {
                    // For example 45500 ms shows 45 s, and a negative value shows 0.
                    if (timeRemaining <= 60000) {
                        long seconds = timeRemaining / 1000;
                        if (seconds < 0) {
                            timeText.setText(getResources().getString(R.string.time_in_seconds, String.valueOf(0)));
                        } else {
                            timeText.setText(getResources().getString(R.string.time_in_seconds, String.valueOf(seconds)));
                        }

                    } else {
                        // Past a minute the time splits into whole minutes and leftover seconds:
                        // 125500 ms gives 2 minutes and (125500 − 120000) / 1000 = 5 seconds.
                        int minutes = (int) (timeRemaining / 60000);
                        long seconds = (timeRemaining - minutes * 60000) / 1000;
                        timeText.setText(getResources().getString(R.string.time_in_minutes, String.valueOf(minutes), String.valueOf(seconds)));
                    }
                } else {
                    timeText.setText(getResources().getString(R.string.calculate_the_time));
                }
            }
            // A 100% tick does not overwrite currentItem; with an empty queue it is cleared and
            // the empty state returns, so going back then cancels nothing.
            if (progress != 100)
                currentItem = item;
            if (progress == 100 && queueItems.size() == 0) {
                emptyState.setVisibility(View.VISIBLE);
                currentItem = null;
            }
        }
    }

    /**
     * Can run before the view exists: the adapter update is skipped while it is null, and
     * emptyState being null marks the views as not yet created.
     */
    public void setQueue(ArrayList<DownloadObject> result) {
        if (queueAdapter != null) {
            queueAdapter.items = result;
            queueAdapter.notifyDataSetChanged();
        }

        if (result.size() == 0) {
            if (emptyState != null) {
                queueRecycler.setVisibility(View.GONE);
                queueText.setVisibility(View.GONE);
            }
        } else {
            if (emptyState != null) {
                queueRecycler.setVisibility(View.VISIBLE);
                queueText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDownloadProgress(DownloadObject item, int progress) {
        if (getActivity() != null) ((DownloadProgressListener) getActivity()).onDownloadProgress(item, progress);
        analytics.trackEvent("download", "resume", "", null, "download_continue", false, null, null, null, null, null, null);
    }

    /**
     * Maps upper-case format codes to MIME strings; any other value, lower case included, returns
     * "".
     */
    public final String getFormatMime(String format) {
        String type = "";
        switch (format) {
            case "3GP":
                type = "video/3gp";
                break;
            case "MP4":
                type = "video/mp4";
                break;
            case "MP3":
                type = "audio/mpeg";
                break;
            case "WEBM":
                type = "video/webm";
                break;
            case "JPG":
                type = "document/jpg";
                break;
        }
        return type;
    }

    /**
     * Unknown codes fall back to the video icon, the same one used for MP4, 3GP and WEBM.
     */
    public final int getFormatIcon(String format) {
        int iconRes = R.drawable.ic_noun_video_folder_1;
        switch (format) {
            case "MP4":
            case "3GP":
            case "WEBM":
                iconRes = R.drawable.ic_noun_video_folder_1;
                break;
            case "MP3":
                iconRes = R.drawable.ic_noun_audio_folder_1;
                break;
            case "JPG":
                iconRes = R.drawable.ic_noun_image_folder_1;
                break;
        }
        return iconRes;
    }

    /**
     * Takes the fragment as a parameter and returns quietly when it is detached, since PopupMenu
     * needs the activity as context; item clicks go to a DownloadMenuListener bound to that
     * fragment.
     */
    public static void showMenu(ProcessingFilesFragment target, View view) {
        if (target.getActivity() == null) return;
        PopupMenu menu = new PopupMenu(target.getActivity(), view);
        menu.setOnMenuItemClickListener(new DownloadMenuListener(target));
        menu.getMenuInflater().inflate(R.menu.download_file_kebab_menu, menu.getMenu());
        menu.show();
    }

    @Override
    public void onDownloadRemoved(DownloadObject item) {
        // A null item skips analytics but is still forwarded to the activity. The temp file is left
        // alone: App.currentDownloadName names the running download, not this waiting one.
        if (item != null) {
            // mp3 items log only a cancel event; others log size in whole megabytes (integer
            // division, 25600000 gives 25) and the quality label with "p" stripped and added back,
            // so "720" and "720p" both log "720p".
            if (item.mp3) {
                analytics.trackEvent("mp3_download", "download-cancelled", "", null, null, false, null, null, null, null, null, null);
            } else {
                analytics.trackEvent(
                        "download", "remove", "", null, "download_delete",
                        false, String.valueOf(item.fileSize / 1000000L), 6, item.getQualityLabel().replace("p", "") + "p",
                        8, null, null);
            }
        }
        // Forwarded even when analytics were skipped, so the activity gets every removal.
        if (getActivity() != null) ((DownloadRemoveListener) getActivity()).onDownloadRemoved(item);
    }

    /**
     * Hiding takes effect at once; un-hiding only clears the flag, and the card comes back at the
     * next updateProgress tick.
     */
    public void setBlockHidden(boolean hidden) {
        if (hidden) {
            blockHidden = true;
            if (currentBlock != null) {
                currentBlock.setVisibility(View.GONE);
            }
        } else {
            blockHidden = false;
        }
    }

    public final void deleteTempFile() {
        // The temp file is the external storage root plus /DownloadHelper/, App.currentDownloadName and
        // ".temp". The result of delete is ignored.
        String path = Environment.getExternalStorageDirectory() + "/DownloadHelper" + "/";
        File file = new File(path + App.currentDownloadName + ".temp");
        if (file.exists()) {
            file.delete();
        }
    }
}
