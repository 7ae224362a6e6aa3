/*
 * Opens ImagesActivity for a tapped photo. The list it sends comes from the activity's imageUris
 * rather than the adapter's paths, along with the tapped position and a calling tab index of 0.
 */
package app.ui.adapter;

import android.content.Intent;
import android.view.View;

import com.example.savefromNew.activity.ImagesActivity;
import com.example.savefromNew.activity.RediscoverDayActivity;

public class RediscoverPhotoClickListener implements View.OnClickListener {
    public final RediscoverPhotoAdapter adapter;
    public final int position;

    public RediscoverPhotoClickListener(RediscoverPhotoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The cast throws ClassCastException unless the adapter's callback is a
        // RediscoverDayActivity.
        RediscoverDayActivity activity = (RediscoverDayActivity) adapter.callback;
        String[] uris = activity.imageUris.toArray(new String[0]);
        Intent intent = new Intent(activity, ImagesActivity.class);
        intent.putExtra("calling_tab_index", 0);
        intent.putExtra("list_uris", uris);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }
}
