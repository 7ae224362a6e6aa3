/*
 * Lists logged GaEvent records in a RecyclerView, filling time, category, action and label for
 * each row plus up to three optional custom-dimension slots. Each slot is a title view and a value
 * view that are shown together or hidden together.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.savefrom.gp.R;

import app.model.GaEvent;
import app.ui.holders.GaEventViewHolder;

import java.util.ArrayList;

public class AnalyticLogGoogleAdapter extends RecyclerView.Adapter {

    public ArrayList<GaEvent> items;

    public AnalyticLogGoogleAdapter(ArrayList<GaEvent> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_analytic_log_google_analytics, parent, false);
        return new GaEventViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds GaEventViewHolder instances.
        GaEventViewHolder viewHolder = (GaEventViewHolder) holder;

        viewHolder.timeView.setText(items.get(position).time);
        viewHolder.categoryView.setText(items.get(position).category);
        viewHolder.actionView.setText(items.get(position).action);
        viewHolder.labelView.setText(items.get(position).label);

        // All three slots are hidden first because a recycled holder may still show dimensions
        // from the event it displayed before; only the non-null fields below make their slot
        // visible again.
        viewHolder.cd1View.setVisibility(View.GONE);
        viewHolder.titleCd1View.setVisibility(View.GONE);
        viewHolder.cd2View.setVisibility(View.GONE);
        viewHolder.titleCd2View.setVisibility(View.GONE);
        viewHolder.cd3View.setVisibility(View.GONE);
        viewHolder.titleCd3View.setVisibility(View.GONE);

        // Fields map one slot down: customDimen2 fills the first slot, customDimen3 the second and
        // customDimen4 the third. A null field leaves its slot hidden, while an empty string still
        // shows it.
        if (items.get(position).customDimen2 != null) {
            viewHolder.cd1View.setText(items.get(position).customDimen2);
            viewHolder.cd1View.setVisibility(View.VISIBLE);
            viewHolder.titleCd1View.setVisibility(View.VISIBLE);
        }

        if (items.get(position).customDimen3 != null) {
            viewHolder.cd2View.setText(items.get(position).customDimen3);
            viewHolder.cd2View.setVisibility(View.VISIBLE);
            viewHolder.titleCd2View.setVisibility(View.VISIBLE);
        }

        if (items.get(position).customDimen4 != null) {
            viewHolder.cd3View.setText(items.get(position).customDimen4);
            viewHolder.cd3View.setVisibility(View.VISIBLE);
            viewHolder.titleCd3View.setVisibility(View.VISIBLE);
        }
    }
}
