/*
 * Builds a MyBatis script from the select statement held in the parameter map under "st", so the
 * column list, filters, ordering and paging come from that statement. Clauses are appended in SQL
 * order: columns, table, where, order by, limit. Where and limit fragments refer to their values
 * by paths under st.
 */
package plus.ibatis.hbatis.orm.sql.builder;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.builder.SqlSourceBuilder;
import org.apache.ibatis.mapping.ResultMapping;
import org.apache.ibatis.mapping.SqlCommandType;

import plus.ibatis.hbatis.core.FieldNode;
import plus.ibatis.hbatis.orm.criteria.statement.SelectStatement;
import plus.ibatis.hbatis.orm.sql.AbstractStatementSqlBuilder;

/**
 * Builds "select fields from table where ... order by ... limit start, count" for selectByStatement;
 * the statement is bound as "st". Without chosen fields the base columns are selected.
 */
public class SelectByStatementSqlBuilder extends AbstractStatementSqlBuilder {
    public SelectByStatementSqlBuilder(SqlSourceBuilder sqlSourceBuilder, Class<?> clazz) {
        super(sqlSourceBuilder, clazz);
    }

    @Override
    public SqlCommandType getSqlCommandType() {
        return SqlCommandType.SELECT;
    }

    @Override
    protected String buildScript(Map<String, Object> param) {
        SelectStatement<?> st = (SelectStatement<?>) param.get("st");
        StringBuilder sb = new StringBuilder("select ");
        List<? extends FieldNode<?, ?>> fields = st.getFields();
        // A null or empty field list falls back to the entity's base columns, so the select always
        // has a column list.
        if (fields == null || fields.isEmpty()) {
            sb.append(getEntityDescriber().getTableBaseColumns());
        } else {
            for (int i = 0; i < fields.size(); i++) {
                sb.append(i > 0 ? "," : "").append(fields.get(i).getSqlColumn());
            }
        }
        sb.append(" from ").append(sqlTpl);
        // The path "st.restrictions" must match where the restrictions sit in the parameter map,
        // since the fragment's values are resolved against it.
        sb.append(where(st.restrictions(), "st.restrictions"));
        sb.append(orderBy(st.orderby()));
        sb.append(limit(st.getPageRange(), "st.pageRange"));
        return sb.toString();
    }

    /**
     * Each base column maps to its property.
     */
    @Override
    public List<ResultMapping> getResultMappingList() {
        return entityResultMappings();
    }

    @Override
    public Class<?> getResultType() {
        return this.entityClass;
    }
}
