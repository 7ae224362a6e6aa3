/*
 * Declares no members; classes implement it only to carry this type.
 */
package d.a.a.callbacks;

public interface TagMarker {
}
