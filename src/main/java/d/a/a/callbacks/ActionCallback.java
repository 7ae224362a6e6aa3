/*
 * Callback with a single method, onComplete, that takes no arguments and returns nothing.
 */
package d.a.a.callbacks;

public interface ActionCallback {
    void onComplete();
}
