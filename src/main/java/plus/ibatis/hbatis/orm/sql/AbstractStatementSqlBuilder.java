package plus.ibatis.hbatis.orm.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.builder.SqlSourceBuilder;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.ResultMapping;

import plus.ibatis.hbatis.core.Criterion;
import plus.ibatis.hbatis.core.meta.FieldMeta;
import plus.ibatis.hbatis.core.type.JdbcType;
import plus.ibatis.hbatis.orm.criteria.FieldMetadata;
import plus.ibatis.hbatis.orm.criteria.Orders;
import plus.ibatis.hbatis.orm.criteria.Restrictions;
import plus.ibatis.hbatis.orm.criteria.SortOrder;
import plus.ibatis.hbatis.orm.criteria.statement.PageRange;
import plus.ibatis.hbatis.orm.util.SqlBuilderHelper;

/**
 * Base of the builders of HbatisStatementMapper, whose SQL depends on the statement object passed
 * in. Each call writes a MyBatis script for the shape of that object, in which every value is a
 * parameter referenced by its path into the mapper's parameter map (for example
 * {@code #{st.restrictions.restrictionList[0].criterions[1].value}}); the parsed script is cached
 * under its own text, which depends only on the shape.
 */
public abstract class AbstractStatementSqlBuilder extends AbstractSqlBuilder {

    protected AbstractStatementSqlBuilder(SqlSourceBuilder sqlSourceBuilder, Class<?> entityClass) {
        super(sqlSourceBuilder, entityClass);
    }

    /**
     * The quoted table of the entity, e.g. `user`; the rest of the statement is built per call.
     */
    @Override
    public <E> String buildSql() {
        // The base constructor stores this as sqlTpl, and subclasses use it as the table after
        // from.
        return "`" + getEntityDescriber().getEntityMeta().getTableName() + "`";
    }

    /**
     * The script for the statement object that the parameter map holds.
     *
     * @param param the mapper's parameters by their Param names
     */
    protected abstract String buildScript(Map<String, Object> param);

    @SuppressWarnings("unchecked")
    @Override
    public BoundSql getBoundSql(Object parameter) {
        // The parameter must be a Map; anything else is a ClassCastException. Values stay as
        // #{...} paths, so statements of the same shape produce the same text and reuse one parsed
        // source. Text inserted literally, such as a criterion's sql, a value expression or an
        // alias, makes a separate cache entry for each distinct text.
        String script = buildScript((Map<String, Object>) parameter);
        return SqlBuilderHelper.getScriptSqlSourceIfAbsent(script, Object.class, sqlSourceBuilder.getConfiguration(),
                cfg -> script).getBoundSql(parameter);
    }

    /**
     * No mappings: rows map by column label (count, aggregate) or are not read (insert, update,
     * delete).
     */
    @Override
    public List<ResultMapping> getResultMappingList() {
        return new ArrayList<>();
    }

    /**
     * Each base column mapped to its property, for the builders that return entities.
     */
    protected List<ResultMapping> entityResultMappings() {
        return super.getResultMappingList();
    }

    /**
     * " where ..." for the groups of the restrictions, or "" when no group has a criterion. Each
     * group is joined to the groups before it by its relation, and its criteria by its
     * criterionRelation, in parentheses: and(a), or(b), and(c) gives ((a) or (b)) and (c).
     *
     * @param path the path of the restrictions in the parameter map, e.g. st.restrictions
     */
    protected static String where(Restrictions<?> restrictions, String path) {
        StringBuilder sb = new StringBuilder();
        String lastRelation = null;
        List<? extends Restrictions.Restriction<?>> groups = restrictions.getRestrictionList();
        for (int i = 0; i < groups.size(); i++) {
            Restrictions.Restriction<?> group = groups.get(i);
            List<? extends Criterion<?, ?>> criterions = group.getCriterions();
            // Skipped groups still use up their index i, so the paths of later groups keep
            // pointing at the right list element.
            if (criterions.isEmpty()) {
                continue;
            }
            // The relation of the first group written is never used; relations only join the
            // groups that follow.
            if (sb.length() > 0) {
                // The groups before are one operand: wrap them when the relation changes.
                if (lastRelation != null && !lastRelation.equals(group.getRelation())) {
                    // After "(a) or (b)", an and-group gives "((a) or (b)) and (c)". While the
                    // relation stays the same nothing is wrapped: "(a) and (b) and (c)".
                    sb.insert(0, '(').append(')');
                }
                lastRelation = group.getRelation();
                sb.append(' ').append(lastRelation).append(' ');
            }
            sb.append('(');
            for (int j = 0; j < criterions.size(); j++) {
                if (j > 0) {
                    sb.append(' ').append(group.getCriterionRelation()).append(' ');
                }
                Criterion<?, ?> c = criterions.get(j);
                String cPath = path + ".restrictionList[" + i + "].criterions[" + j + "]";
                // Each criterion's values take the jdbcType of its own field.
                sb.append(condition(c.getFieldNode().getSqlColumn(), c, cPath, c.getFieldNode().getFieldMeta()));
            }
            sb.append(')');
        }
        return sb.length() == 0 ? "" : " where " + sb;
    }

    /**
     * One condition: left side, operator and the criterion's values as parameters; like and notLike
     * match anywhere, sql(opt, sql) puts the caller's SQL after the operator.
     *
     * @param left      the column or expression the condition is on
     * @param path      the path of the criterion in the parameter map
     * @param valueMeta the field whose jdbcType the values take, or null for none
     */
    protected static String condition(String left, Criterion<?, ?> c, String path, FieldMeta valueMeta) {
        // The operator is escaped because the script is XML, so "<" becomes "&lt;".
        String op = left + " " + xml(c.getOpKey().getOp());
        // Caller SQL takes precedence over any values the criterion holds. It is escaped, but
        // otherwise inserted as given.
        if (c.getSql() != null) {
            return op + " " + xml(c.getSql());
        }
        switch (c.getOpKey()) {
            case isNull:
            case isNotNull:
                return op;
            case between:
            case notBetween:
                // Both bounds take the same jdbcType.
                return op + " " + param(path + ".value", valueMeta) + " and " + param(path + ".secondValue", valueMeta);
            case in:
            case notIn:
                // __v is the foreach item, bound once per element, so the script text does not
                // depend on how many values there are.
                return op + " <foreach collection=\"" + path + ".values\" item=\"__v\" open=\"(\" separator=\",\" close=\")\">"
                        + param("__v", valueMeta) + "</foreach>";
            case like:
            case notLike:
                // The wildcards are added in SQL, so the value is passed without them. A % or _
                // inside the value still acts as a wildcard.
                return op + " concat('%'," + param(path + ".value", valueMeta) + ",'%')";
            default:
                return op + " " + param(path + ".value", valueMeta);
        }
    }

    /**
     * The value of an assignment of IFieldValueOpt: an SQL expression, another column or a
     * parameter.
     *
     * @param path the path of the FieldMetadata in the parameter map
     */
    protected static String fieldValue(FieldMetadata<?, ?> f, String path) {
        // Precedence is expression, then column, then value. The value is used only when both
        // others are null.
        if (f.getValueExpression() != null) {
            return xml(f.getValueExpression());
        }
        if (f.getValueMeta() != null) {
            return column(f.getValueMeta());
        }
        // The value takes the jdbcType of the column it is assigned to.
        return param(path + ".value", f.getFieldMeta());
    }

    /**
     * " order by `a` asc,`b` desc" in call order, or "" without orders.
     */
    protected static String orderBy(Orders<?> orders) {
        // Null orders are allowed and give "".
        if (orders == null || orders.getOrderList().isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" order by ");
        for (SortOrder o : orders.getOrderList()) {
            sb.append(o.getSortField().getSqlColumn()).append(' ').append(o.getSortType()).append(',');
        }
        // Drops the trailing comma; the list is known to be non-empty here.
        return sb.deleteCharAt(sb.length() - 1).toString();
    }

    /**
     * " limit start, count" as parameters, or "" without a page range.
     *
     * @param path the path of the PageRange in the parameter map
     */
    protected static String limit(PageRange pageRange, String path) {
        // For example, start 20 and limit 10 skip twenty rows and return at most ten.
        return pageRange == null ? "" : " limit #{" + path + ".start}, #{" + path + ".limit}";
    }

    protected static String column(FieldMeta fm) {
        return "`" + fm.getColumnName() + "`";
    }

    /**
     * #{path,jdbcType=X}, without jdbcType when the field has none.
     */
    protected static String param(String path, FieldMeta fm) {
        // JdbcType.NULL counts as having no jdbcType, giving plain #{st.pageRange.start}.
        JdbcType jdbcType = fm == null ? null : fm.getJdbcType();
        if (jdbcType == null || jdbcType == JdbcType.NULL) {
            return "#{" + path + "}";
        }
        return "#{" + path + ",jdbcType=" + jdbcType.name() + "}";
    }

    /**
     * Escapes text for the XML of the script.
     */
    protected static String xml(String text) {
        // & is replaced first; otherwise the & of each &lt; and &gt; just inserted would be
        // escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
