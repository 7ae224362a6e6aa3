/*
 * Confirmation dialog for a saved file: it previews the file according to shareType, opens it in a
 * matching viewer when the preview is tapped, and sends it through the system chooser on Share.
 * Values must come in through create, which sets the fields and copies them into the arguments,
 * and onCreateView restores them when the instance was recreated empty. shareType picks both the
 * layout and the open action: 1 and 3 show a bitmap of the file, 2 and 4 an icon with extra info,
 * and a tap opens the video player or an external audio app (1, 2), the images screen (3) or the
 * PDF viewer (4). Files opened externally or shared go out as content URIs from the app's
 * FileProvider with a read grant.
 */
package app.browser;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.savefromNew.App;
import com.example.savefromNew.activity.ImagesActivity;
import com.example.savefromNew.activity.PdfViewerActivity;
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity;
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver;
import com.example.savefromNew.room.AppDatabase;
import com.savefrom.gp.R;

import d.a.a.dao.FileRecordDaoImpl;
import app.model.AppInfo;
import app.model.FileRecord;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class ShareConfirmationDialog extends DialogFragment implements View.OnClickListener {
    public AppInfo item;
    /**
     * 1 and 3 use the video/image layout and a bitmap preview; 2 adds a duration, 4 a size; any
     * other value inflates the other layout and fills no preview.
     */
    public int shareType;
    public ConstraintLayout previewLayout;
    public ImageView previewImage;
    public TextView infoText;
    public TextView nameText;
    public TextView cancelText;
    public TextView shareText;
    /**
     * Either the context passed to create or, after recreation, the host activity.
     */
    public Context context;
    public File file;
    public String senderTab;
    /**
     * Tab value mapped from senderTab in onClick and passed to the video and image viewers; it
     * keeps its earlier value for an unmapped tab.
     */
    public String senderTabValue;

    /**
     * The fields read in onCreateView and onClick are set here, so the dialog must be built
     * through this method. They are kept in the arguments too, so a dialog the system recreates
     * (after rotation or a process restore) gets them back in onCreateView.
     */
    public static ShareConfirmationDialog create(int shareType, Context context, File file, AppInfo item, String senderTab) {
        ShareConfirmationDialog shareConfirmationDialog = new ShareConfirmationDialog();
        shareConfirmationDialog.shareType = shareType;
        shareConfirmationDialog.context = context;
        shareConfirmationDialog.file = file;
        shareConfirmationDialog.item = item;
        shareConfirmationDialog.senderTab = senderTab;
        Bundle args = new Bundle();
        args.putInt("share_type", shareType);
        args.putString("file_path", file.getPath());
        args.putParcelable("item", item);
        args.putString("sender_tab", senderTab);
        shareConfirmationDialog.setArguments(args);
        return shareConfirmationDialog;
    }

    public ShareConfirmationDialog() {
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // A null file means the instance was recreated by the system rather than built by create,
        // so the fields come back from the arguments.
        if (this.file == null && getArguments() != null) {
            shareType = getArguments().getInt("share_type");
            context = getActivity();
            file = new File(getArguments().getString("file_path"));
            item = getArguments().getParcelable("item");
            senderTab = getArguments().getString("sender_tab");
        }
        // Only the other layout has the info text, so infoText stays null for types 1 and 3 and is
        // used only by 2 and 4.
        if (shareType == 1 || shareType == 3) {
            view = inflater.inflate(R.layout.fragment_dialog_sharing_confirmation_video_image, null);
        } else {
            view = inflater.inflate(R.layout.fragment_dialog_sharing_confirmation_other, null);
            infoText = view.findViewById(R.id.text_view_info);
        }
        previewImage = view.findViewById(R.id.image_view_preview);
        previewLayout = view.findViewById(R.id.constraint_layout_preview);
        nameText = view.findViewById(R.id.text_view_name);
        cancelText = view.findViewById(R.id.text_view_cancel);
        shareText = view.findViewById(R.id.text_view_share);
        previewLayout.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        shareText.setOnClickListener(this);

        File file = this.file;

        // Both transforms crop to the view first; the first rounds only the top corners, for the
        // file preview, and the second rounds all corners, for the icon previews.
        MultiTransformation<Bitmap> transformation = new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(context.getResources().getDimensionPixelOffset(R.dimen.shared_confirmation_corner), 0, RoundedCornersTransformation.CornerType.TOP));
        MultiTransformation<Bitmap> transformation2 = new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(context.getResources().getDimensionPixelOffset(R.dimen.shared_confirmation_corner), 0));
        switch (shareType) {
            case 1:
            case 3:
                Glide.with(context)
                        .asBitmap()
                        .load(file)
                        .apply(new RequestOptions().transform(transformation))
                        .into(previewImage);
                nameText.setText(this.file.getName());
                break;
            case 2: // audio
                Glide.with(context).load(context.getResources().getDrawable(R.drawable.ic_audio))
                        .apply(new RequestOptions().transform(transformation2)).into(previewImage);
                nameText.setText(this.file.getName());
                // item.lastModified is read as milliseconds and shown as m:ss: 185000 ms gives 3
                // minutes and 185 − 180 = 5 seconds, shown as "3:05".
                long durationMs = item.lastModified;
                infoText.setText(String.format("%d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(durationMs),
                        TimeUnit.MILLISECONDS.toSeconds(durationMs) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMs))));
                break;
            case 4: //PDF
                Glide.with(context).load(context.getResources().getDrawable(R.drawable.ic_pdf))
                        .apply(new RequestOptions().transform(transformation2)).into(previewImage);
                nameText.setText(this.file.getName());
                // Whole MiB, truncated: 3500000 bytes shows 3 MB, and anything under 1048576 bytes
                // shows "<1 MB".
                int megabytes = (int) (file.length() / (1024 * 1024));
                if (megabytes == 0) {
                    infoText.setText("<1 MB");
                } else {
                    infoText.setText(megabytes + " MB");
                }
                break;

        }
        return view;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // A tap on the preview opens the file, Cancel dismisses, and Share sends the file and then
        // dismisses.
        switch (view.getId()) {
            case R.id.constraint_layout_preview:
                ArrayList<AppInfo> list = new ArrayList<>();
                list.add(item);
                // Maps tab ids to the values the viewers receive; any other tab leaves
                // senderTabValue as it was.
                switch (this.senderTab) {
                    case "tab_files":
                        senderTabValue = "all_files";
                        break;
                    case "tab_video":
                        senderTabValue = "videos";
                        break;
                    case "tab_images":
                        senderTabValue = "images";
                        break;
                    case "tab_audio":
                        senderTabValue = "audios";
                        break;
                    case "tab_doc":
                        senderTabValue = "documents";
                        break;
                    case "tab_downloads":
                        senderTabValue = "downloads";
                        break;
                    case "tab_search":
                        senderTabValue = "search";
                        break;
                }
                switch (shareType) {
                    case 1:
                    case 2:
                        final String tempPath = "" + Environment.getExternalStorageDirectory();

                        boolean isMedia;
                        // simpleName is matched as a bare extension: the listed formats go to an
                        // external app, and every other value opens in the built-in player.
                        String simpleName = list.get(0).simpleName;

                        // These audio formats are opened in an external app instead of the built-in player
                        switch (simpleName) {
                            case "mid":
                            case "ape":
                            case "flac":
                            case "wv":
                            case "tta":
                            case "tak":
                            case "midi":
                                isMedia = false;
                                break;
                            default:
                                isMedia = true;
                                break;
                        }

                        if (isMedia) {
                            // A one-item playlist at position 0; App.isPlaylistLoaded is cleared
                            // before launch.
                            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                            intent.putExtra("calling_tab_index", 6);
                            intent.putParcelableArrayListExtra("files", list);
                            intent.putExtra("videoPosition", 0);
                            intent.putExtra("senderTab", senderTabValue);

                            App.isPlaylistLoaded = false;
                            startActivity(intent);
                            if (getActivity() != null) {
                                getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_to_top);
                            }
                        } else {
                            AppInfo info = list.get(0);
                            if (getActivity() != null) {
                                // versionName is used as the file path here.
                                File audioFile = new File(info.versionName);
                                Intent intent = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(getActivity(), "com.savefrom.gp.provider", audioFile));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // setDataAndType sets both parts in one call, since setting the
                                // type alone would clear the data; the read grant lets the
                                // receiving app open the content URI.
                                intent.setDataAndType(FileProvider.getUriForFile(getActivity(),
                                        "com.savefrom.gp.provider", audioFile), "audio/*");

                                Context context = getActivity();
                                // Cancel pending notification for this file
                                AppDatabase database = App.instance.database;
                                String name = audioFile.getName();
                                FileRecordDaoImpl dao = (FileRecordDaoImpl) database.fileLocalNotificationDao();
                                FileRecord fileRecord = dao.findByFileName(name);
                                if (fileRecord != null) {
                                    // The record's height serves as the request code;
                                    // AlarmManager.cancel only finds the alarm when the
                                    // PendingIntent matches the scheduled one in request code and
                                    // intent target.
                                    int notificationCode = fileRecord.height;
                                    new HashMap<>();

                                    Intent scheduleNotificationIntent = new Intent(context, LocalNotificationBroadcastReceiver.class);
                                    PendingIntent pendingIntentNotification = PendingIntent.getBroadcast(context, notificationCode, scheduleNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                    alarmManager.cancel(pendingIntentNotification);

                                    // Remove file download record from db as done
                                    dao.delete(fileRecord);
                                }
                                startActivity(intent);
                            }
                        }
                        break;
                    case 3:
                        // The path becomes a one-element array, and each entry is turned into a
                        // content URI string before launch.
                        String photoPath = file.getPath();
                        ArrayList<String> listUris = new ArrayList<>();
                        listUris.add(photoPath);
                        String[] array = listUris.toArray(new String[0]);

                        Intent intent = new Intent(context, ImagesActivity.class);
                        intent.putExtra("calling_tab_index", 6);
                        for (int i = 0; i < array.length; i++) {
                            array[i] = FileProvider.getUriForFile(context, "com.savefrom.gp.provider", new File(array[i])).toString();
                        }
                        intent.putExtra("list_uris", array);
                        intent.putExtra("position", 0);
                        intent.putExtra("senderTab", this.senderTabValue);
                        context.startActivity(intent);
                        break;
                    case 4: // PDF viewer
                        // The PDF viewer takes the plain path and name rather than a URI.
                        startActivity(new Intent(getActivity(), PdfViewerActivity.class)
                                        .putExtra("fileKey", file.getPath())
                                        .putExtra("fileName", file.getName())
                                        .putExtra("senderTab", senderTab)
                        );
                        break;
                }
                break;
            case R.id.text_view_cancel:
                dismiss();
                break;
            case R.id.text_view_share:
                // The same content URI is the intent data, the stream and the subject extra, and
                // the read grant lets the chosen app open it.
                Intent intent = new Intent(Intent.ACTION_SEND, FileProvider.getUriForFile(
                        context, "com.savefrom.gp.provider", file));
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                        "com.savefrom.gp.provider", file));
                intent.putExtra(Intent.EXTRA_SUBJECT, FileProvider.getUriForFile(context,
                        "com.savefrom.gp.provider", file));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                final String tempPath = "" + Environment.getExternalStorageDirectory();

                String mime = null;
                // The MIME type comes from the extension: "clip.MP4" gives "MP4", lower-cased to
                // "mp4", which maps to "video/mp4"; an unknown extension leaves the type null.
                Uri myUri = Uri.fromFile(file);
                if (myUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                    ContentResolver cR = context.getContentResolver();
                    mime = cR.getType(myUri);
                } else {
                    String fileExtension = MimeTypeMap.getFileExtensionFromUrl(myUri.toString());
                    mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
                }
                intent.setType(mime);

                context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share)));
                // The dialog is dismissed only after the chooser has been started.
                dismiss();
                break;
        }
    }
}
