package v5;

/**
 * Declares no members of its own beyond those of b_2.
 */
public interface f_2<V> extends b_2<V> {

}
