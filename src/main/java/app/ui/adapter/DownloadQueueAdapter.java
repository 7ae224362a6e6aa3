/*
 * Lists queued downloads; each row shows a title, a type icon, a MIME-style format string, a
 * status and a no-sound marker. A row's canceled flag decides which popup its menu button and long
 * press open, and each popup's handler sends the chosen action to the remove or progress listener
 * given to the constructor. The fragment supplies the context for Glide, resources and popups.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.savefrom.gp.R;

import d.a.a.callbacks.DownloadProgressListener;
import d.a.a.callbacks.DownloadRemoveListener;
import app.model.DownloadObject;
import app.ui.holders.DownloadItemViewHolder;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class DownloadQueueAdapter extends RecyclerView.Adapter{

    public Fragment fragment;
    public DownloadRemoveListener deleteController;
    public DownloadProgressListener fileActionHandler;
    public ArrayList<DownloadObject> items;

    public DownloadQueueAdapter(ArrayList<DownloadObject> items, Fragment fragment, DownloadRemoveListener deleteController,
                                DownloadProgressListener fileActionHandler) {
        this.items = items;
        this.fragment = fragment;
        this.deleteController = deleteController;
        this.fileActionHandler = fileActionHandler;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_download_queue, parent, false);
        return new DownloadItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DownloadItemViewHolder viewHolder = (DownloadItemViewHolder)  holder;

        // A null entry leaves the row's views as they were and attaches no listeners.
        if (items.get(position) == null) return;

        viewHolder.titleView.setText(items.get(position).title);

        // Load icons
        Glide.with(fragment)
                .load(getRightIconId(items.get(position).name))
                .into(viewHolder.typeIconView);

        // A new background thread per bind reads a frame from the media at url and loads it into
        // the same icon view on the UI thread, replacing the placeholder icon when it succeeds.
        new FrameThumbnailLoader(this, items.get(position).url, viewHolder.typeIconView).start();

        // Set type
        viewHolder.formatView.setText(getType(items.get(position).name));

        // Set status view
        if (items.get(position).isCanceled) {
            viewHolder.statusView.setText(fragment.getResources().getString(R.string.canceled));
            viewHolder.statusView.setTextColor(fragment.getResources().getColor(R.color.download_queue_status_canceled));
            // Listeners are created on every bind with the current position, so the position they
            // carry is fixed until the row is bound again.
            viewHolder.menuView.setOnClickListener(new CanceledItemClickListener(this, position));
            viewHolder.itemClickArea.setOnLongClickListener(new CanceledItemLongClickListener(this, position));
        } else {
            viewHolder.statusView.setText(fragment.getResources().getString(R.string.waiting_in_queue));
            viewHolder.statusView.setTextColor(fragment.getResources().getColor(R.color.download_queue_status_waiting));
            viewHolder.menuView.setOnClickListener(new WaitingItemClickListener(this, position));
            viewHolder.itemClickArea.setOnLongClickListener(new WaitingItemLongClickListener(this, position));
        }

        // Visibility is set in both branches so a recycled holder never keeps the marker from an
        // earlier item.
        if (items.get(position).noAudio) {
            viewHolder.noSoundView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.noSoundView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the fragment has no context, as when it is detached; otherwise it opens a
     * popup on the tapped view and routes choices to CanceledMenuItemClickListener with the same
     * position.
     */
    public static void showCanceledMenu(DownloadQueueAdapter adapter, View view, int position) {
        if (adapter.fragment.getContext() == null) return;

        PopupMenu popup = new PopupMenu(adapter.fragment.getContext(), view);
        popup.setOnMenuItemClickListener(new CanceledMenuItemClickListener(adapter, position));
        popup.getMenuInflater().inflate(R.menu.canceled_file_kebab_menu, popup.getMenu());
        popup.show();
    }

    /**
     * Works like showCanceledMenu but inflates the waiting-in-queue menu and routes choices to
     * WaitingMenuItemClickListener.
     */
    public static void showWaitingMenu(DownloadQueueAdapter adapter, View view, int position) {
        if (adapter.fragment.getContext() == null) return;

        PopupMenu popup = new PopupMenu(adapter.fragment.getContext(), view);
        popup.setOnMenuItemClickListener(new WaitingMenuItemClickListener(adapter, position));
        popup.getMenuInflater().inflate(R.menu.waiting_in_queue_file_kebab_menu, popup.getMenu());
        popup.show();
    }

    /**
     * Picks the placeholder icon from the item name: JPG gets the image icon, MP3 the audio icon,
     * and MP4, WEBM, 3GP or any other value the video icon. Matching is exact and case-sensitive,
     * so "mp4" falls to the default.
     */
    private int getRightIconId(String fileType) {
        switch (fileType) {
            case "MP4":
                return R.drawable.ic_noun_video_folder_1;
            case "WEBM":
                return R.drawable.ic_noun_video_folder_1;
            case "JPG":
                return R.drawable.ic_noun_image_folder_1;
            case "3GP":
                return R.drawable.ic_noun_video_folder_1;
            case "MP3":
                return R.drawable.ic_noun_audio_folder_1;
            default:
                return R.drawable.ic_noun_video_folder_1;
        }
    }

    /**
     * Turns the same code into the format text shown in the row, e.g. "WEBM" becomes "video/webm";
     * unrecognised codes give an empty string, leaving the format label blank.
     */
    private String getType(String fileType) {
        switch (fileType) {
            case "MP4":
                return "video/mp4";
            case "WEBM":
                return "video/webm";
            case "3GP":
                return "video/3gp";
            case "MP3":
                return "audio/mpeg";
            case "JPG":
                return "document/jpg";
            default:
                return "";
        }
    }
}
