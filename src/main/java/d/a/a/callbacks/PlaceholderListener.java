/*
 * An empty interface with no methods, giving classes only a type to implement.
 */
package d.a.a.callbacks;

public interface PlaceholderListener {
}
