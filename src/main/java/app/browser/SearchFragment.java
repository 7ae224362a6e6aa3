/*
 * Searches files of one media type by name and lets the user open a match or return its path.
 * onCreate reads the type from the arguments. onCreateView wires the views, builds the adapter
 * over foundFiles and subscribes to text changes. Each settled query runs SearchFilesWorker off
 * the main thread, then clearResults or showResults on it. openFile starts the in-app video player
 * or an outside audio viewer, first removing any scheduled local notification stored for the file.
 */
package app.browser;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.savefromNew.App;
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity;
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver;
import com.example.savefromNew.room.AppDatabase;
import com.example.savefromNew.service.SearchFilesWorker;
import com.savefrom.gp.R;

import d.a.a.callbacks.StringPairCallback;
import d.a.a.dao.FileRecordDaoImpl;
import app.model.AppInfo;
import app.model.FileRecord;
import app.model.MediaType;
import app.ui.adapter.SearchResultsAdapter;
import builders.StringBuildersKt;
import helpers.KeyboardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.widget.RxTextView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class SearchFragment extends Fragment implements View.OnClickListener, SearchResultsAdapter.FileActionListener, SearchResultsAdapter.MediaPlaybackListener {
    public EditText searchEdit;
    public RecyclerView recyclerView;
    public FrameLayout loadingView;
    public SearchResultsAdapter adapter;
    public ImageView backButton, clearButton;
    /**
     * The adapter is built over this list, but each search assigns a new list here; showResults
     * must pass it to adapter.items for the screen to change.
     */
    public ArrayList<AppInfo> foundFiles = new ArrayList<>();
    /**
     * Set only when arguments exist; the search subscription calls fileType.name(), so the
     * fragment needs the "file_name" argument before any text is typed.
     */
    public MediaType fileType;
    /**
     * Receiver of returnSelectedPath; while it is null that method does nothing, not even leave
     * the screen.
     */
    public StringPairCallback storage;

    public CompositeDisposable disposables = new CompositeDisposable();

    public void updateAdapter(String renameTo, AppInfo file, int position, List filesToScan) {
        this.adapter.renameFile(renameTo, file, position);
        this.adapter.scanFiles(filesToScan);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        searchEdit = view.findViewById(R.id.edit_text_search);
        backButton = view.findViewById(R.id.image_view_search_back);
        backButton.setOnClickListener(this);
        clearButton = view.findViewById(R.id.image_view_search_clear);
        loadingView = view.findViewById(R.id.loading);
        clearButton.setOnClickListener(this);

        // An empty click listener makes the container clickable, so taps on blank space are taken
        // here instead of reaching views behind the fragment.
        view.findViewById(R.id.container).setOnClickListener(v -> {
        });

        if (searchEdit == null) {
            throw new NullPointerException("view == null");
        }
        // Every text change shows the spinner at once. clearResults or showResults hides it once
        // the query is handled. The text watcher and the spinner belong to the main thread, so the
        // subscription is made there; the search itself runs after the debounce, off that thread.
        disposables.add(
                RxTextView.textChanges(searchEdit)
                        .doOnNext(s -> loadingView.setVisibility(View.VISIBLE))
                        .debounce(1000L, TimeUnit.MILLISECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(s -> {
                            // Example: "a" clears the list, "ab" runs a search, and an empty field
                            // (length 0) also reaches the search branch with an empty query.
                            if (s.length() == 1) {
                                if (getActivity() != null)
                                    getActivity().runOnUiThread(() -> clearResults());
                            } else {
                                // foundFiles is set here, before switching threads, because
                                // showResults reads the field rather than taking the list as an
                                // argument.
                                foundFiles = SearchFilesWorker.searchFiles(fileType.name(), s.toString());
                                if (getActivity() != null)
                                    getActivity().runOnUiThread(() -> showResults(searchEdit));
                            }
                        }));

        // The search key only hides the keyboard, since the text watcher already runs the query;
        // returning true consumes the action.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (getActivity() != null) {
                    KeyboardUtils.hideKeyboard(getActivity());
                }
                return true;
            }
            return false;
        });

        recyclerView = view.findViewById(R.id.recycler_view_found_files);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SearchResultsAdapter(foundFiles, getActivity(), SearchFragment.this, getFragmentManager(), this);
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Swaps in a fresh empty list for the adapter and hides the spinner; foundFiles and the list's
     * visibility are left as they were.
     */
    public void clearResults() {
        loadingView.setVisibility(View.GONE);
        adapter.items = new ArrayList<>();
        adapter.notifyDataSetChanged();
    }

    /**
     * A null result keeps the previous rows. The list is made visible only for queries longer than
     * one character and is never hidden here; the spinner hides in every case.
     */
    public void showResults(EditText searchEdit) {
        if (foundFiles != null) {
            adapter.items= foundFiles;
            adapter.notifyDataSetChanged();
        }
        if (!searchEdit.getText().toString().equals("")&&searchEdit.getText().toString().length()>1)
            recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Example: with external storage at /storage/emulated/0/, the path
     * /storage/emulated/0/Download/a.mp4 becomes Download/a.mp4, and a path no longer than that
     * prefix yields an empty string. The prefix is removed by length, not by matching. After the
     * callback, onBackPressed leaves the screen.
     */
    public void returnSelectedPath(String path, String fileName) {
        if (storage != null && getActivity() != null) {
            String externalStoragePath = Environment.getExternalStorageDirectory() + "/";
            String pathToFile = (path.length() > externalStoragePath.length()) ?
                    path.substring(externalStoragePath.length()) : "";
            storage.onPairResult(pathToFile, fileName);
            getActivity().onBackPressed();
        }
    }

    /**
     * The file's simpleName picks the branch: the seven listed audio extensions go to an outside
     * viewer, and any other value opens VideoPlayerActivity with the whole list and the position.
     */
    public void openFile(List<AppInfo> fileList, int position) {
        String externalStoragePath = StringBuildersKt.builderOf("")
                .append(Environment.getExternalStorageDirectory())
                .toString();
        boolean isVideo;
        if (fileList.get(position).simpleName.equals("flac") ||
                fileList.get(position).simpleName.equals("ape") ||
                fileList.get(position).simpleName.equals("wv") ||
                fileList.get(position).simpleName.equals("mid") ||
                fileList.get(position).simpleName.equals("tta") ||
                fileList.get(position).simpleName.equals("tak") ||
                fileList.get(position).simpleName.equals("midi")) {
            isVideo = false;
        } else {
            isVideo = true;
        }
        if (isVideo) {
            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            // The cast needs fileList to be an ArrayList of Parcelable items, or it throws
            // ClassCastException.
            intent.putParcelableArrayListExtra("files", (ArrayList<? extends Parcelable>) fileList);
            intent.putExtra("videoPosition", position);
            intent.putExtra("senderTab", "search");
            Context context = getActivity();
            AppDatabase database = App.instance.database;
            String packageName = fileList.get(position).packageName;
            FileRecordDaoImpl dao = (FileRecordDaoImpl) database.fileLocalNotificationDao();
            // This branch looks the record up by packageName, while the audio branch uses the
            // file's name.
            FileRecord record = dao.findByFileName(packageName);
            if (record != null) {
                // The record's height is the request code. cancel matches a PendingIntent by that
                // code plus an equal intent to the same receiver, so only the alarm made with both
                // is cancelled.
                int requestCode = record.height;
                new HashMap<>();
                // Cancel the scheduled local notification for this file
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                        .cancel(PendingIntent.getBroadcast(context, requestCode,
                                new Intent(context, LocalNotificationBroadcastReceiver.class),
                                PendingIntent.FLAG_UPDATE_CURRENT));
                dao.delete(record);
            }
            App.isPlaylistLoaded = false;
            startActivity(intent);
            if (getActivity() != null)
                getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_to_top);
        } else {
            AppInfo app = fileList.get(position);
            if (getActivity() != null) {
                // versionName carries the file's full path here; getUriForFile throws
                // IllegalArgumentException if that path lies outside the provider's configured
                // roots.
                File file = new File(app.versionName);
                Intent myIntent = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(getActivity(), "com.savefrom.gp.provider", file));
                // The read grant lets the receiving app open the content URI; setDataAndType below
                // sets the same URI again together with the audio MIME type.
                myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String mimetype = "audio/*";
                myIntent.setDataAndType(FileProvider.getUriForFile(getActivity(), "com.savefrom.gp.provider", file), mimetype);
                Context context = getActivity();
                AppDatabase database = App.instance.database;
                String name = file.getName();
                FileRecordDaoImpl dao = (FileRecordDaoImpl) database.fileLocalNotificationDao();
                FileRecord record = dao.findByFileName(name);
                if (record != null) {
                    int requestCode = record.height;
                    new HashMap<>();
                    // Cancel the scheduled local notification for this file
                    ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                            .cancel(PendingIntent.getBroadcast(context, requestCode,
                                    new Intent(context, LocalNotificationBroadcastReceiver.class),
                                    PendingIntent.FLAG_UPDATE_CURRENT));
                    dao.delete(record);
                }
                startActivity(myIntent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clearing the text is itself a text change: the spinner shows and, after the debounce,
        // the empty query goes to the search branch.
        switch (v.getId()) {
            case R.id.image_view_search_clear:
                searchEdit.setText("");
                break;
            case R.id.image_view_search_back:
                if (getActivity() != null) {
                    Activity activity = getActivity();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    View view = activity.getCurrentFocus();
                    if (view == null) view = new View(activity);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // valueOf needs the exact name of a MediaType constant; an unknown string throws
            // IllegalArgumentException and a missing value throws NullPointerException.
            fileType = MediaType.valueOf(getArguments().getString("file_name"));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The text-change subscription belongs to this view; the next onCreateView adds a new one.
        disposables.clear();
    }
}
