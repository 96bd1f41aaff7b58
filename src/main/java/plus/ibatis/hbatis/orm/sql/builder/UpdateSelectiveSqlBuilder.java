/*
 * Generates a dynamic update that assigns only the updatable fields whose properties are non-null
 * at run time. It then limits the update to the row matched by the shared helper's primary-key
 * condition.
 */
package plus.ibatis.hbatis.orm.sql.builder;

import org.apache.ibatis.builder.SqlSourceBuilder;
import org.apache.ibatis.mapping.SqlCommandType;

import plus.ibatis.hbatis.core.meta.FieldMeta;
import plus.ibatis.hbatis.core.metaDescriber.EntityClassDescriber;
import plus.ibatis.hbatis.orm.sql.AbstractSqlBuilder;
import plus.ibatis.hbatis.orm.util.SqlBuilderHelper;

/**
 * Builds an update of the updatable columns whose properties are not null, on the row of the
 * entity's key, for updateSelective.
 */
public class UpdateSelectiveSqlBuilder extends AbstractSqlBuilder {
    public UpdateSelectiveSqlBuilder(SqlSourceBuilder sqlSourceBuilder, Class<?> clazz) {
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
            // Each assignment ends with a comma inside its if. The set element adds the SET
            // keyword and drops the trailing comma, so with a and c set and b null it renders as
            // "SET `a`=pa,`c`=pc".
            sets.append("<if test=\"").append(fm.getPropertyName()).append(" != null\">`").append(fm.getColumnName()).append("`=")
                    .append(SqlBuilderHelper.buildParamSql("", fm)).append(",</if>");
        }
        return "update `" + d.getEntityMeta().getTableName() + "` <set>" + sets + "</set> where " + SqlBuilderHelper.buildPrimaryWhereSql(d);
    }

    @Override
    public Class<?> getResultType() {
        return Integer.class;
    }
}
