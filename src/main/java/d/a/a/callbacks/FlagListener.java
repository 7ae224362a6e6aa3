/*
 * Declares no methods; implementing it only adds this type to a class.
 */
package d.a.a.callbacks;

public interface FlagListener {
}
