/*
 * Writes the MyBatis script for one aggregation statement, taken from the parameter map under st.
 * The group-by columns open the select list and are reused for the group by clause. Each
 * aggregation follows as function(column) as alias. The script then adds from, where, group by,
 * having, order by and limit, and each value is bound as a parameter through its path under st.
 */
package plus.ibatis.hbatis.orm.sql.builder;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.builder.SqlSourceBuilder;
import org.apache.ibatis.mapping.SqlCommandType;

import plus.ibatis.hbatis.core.FieldNode;
import plus.ibatis.hbatis.orm.criteria.Aggregations;
import plus.ibatis.hbatis.orm.criteria.Havings;
import plus.ibatis.hbatis.orm.criteria.statement.AggregationStatement;
import plus.ibatis.hbatis.orm.sql.AbstractStatementSqlBuilder;

/**
 * Builds "select group columns, fn(`col`) as `alias` from table where ... group by ... having ...
 * order by ... limit start, count" for aggregate, bound as "st". Each row is a Map keyed by column
 * or alias.
 */
public class AggregateSqlBuilder extends AbstractStatementSqlBuilder {
    public AggregateSqlBuilder(SqlSourceBuilder sqlSourceBuilder, Class<?> clazz) {
        super(sqlSourceBuilder, clazz);
    }

    @Override
    public SqlCommandType getSqlCommandType() {
        return SqlCommandType.SELECT;
    }

    @Override
    protected String buildScript(Map<String, Object> param) {
        AggregationStatement<?> st = (AggregationStatement<?>) param.get("st");
        StringBuilder groupBy = new StringBuilder();
        // Joins the columns with commas, so two group-by fields give col1,col2, with no comma at
        // the start.
        for (FieldNode<?, ?> fn : st.getGroupBys()) {
            groupBy.append(groupBy.length() > 0 ? "," : "").append(fn.getSqlColumn());
        }
        StringBuilder sb = new StringBuilder("select ").append(groupBy);
        // With no group-by column, the first aggregation opens the list with no comma in front of
        // it.
        String sep = groupBy.length() > 0 ? "," : "";
        for (Aggregations.Aggregation a : st.aggregation().getAggregationList()) {
            sb.append(sep).append(a.getFunction()).append('(').append(a.getFieldNode().getSqlColumn()).append(") as `")
                    .append(xml(a.getAlias())).append('`');
            sep = ",";
        }
        // sqlTpl is the quoted table from buildSql; the path st.restrictions matches the
        // getRestrictions bean name, so criterion values can be found.
        sb.append(" from ").append(sqlTpl).append(where(st.restrictions(), "st.restrictions"));
        if (groupBy.length() > 0) {
            sb.append(" group by ").append(groupBy);
        }
        List<Havings.Having> havings = st.having().getHavingList();
        // The first condition opens " having " and later ones are joined by " and ", e.g. count on
        // id with gt and 1 gives count(col) > 1, escaped, with the value bound at
        // st.havings.havingList[0].criterion.value. A null valueMeta leaves out the jdbcType.
        for (int i = 0; i < havings.size(); i++) {
            Havings.Having h = havings.get(i);
            String left = h.getFunction() + "(" + h.getCriterion().getFieldNode().getSqlColumn() + ")";
            sb.append(i > 0 ? " and " : " having ")
                    .append(condition(left, h.getCriterion(), "st.havings.havingList[" + i + "].criterion", null));
        }
        sb.append(orderBy(st.getOrders()));
        sb.append(limit(st.getPageRange(), "st.pageRange"));
        return sb.toString();
    }

    @Override
    public Class<?> getResultType() {
        // Each result row is a Map keyed by group column or aggregation alias.
        return Map.class;
    }
}
