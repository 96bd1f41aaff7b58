/*
 * Generates a static insert of every insertable field of the entity class, so null properties are
 * written as well. Each value is the shared helper's parameter placeholder. Column and value lists
 * grow in step in a single loop.
 */
package plus.ibatis.hbatis.orm.sql.builder;

import org.apache.ibatis.builder.SqlSourceBuilder;
import org.apache.ibatis.mapping.SqlCommandType;

import plus.ibatis.hbatis.core.meta.FieldMeta;
import plus.ibatis.hbatis.core.metaDescriber.EntityClassDescriber;
import plus.ibatis.hbatis.orm.sql.AbstractSqlBuilder;
import plus.ibatis.hbatis.orm.util.SqlBuilderHelper;

/**
 * Builds "insert into ... values (...)" of every insertable column for insert; the entity is the
 * parameter.
 */
public class InsertSqlBuilder extends AbstractSqlBuilder {
    public InsertSqlBuilder(SqlSourceBuilder sqlSourceBuilder, Class<?> clazz) {
        super(sqlSourceBuilder, clazz);
    }

    @Override
    public SqlCommandType getSqlCommandType() {
        return SqlCommandType.INSERT;
    }

    @Override
    public <E> String buildSql() {
        EntityClassDescriber<?> d = getEntityDescriber();
        StringBuilder cols = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (FieldMeta fm : SqlBuilderHelper.getInsertableFields(d)) {
            // A comma precedes every entry but the first, decided by whether the buffer is still
            // empty. For fields a and b the columns read "`a`,`b`".
            cols.append(cols.length() > 0 ? "," : "").append("`").append(fm.getColumnName()).append("`");
            values.append(values.length() > 0 ? "," : "").append(SqlBuilderHelper.buildParamSql("", fm));
        }
        return "insert into `" + d.getEntityMeta().getTableName() + "` (" + cols + ") values (" + values + ")";
    }

    @Override
    public Class<?> getResultType() {
        return Integer.class;
    }
}
