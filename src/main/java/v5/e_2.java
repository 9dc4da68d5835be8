package v5;

/**
 * Adds four boolean flag queries to what b_2 declares.
 */
public interface e_2<R> extends b_2<R> {

    public boolean isExternal();

    public boolean isInfix();

    public boolean isInline();

    public boolean isOperator();

}
