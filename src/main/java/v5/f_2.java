package v5;

/**
 * Declares no members of its own beyond those of KCallable.
 */
public interface f_2<V> extends kotlin.reflect.KCallable<V> {

}
