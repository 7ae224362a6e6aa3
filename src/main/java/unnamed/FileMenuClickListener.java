/*
 * Handles a tap on one entry of a document list item's popup menu. Share, delete or rename is
 * handed to the adapter's listener, recorded as a "file_menu" event, and followed by closing the
 * popup. The recorded category depends on the adapter's isCompact flag: "downloads" when set and
 * "documents" otherwise, so the same listener serves both lists. Delete and rename also pass the
 * holder's adapter position.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import app.analytics.AnalyticsTracker;
import app.model.DocumentModel;
import app.files.list.FileListAdapter;

public final class FileMenuClickListener implements View.OnClickListener {
    /**
     * 0 share, 1 delete, 2 rename. Other values make onClick throw a NullPointerException.
     */
    public final int action;
    public final Object holder;
    public final Object item;
    public final Object popup;

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // The listener is read from the adapter on each click and may be null. In that
                // case only the event is recorded and the popup closed.
                FileListAdapter.OnItemActionListener onItemActionListener = ((FileListAdapter.FileViewHolder) this.holder).adapter.listener;
                if (onItemActionListener != null) {
                    onItemActionListener.onItemShare(((DocumentModel) this.item).getDocument());
                }
                AnalyticsTracker requestHelper = ((FileListAdapter.FileViewHolder) this.holder).adapter.analyticsHelper;
                // isCompact is read on each click, so the category follows the adapter's current
                // mode.
                String str = ((FileListAdapter.FileViewHolder) this.holder).adapter.isCompact ? "downloads" : "documents";
                requestHelper.trackEvent("storage", "file_menu", "share", null, null, false, str, 5, ((DocumentModel) this.item).getDocument().simpleName, 7, null, null);
                ((PopupWindow) this.popup).dismiss();
                return;
            case 1:
                FileListAdapter.FileViewHolder fileViewHolder = (FileListAdapter.FileViewHolder) this.holder;
                FileListAdapter.OnItemActionListener onItemActionListener2 = fileViewHolder.adapter.listener;
                if (onItemActionListener2 != null) {
                    // The position is read when the entry is clicked, not when the menu was built,
                    // and is passed on unchanged.
                    onItemActionListener2.onItemDelete(((DocumentModel) this.item).getDocument(), fileViewHolder.getAdapterPosition());
                }
                AnalyticsTracker requestHelper2 = ((FileListAdapter.FileViewHolder) this.holder).adapter.analyticsHelper;
                String str2 = ((FileListAdapter.FileViewHolder) this.holder).adapter.isCompact ? "downloads" : "documents";
                requestHelper2.trackEvent("storage", "file_menu", "delete", null, null, false, str2, 5, ((DocumentModel) this.item).getDocument().simpleName, 7, null, null);
                ((PopupWindow) this.popup).dismiss();
                return;
            case 2:
                FileListAdapter.FileViewHolder fileViewHolder2 = (FileListAdapter.FileViewHolder) this.holder;
                FileListAdapter.OnItemActionListener onItemActionListener3 = fileViewHolder2.adapter.listener;
                if (onItemActionListener3 != null) {
                    onItemActionListener3.onItemRename(((DocumentModel) this.item).getDocument(), fileViewHolder2.getAdapterPosition());
                }
                AnalyticsTracker requestHelper3 = ((FileListAdapter.FileViewHolder) this.holder).adapter.analyticsHelper;
                String str3 = ((FileListAdapter.FileViewHolder) this.holder).adapter.isCompact ? "downloads" : "documents";
                requestHelper3.trackEvent("storage", "file_menu", "rename", null, null, false, str3, 5, ((DocumentModel) this.item).getDocument().simpleName, 7, null, null);
                ((PopupWindow) this.popup).dismiss();
                return;
            default:
                throw null;
        }
    }

    /**
     * Nothing is checked here. Wrong types surface as ClassCastException only when an entry is
     * clicked.
     */
    public FileMenuClickListener(int action, Object holder, Object item, Object popup) {
        this.action = action;
        this.holder = holder;
        this.item = item;
        this.popup = popup;
    }
}
