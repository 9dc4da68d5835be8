/*
 * Lets callers query which of four Kotlin function modifiers a callable carries, on top of
 * KCallable.
 */
package v5;

/**
 * Adds four boolean flag queries to what KCallable declares.
 */
public interface KFunction<R> extends kotlin.reflect.KCallable<R> {

    public boolean isExternal();

    public boolean isInfix();

    public boolean isInline();

    public boolean isOperator();

}
