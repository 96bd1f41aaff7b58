package plus.ibatis.hbatis.orm.sql.builder;

import org.apache.ibatis.builder.SqlSourceBuilder;
import org.apache.ibatis.mapping.SqlCommandType;

import plus.ibatis.hbatis.core.metaDescriber.EntityClassDescriber;
import plus.ibatis.hbatis.orm.sql.AbstractSqlBuilder;

/**
 * Builds "delete ... where key in (...)" for deleteByPKS; the key collection is bound as
 * "collection", read as selectByPKS reads it.
 */
public class DeleteByPKSSqlBuilder extends AbstractSqlBuilder {
    public DeleteByPKSSqlBuilder(SqlSourceBuilder sqlSourceBuilder, Class<?> clazz) {
        super(sqlSourceBuilder, clazz);
    }

    @Override
    public SqlCommandType getSqlCommandType() {
        return SqlCommandType.DELETE;
    }

    @Override
    public <E> String buildSql() {
        EntityClassDescriber<?> d = getEntityDescriber();
        // The in-list script is shared with selectByPKS, so both statements read the keys from the
        // same binding; changing it changes both.
        return "delete from `" + d.getEntityMeta().getTableName() + "` where " + SelectByPKSSqlBuilder.getPrimaryKeyInScript(d);
    }

    @Override
    public Class<?> getResultType() {
        // The number of rows deleted.
        return Integer.class;
    }
}
