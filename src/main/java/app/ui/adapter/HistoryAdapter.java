/*
 * Shows browser history entries, one BrowserHistory per row with its name and url, and reports
 * taps through HistoryListener. The constructor keeps the caller's list itself; each bind attaches
 * a fresh HistoryItemClickListener carrying the row position, and that listener calls
 * onItemSelected.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.savefrom.gp.R;

import app.model.BrowserHistory;
import app.ui.holders.HistoryViewHolder;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter {

    public ArrayList<BrowserHistory> items;
    public HistoryListener listener;

    public HistoryAdapter(ArrayList<BrowserHistory> items, HistoryListener historyListener) {
        this.items = items;
        this.listener = historyListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_history, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HistoryViewHolder viewHolder = (HistoryViewHolder) holder;

        viewHolder.nameView.setText(items.get(position).name);
        viewHolder.urlView.setText(items.get(position).url);

        viewHolder.historyLayout.setOnClickListener(new HistoryItemClickListener(this, position));
    }

    /**
     * Receives the tapped entry; when the adapter's listener is null, taps do nothing.
     */
    public interface HistoryListener {
        void onItemSelected(BrowserHistory item);
    }
}
