/*
 * Passes an RxJava item only while the held fragment has a context. The item itself is never
 * examined.
 */
package unnamed;

import app.cache.pages.CategoriesFragment;

public final class ContextAvailablePredicate<T> implements io.reactivex.functions.Predicate<Object> {
    public final int id;
    public final Object fragment;

    @Override
    public final boolean test(Object obj) {
        // Ids 0 to 3 all run the same context check. Any other id throws a NullPointerException on
        // the first item tested.
        switch (this.id) {
            case 0:
                if (((CategoriesFragment) this.fragment).getContext() != null) {
                    return true;
                }
                return false;
            case 1:
                if (((CategoriesFragment) this.fragment).getContext() != null) {
                    return true;
                }
                return false;
            case 2:
                if (((CategoriesFragment) this.fragment).getContext() != null) {
                    return true;
                }
                return false;
            case 3:
                if (((CategoriesFragment) this.fragment).getContext() != null) {
                    return true;
                }
                return false;
            default:
                throw null;
        }
    }

    /**
     * The fragment is cast on each test, so a wrong type fails there, not here.
     */
    public ContextAvailablePredicate(int id, Object fragment) {
        this.id = id;
        this.fragment = fragment;
    }
}
