package v5;

/**
 * Adds four boolean flag queries to what KCallable declares.
 */
public interface e_2<R> extends kotlin.reflect.KCallable<R> {

    public boolean isExternal();

    public boolean isInfix();

    public boolean isInline();

    public boolean isOperator();

}
