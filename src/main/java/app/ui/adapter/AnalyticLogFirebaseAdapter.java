/*
 * Shows logged analytics events in a RecyclerView, one FirebaseEvent per row, filling the time,
 * category, parameter and value views of the recycler_item_analytic_log_firebase layout. The
 * constructor keeps the caller's list itself rather than a copy, so rows follow whatever the
 * caller later puts in it once the adapter is notified.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.savefrom.gp.R;

import app.model.FirebaseEvent;
import app.ui.holders.FirebaseEventViewHolder;

import java.util.ArrayList;

public class AnalyticLogFirebaseAdapter extends RecyclerView.Adapter {

    public ArrayList<FirebaseEvent> items;

    public AnalyticLogFirebaseAdapter(ArrayList<FirebaseEvent> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_analytic_log_firebase, parent, false);
        return new FirebaseEventViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds FirebaseEventViewHolder
        // instances.
        FirebaseEventViewHolder viewHolder = (FirebaseEventViewHolder) holder;

        viewHolder.timeView.setText(items.get(position).time);
        viewHolder.categoryView.setText(items.get(position).category);
        viewHolder.parameterView.setText(items.get(position).parameter);
        viewHolder.valueView.setText(items.get(position).value);
    }
}
