/*
 * Builds the MyBatis script for selecting entities by a collection of primary keys, using the
 * entity describer for columns, table and key fields. buildSql gives the select, and
 * getPrimaryKeyInScript adds an "in" clause with a foreach that accepts single or composite keys.
 * getBoundSql binds the caller's key collection to the script source registered under the entity's
 * name.
 */
package plus.ibatis.hbatis.orm.sql.builder;

import java.util.List;

import org.apache.ibatis.builder.SqlSourceBuilder;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.SqlCommandType;

import plus.ibatis.hbatis.core.meta.FieldMeta;
import plus.ibatis.hbatis.core.metaDescriber.EntityClassDescriber;
import plus.ibatis.hbatis.core.metaDescriber.EntityFieldDescriber;
import plus.ibatis.hbatis.orm.sql.AbstractSqlBuilder;
import plus.ibatis.hbatis.orm.util.SqlBuilderHelper;

public class SelectByPKSSqlBuilder extends AbstractSqlBuilder {
    public SelectByPKSSqlBuilder(SqlSourceBuilder sqlSourceBuilder, Class<?> clazz) {
        super(sqlSourceBuilder, clazz);

    }

    @Override
    public SqlCommandType getSqlCommandType() {
        return SqlCommandType.SELECT;
    }

    @Override
    public <E> String buildSql() {
        StringBuilder sb = new StringBuilder();
        // Column list and table name both come from the entity describer, and the table is wrapped
        // in backticks.
        sb.append("select ").append(getEntityDescriber().getTableBaseColumns());
        sb.append(" from `").append(getEntityDescriber().getEntityMeta().getTableName()).append("`");
        sb.append(" where ");
        sb.append(getPrimaryKeyInScript(getEntityDescriber()));
        return sb.toString();
    }

    /**
     * Builds the "key in (...)" script part; composite keys are matched as tuples.
     */
    protected static <E> String getPrimaryKeyInScript(EntityClassDescriber<E> tableMapping) {
        StringBuilder sb = new StringBuilder();
        List<EntityFieldDescriber> keyFields = tableMapping.getPrimaryKeys();
        // An entity with no key fields cannot be selected by key, so it fails here instead of
        // producing a where clause with no condition.
        if (keyFields.isEmpty()) {
            throw new RuntimeException("No key fields in " + tableMapping.getEntityMeta().getEntityClass());
        }
        // With key columns a and b mapped to properties x and y, the result is "(`a`,`b`) in"
        // followed by a foreach emitting (#{r.x},#{r.y}). For two keys this renders as
        // ((?,?),(?,?)), so each element of the collection must expose those properties.
        if (keyFields.size() > 1) {
            sb.append("(");
            for (int i = 0; i < keyFields.size(); i++) {
                FieldMeta fm = keyFields.get(i).getFieldMeta();
                sb.append("`").append(fm.getColumnName()).append("`");
                if (i < keyFields.size() - 1) {
                    sb.append(",");
                }
            }
            sb.append(")");
            sb.append(" in ");
            // A Collection argument is exposed to MyBatis scripts under the name "collection",
            // which is why that name is used here.
            sb.append("<foreach collection=\"collection\" item=\"r\" index=\"keyIndex\" open=\"(\" close=\")\" separator=\",\">(");
            for (int i = 0; i < keyFields.size(); i++) {
                FieldMeta fm = keyFields.get(i).getFieldMeta();
                sb.append("#{r.").append(fm.getPropertyName()).append("}");
                if (i < keyFields.size() - 1) {
                    sb.append(",");
                }
            }
            sb.append(")</foreach>");
        } else {
            FieldMeta km = keyFields.get(0).getFieldMeta();
            sb.append("`").append(km.getColumnName()).append("`");
            sb.append(" in ");
            // With a single key, each element of the collection is bound directly as #{id}, so for
            // three keys the clause becomes `id` in (?,?,?).
            sb.append("<foreach collection=\"collection\" item=\"id\" index=\"keyIndex\" open=\"(\" close=\")\" separator=\",\">");
            sb.append("#{id}");
            sb.append("</foreach>");
        }

        return sb.toString();
    }

    @Override
    public BoundSql getBoundSql(Object parameter) {
        // The id combines the entity class name with the method name, so each entity gets its own
        // script source.
        String sqlSourceId = this.entityClass.getName() + ":selectByPKS";
        return SqlBuilderHelper.getScriptSqlSourceIfAbsent(sqlSourceId, entityClass, this.sqlSourceBuilder.getConfiguration(),
                cfg -> this.sqlTpl).getBoundSql(parameter);
    }

    @Override
    public Class<?> getResultType() {
        // Rows are returned as instances of the entity class.
        return this.entityClass;
    }
}
