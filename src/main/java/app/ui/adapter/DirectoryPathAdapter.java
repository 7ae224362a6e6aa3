/*
 * Shows the current directory as a horizontal breadcrumb: each NamePair becomes a row showing its
 * first string, with an arrow row between neighbours. Tapping an element row hands its NamePair to
 * openPathElement on the listener.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.savefrom.gp.R;

import app.browser.FileManagerFragment;
import app.model.NamePair;
import app.ui.holders.PathViewHolder;

import java.util.ArrayList;

public class DirectoryPathAdapter extends RecyclerView.Adapter {

    public ArrayList<NamePair> items;
    public DirectoryPathListener listener;

    public DirectoryPathAdapter(ArrayList<NamePair> items, DirectoryPathListener directoryPathListener) {
        this.items = items;
        listener = directoryPathListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_directory_path_element, parent, false);
        return new PathViewHolder(view);
    }

    // Path elements sit at even positions, arrow separators at odd ones
    @Override
    public int getItemCount() {
        if (items.size() == 1) {
            return 1;
        }
        // Example: three elements give 5 rows, with elements at 0, 2 and 4 and arrows at 1 and 3;
        // a single element gives one row and no arrow.
        return 2*items.size() - 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PathViewHolder viewHolder = (PathViewHolder) holder;

        // Arrow rows show only the drawable and a space; position / 2 maps an even row back to its
        // element, e.g. row 4 to item 2.
        if (position % 2 != 0) {
            viewHolder.pathView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_right, 0, 0, 0);
            viewHolder.pathView.setText(" ");
        } else if (position == 0) {
            setPathText(viewHolder.pathView, items.get(position).first);
        } else {
            setPathText(viewHolder.pathView, items.get(position / 2).first);
        }

        // Taps on odd rows are ignored. The cast throws ClassCastException unless the listener
        // given to the constructor is a FileManagerFragment.
        viewHolder.pathView.setOnClickListener(view -> {
            if (position % 2 != 0) {
                return;
            } else if (position == 0) {
                ((FileManagerFragment) listener).openPathElement(items.get(position));
            } else {
                ((FileManagerFragment) listener).openPathElement(items.get(position / 2));
            }
        });
    }

    public final void setPathText(TextView pathView, String name) {
        // The left drawable is cleared because a holder recycled from an arrow row would otherwise
        // keep the arrow beside the name.
        pathView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        pathView.setText(name + " ");
    }

    public interface DirectoryPathListener {

    }
}
