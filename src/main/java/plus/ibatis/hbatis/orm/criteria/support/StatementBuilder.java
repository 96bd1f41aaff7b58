/*
 * Static factory for new statement objects; the private constructor means it is never
 * instantiated.
 */
package plus.ibatis.hbatis.orm.criteria.support;

import plus.ibatis.hbatis.core.EntityNode;
import plus.ibatis.hbatis.orm.criteria.statement.SelectStatement;

/**
 * Creates the statements that the queries fill.
 */
public class StatementBuilder {
    private StatementBuilder() {
    }

    /**
     * Each call returns a new statement with empty restrictions and orders.
     */
    public static <T> SelectStatement<T> buildSelect(EntityNode<T> entityNode) {
        return SelectStatement.newInstance(entityNode);
    }
}
