/*
 * Generates a select of the entity's base columns from its table, restricted by the primary-key
 * condition that the shared helper builds. SelectForUpdateSqlBuilder extends it by appending to
 * this same SQL.
 */
package plus.ibatis.hbatis.orm.sql.builder;

import org.apache.ibatis.builder.SqlSourceBuilder;
import org.apache.ibatis.mapping.SqlCommandType;

import plus.ibatis.hbatis.core.metaDescriber.EntityClassDescriber;
import plus.ibatis.hbatis.orm.sql.AbstractSqlBuilder;
import plus.ibatis.hbatis.orm.util.SqlBuilderHelper;

/**
 * Builds "select ... where key" for selectByPK; the key is the parameter, a value or an object
 * carrying the key properties.
 */
public class SelectByPKSqlBuilder extends AbstractSqlBuilder {
    public SelectByPKSqlBuilder(SqlSourceBuilder sqlSourceBuilder, Class<?> clazz) {
        super(sqlSourceBuilder, clazz);
    }

    @Override
    public SqlCommandType getSqlCommandType() {
        return SqlCommandType.SELECT;
    }

    @Override
    public <E> String buildSql() {
        EntityClassDescriber<?> d = getEntityDescriber();
        return "select " + d.getTableBaseColumns() + " from `" + d.getEntityMeta().getTableName() + "` where "
                + SqlBuilderHelper.buildPrimaryWhereSql(d);
    }

    @Override
    public Class<?> getResultType() {
        // The result type is the entity class this builder was created for, so the lookup yields
        // entity objects rather than a count.
        return this.entityClass;
    }
}
