package app.gallery.audio;

import java.util.Objects;

/**
 * Two keys are equal only when both index and enabled match. The fields are mutable, so changing
 * one after the key is stored in a hash collection hides the entry.
 */
public class ItemKey {
    public int index;
    public boolean enabled;

    public ItemKey(int index, boolean enabled) {
        this.index = index;
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ItemKey.class != o.getClass()) return false;
        ItemKey itemKey = (ItemKey) o;
        return index == itemKey.index &&
                enabled == itemKey.enabled;
    }

    @Override
    public int hashCode() {
        return Objects.hash(index, enabled);
    }
}
