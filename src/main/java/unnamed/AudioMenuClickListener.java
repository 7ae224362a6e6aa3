/*
 * Handles a tap on one entry of an audio item's popup menu. The action code picks share, delete or
 * rename for the item's first file, and that choice is passed to the adapter's item listener. The
 * tap is then recorded as a "file_menu" event and the popup is closed. The holder, item and popup
 * are kept as Object and cast on each click, so their real types are checked only when an entry is
 * pressed.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import app.analytics.AnalyticsTracker;
import app.model.GalleryItem;
import app.gallery.audio.GalleryAdapter2;

public final class AudioMenuClickListener implements View.OnClickListener {
    /**
     * Menu entry code: 0 share, 1 delete, 2 rename. Any other value makes onClick throw a
     * NullPointerException.
     */
    public final int action;
    public final Object holder;
    public final Object item;
    public final Object popup;

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // The listener is read from the adapter at click time, so a listener set or
                // cleared after the menu was built is the one used.
                GalleryAdapter2.ItemActionListener itemActionListener
                        = ((GalleryAdapter2.AudioHolder) this.holder).getAdapter().getItemListener();
                if (itemActionListener != null) {
                    itemActionListener.onShare(((GalleryItem) this.item).getFirst(), false);
                }

                ((GalleryAdapter2.AudioHolder) this.holder).getAdapter().getAnalyticsHelper().trackEvent("storage",
                        "file_menu",
                        "share", null, null, false, "audios", 5, ((GalleryItem) this.item).getFirst().simpleName,
                        7, null, null);
                ((PopupWindow) this.popup).dismiss();
                return;

            case 1:
                GalleryAdapter2.ItemActionListener itemActionListener2 =
                        ((GalleryAdapter2.AudioHolder) this.holder).getAdapter().getItemListener();
                if (itemActionListener2 != null) {
                    itemActionListener2.onDelete(((GalleryItem) this.item).getFirst());
                }

                ((GalleryAdapter2.AudioHolder) this.holder).getAdapter().getAnalyticsHelper().trackEvent("storage",
                                "file_menu",
                                "delete",
                                null, null, false,
                                "audios",
                                5,
                                ((GalleryItem) this.item).getFirst().simpleName,
                                7, null, null);
                ((PopupWindow) this.popup).dismiss();
                return;

            case 2:
                GalleryAdapter2.ItemActionListener itemActionListener3 =
                        (((GalleryAdapter2.AudioHolder) this.holder).getAdapter()).getItemListener();
                if (itemActionListener3 != null) {
                    itemActionListener3.onRename(((GalleryItem) this.item).getFirst(), false);
                }

                (((GalleryAdapter2.AudioHolder) this.holder).getAdapter()).getAnalyticsHelper().trackEvent("storage",
                                "file_menu",
                                "rename",
                                null, null, false,
                                "audios",
                                5,
                                ((GalleryItem) this.item).getFirst().simpleName,
                                7, null, null);
                ((PopupWindow) this.popup).dismiss();
                return;

            default:
                throw null;
        }
    }

    /**
     * Values are stored as given, and nothing is checked until onClick casts them.
     */
    public AudioMenuClickListener(int action, Object holder, Object item, Object popup) {
        this.action = action;
        this.holder = holder;
        this.item = item;
        this.popup = popup;
    }
}
