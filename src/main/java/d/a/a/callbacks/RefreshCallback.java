/*
 * Callback with a single method, onRefresh, that takes no arguments and returns nothing.
 */
package d.a.a.callbacks;

public interface RefreshCallback {
    void onRefresh();
}
