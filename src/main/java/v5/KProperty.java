package v5;

/**
 * Declares no members of its own beyond those of KCallable.
 */
public interface KProperty<V> extends kotlin.reflect.KCallable<V> {

}
