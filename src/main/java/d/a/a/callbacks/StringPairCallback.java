/*
 * Callback that delivers two strings at once through onPairResult.
 */
package d.a.a.callbacks;

public interface StringPairCallback {
    void onPairResult(String a, String b);
}
