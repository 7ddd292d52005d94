/*
 * Connectives that join equality conditions in SqlStatementBuilder, rendered as their SQL keyword.
 */
package belsaro.utils.sql;

@Deprecated
public enum SqlOperator {

    AND("AND"), OR("OR");

    private String operation;

    private SqlOperator(String operation) {
        this.operation = operation;
    }

    @Override
    public String toString() {
        return operation;
    }
}
