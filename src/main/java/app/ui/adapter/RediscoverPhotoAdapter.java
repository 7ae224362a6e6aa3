/*
 * Shows photos from a list of paths, one per row, loaded through Glide into the holder's image
 * view. The MultiTransformation held in requestOptions is applied to every image, and each tap
 * goes to RediscoverPhotoClickListener, which opens the image viewer from the callback activity.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.savefrom.gp.R;

import app.ui.holders.PhotoViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class RediscoverPhotoAdapter extends RecyclerView.Adapter {

    public ArrayList<String> paths;
    public PhotoAdapterCallback callback;
    public int thumbnailSize;
    public Context context;
    public MultiTransformation<Bitmap> requestOptions;

    public RediscoverPhotoAdapter(ArrayList<String> paths, int thumbnailSize, Context context, MultiTransformation<Bitmap> requestOptions,
                                  PhotoAdapterCallback callback) {
        this.paths = paths;
        this.thumbnailSize = thumbnailSize;
        this.context = context;
        this.requestOptions = requestOptions;
        this.callback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_rediscover_day_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
        // override(thumbnailSize, thumbnailSize) sets a square target, e.g. 200 gives 200 by 200
        // pixels, so each cell's bitmap is sized to the thumbnail rather than the full photo.
        Glide.with(context).load(paths.get(position)).apply(RequestOptions.bitmapTransform(requestOptions))
                .override(thumbnailSize, thumbnailSize).into(viewHolder.photoView);
        viewHolder.photoView.setOnClickListener(new RediscoverPhotoClickListener(this, position));
    }

    /**
     * Declares no methods; RediscoverPhotoClickListener requires the object to be a
     * RediscoverDayActivity.
     */
    public interface PhotoAdapterCallback {}
}
