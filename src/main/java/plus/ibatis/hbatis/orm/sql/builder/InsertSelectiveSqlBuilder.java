/*
 * Generates a dynamic insert script for the entity class. An insertable field appears in the
 * column and value lists only when its property is non-null at run time. Both lists are wrapped in
 * trim elements that add the parentheses and drop the trailing comma.
 */
package plus.ibatis.hbatis.orm.sql.builder;

import org.apache.ibatis.builder.SqlSourceBuilder;
import org.apache.ibatis.mapping.SqlCommandType;

import plus.ibatis.hbatis.core.meta.FieldMeta;
import plus.ibatis.hbatis.core.metaDescriber.EntityClassDescriber;
import plus.ibatis.hbatis.orm.sql.AbstractSqlBuilder;
import plus.ibatis.hbatis.orm.util.SqlBuilderHelper;

/**
 * Builds an insert of the insertable columns whose properties are not null, for insertSelective.
 */
public class InsertSelectiveSqlBuilder extends AbstractSqlBuilder {
    public InsertSelectiveSqlBuilder(SqlSourceBuilder sqlSourceBuilder, Class<?> clazz) {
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
            // The same if test guards both the column and its value, so the two lists include the
            // same fields in the same order.
            String test = "<if test=\"" + fm.getPropertyName() + " != null\">";
            cols.append(test).append("`").append(fm.getColumnName()).append("`,</if>");
            values.append(test).append(SqlBuilderHelper.buildParamSql("", fm)).append(",</if>");
        }
        // suffixOverrides strips the comma left by the last included field. With a and b set and c
        // null, the lists render as "(`a`,`b`)" and the matching "(pa,pb)", where each p is the
        // helper's placeholder.
        return "insert into `" + d.getEntityMeta().getTableName() + "` <trim prefix=\"(\" suffix=\")\" suffixOverrides=\",\">" + cols
                + "</trim> values <trim prefix=\"(\" suffix=\")\" suffixOverrides=\",\">" + values + "</trim>";
    }

    @Override
    public Class<?> getResultType() {
        return Integer.class;
    }
}
