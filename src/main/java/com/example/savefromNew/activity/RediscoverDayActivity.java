/*
 * Takes the photo paths from the intent, works out a thumbnail size of one column's width and
 * builds a three-column grid. The adapter gets the paths, that size, a crop-then-round
 * transformation and this activity in two roles, one of them the PhotoAdapterCallback it
 * implements.
 */
package com.example.savefromNew.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.savefrom.gp.R;

import java.util.ArrayList;

import app.ui.adapter.RediscoverPhotoAdapter;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * "Rediscover this day 1 year ago": a grid of the photos in extra "images" (file paths, from
 * NotifIntentRouter). A tap opens them in ImagesActivity at that photo (RediscoverPhotoClickListener).
 */
public class RediscoverDayActivity extends AppCompatActivity implements RediscoverPhotoAdapter.PhotoAdapterCallback {

    /**
     * Used for both the grid's span count and the thumbnail width, so the two stay in step.
     */
    private static final int COLUMNS = 3;

    public ArrayList<String> imageUris;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rediscover_day);
        setTitle(R.string.rediscover_this_day_1_year_ago);
        imageUris = getIntent().getStringArrayListExtra("images");
        if (imageUris == null) imageUris = new ArrayList<>();
        // For example, a 1080-pixel-wide screen gives 360; integer division drops any remainder,
        // so 1081 also gives 360.
        int thumbnailSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        // MultiTransformation applies CenterCrop first, so the corners are rounded on the cropped
        // image; the 0 is the margin.
        MultiTransformation<Bitmap> transformation = new MultiTransformation<>(new CenterCrop(),
                new RoundedCornersTransformation(getResources().getDimensionPixelOffset(R.dimen.gallery_corner), 0));
        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        recycler.setAdapter(new RediscoverPhotoAdapter(imageUris, thumbnailSize, this, transformation, this));
    }
}
