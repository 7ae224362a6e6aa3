/*
 * Forwards a tapped history row to the adapter's listener, skipping it when no listener is set or
 * the entry's url is an empty string.
 */
package app.ui.adapter;

import android.view.View;

public class HistoryItemClickListener implements View.OnClickListener {

    public final HistoryAdapter adapter;
    public final int position;

    public HistoryItemClickListener(HistoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (adapter.listener != null && !adapter.items.get(position).url.equals(""))
            adapter.listener.onItemSelected(adapter.items.get(position));
    }
}
