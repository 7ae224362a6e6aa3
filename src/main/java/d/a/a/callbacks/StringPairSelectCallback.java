/*
 * Callback that delivers two strings, a parent path and a name, through onPairSelected.
 */
package d.a.a.callbacks;

public interface StringPairSelectCallback {
    void onPairSelected(String parentPath, String name);
}
