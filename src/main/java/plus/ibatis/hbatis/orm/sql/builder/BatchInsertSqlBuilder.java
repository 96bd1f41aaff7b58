/*
 * Writes, once in the constructor, one insert of every insertable column. A foreach writes one
 * parenthesised row of parameters for each element of the bound collection, with commas between
 * the rows.
 */
package plus.ibatis.hbatis.orm.sql.builder;

import org.apache.ibatis.builder.SqlSourceBuilder;
import org.apache.ibatis.mapping.SqlCommandType;

import plus.ibatis.hbatis.core.meta.FieldMeta;
import plus.ibatis.hbatis.core.metaDescriber.EntityClassDescriber;
import plus.ibatis.hbatis.orm.sql.AbstractSqlBuilder;
import plus.ibatis.hbatis.orm.util.SqlBuilderHelper;

/**
 * Builds one multi-row insert of every insertable column for batchInsert; the entity collection is
 * bound as "collection".
 */
public class BatchInsertSqlBuilder extends AbstractSqlBuilder {
    public BatchInsertSqlBuilder(SqlSourceBuilder sqlSourceBuilder, Class<?> clazz) {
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
        // Columns and parameters are built in the same pass, so the nth column lines up with the
        // nth parameter. The item. prefix makes each parameter read from the current foreach
        // element.
        for (FieldMeta fm : SqlBuilderHelper.getInsertableFields(d)) {
            cols.append(cols.length() > 0 ? "," : "").append("`").append(fm.getColumnName()).append("`");
            values.append(values.length() > 0 ? "," : "").append(SqlBuilderHelper.buildParamSql("item.", fm));
        }
        // The table and column names go in quoted as text, while the values go in only as
        // parameters.
        return "insert into `" + d.getEntityMeta().getTableName() + "` (" + cols + ") values "
                + "<foreach collection=\"collection\" item=\"item\" separator=\",\">(" + values + ")</foreach>";
    }

    @Override
    public Class<?> getResultType() {
        return Integer.class;
    }
}
