/*
 * Callback with a single method, onTextResult, that delivers one string.
 */
package d.a.a.callbacks;

public interface StringCallback {
    void onTextResult(String t);
}
