/*
 * Combines the entity's base column list, its table name and the helper-built selective where
 * clause into one select script. Rows map back to the entity class.
 */
package plus.ibatis.hbatis.orm.sql.builder;

import org.apache.ibatis.builder.SqlSourceBuilder;
import org.apache.ibatis.mapping.SqlCommandType;

import plus.ibatis.hbatis.core.metaDescriber.EntityClassDescriber;
import plus.ibatis.hbatis.orm.sql.AbstractSqlBuilder;
import plus.ibatis.hbatis.orm.util.SqlBuilderHelper;

/**
 * Builds a select of the rows whose columns equal the non-null properties of the entity, for
 * selectSelective.
 */
public class SelectSelectiveSqlBuilder extends AbstractSqlBuilder {
    public SelectSelectiveSqlBuilder(SqlSourceBuilder sqlSourceBuilder, Class<?> clazz) {
        super(sqlSourceBuilder, clazz);
    }

    @Override
    public SqlCommandType getSqlCommandType() {
        return SqlCommandType.SELECT;
    }

    @Override
    public <E> String buildSql() {
        EntityClassDescriber<?> d = getEntityDescriber();
        // No where keyword is written here, unlike in the by-key builders, so any condition
        // keyword comes from the helper's fragment.
        return "select " + d.getTableBaseColumns() + " from `" + d.getEntityMeta().getTableName() + "` "
                + SqlBuilderHelper.buildSelectiveWhereSql(d);
    }

    @Override
    public Class<?> getResultType() {
        return this.entityClass;
    }
}
