/*
 * Generates a static update that assigns every updatable field from the entity, null properties
 * included. It restricts the update to the row matched by the helper's primary-key condition.
 */
package plus.ibatis.hbatis.orm.sql.builder;

import org.apache.ibatis.builder.SqlSourceBuilder;
import org.apache.ibatis.mapping.SqlCommandType;

import plus.ibatis.hbatis.core.meta.FieldMeta;
import plus.ibatis.hbatis.core.metaDescriber.EntityClassDescriber;
import plus.ibatis.hbatis.orm.sql.AbstractSqlBuilder;
import plus.ibatis.hbatis.orm.util.SqlBuilderHelper;

/**
 * Builds "update ... set ... where key" of every updatable column for update; the entity carries
 * the key.
 */
public class UpdateSqlBuilder extends AbstractSqlBuilder {
    public UpdateSqlBuilder(SqlSourceBuilder sqlSourceBuilder, Class<?> clazz) {
        super(sqlSourceBuilder, clazz);
    }

    @Override
    public SqlCommandType getSqlCommandType() {
        return SqlCommandType.UPDATE;
    }

    @Override
    public <E> String buildSql() {
        EntityClassDescriber<?> d = getEntityDescriber();
        StringBuilder sets = new StringBuilder();
        for (FieldMeta fm : SqlBuilderHelper.getUpdatableFields(d)) {
            // Commas go between assignments by checking whether the buffer is still empty. For
            // fields a and b the set list reads "`a`=pa,`b`=pb", where each p is the helper's
            // placeholder.
            sets.append(sets.length() > 0 ? "," : "").append("`").append(fm.getColumnName()).append("`=")
                    .append(SqlBuilderHelper.buildParamSql("", fm));
        }
        return "update `" + d.getEntityMeta().getTableName() + "` set " + sets + " where " + SqlBuilderHelper.buildPrimaryWhereSql(d);
    }

    @Override
    public Class<?> getResultType() {
        return Integer.class;
    }
}
