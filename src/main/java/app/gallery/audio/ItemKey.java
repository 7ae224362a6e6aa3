package app.gallery.audio;

import java.util.Objects;

/**
 * Two keys are equal only when both index and isFirst match. The fields are mutable, so changing
 * one after the key is stored in a hash collection hides the entry.
 */
public class ItemKey {
    public int index;
    public boolean isFirst;

    public ItemKey(int index, boolean isFirst) {
        this.index = index;
        this.isFirst = isFirst;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ItemKey.class != o.getClass()) return false;
        ItemKey itemKey = (ItemKey) o;
        return index == itemKey.index &&
                isFirst == itemKey.isFirst;
    }

    @Override
    public int hashCode() {
        return Objects.hash(index, isFirst);
    }
}
