package plus.ibatis.hbatis.orm.sql.builder;

import java.util.Collections;
import java.util.List;

import org.apache.ibatis.builder.SqlSourceBuilder;
import org.apache.ibatis.mapping.ResultMapping;
import org.apache.ibatis.mapping.SqlCommandType;

import plus.ibatis.hbatis.core.metaDescriber.EntityClassDescriber;
import plus.ibatis.hbatis.orm.sql.AbstractSqlBuilder;
import plus.ibatis.hbatis.orm.util.SqlBuilderHelper;

/**
 * Builds a count of the rows whose columns equal the non-null properties of the entity, for
 * countSelective.
 */
public class CountSelectiveSqlBuilder extends AbstractSqlBuilder {
    public CountSelectiveSqlBuilder(SqlSourceBuilder sqlSourceBuilder, Class<?> clazz) {
        super(sqlSourceBuilder, clazz);
    }

    @Override
    public SqlCommandType getSqlCommandType() {
        return SqlCommandType.SELECT;
    }

    @Override
    public <E> String buildSql() {
        EntityClassDescriber<?> d = getEntityDescriber();
        // Backticks quote the table name. Unlike selectByPK, no "where" keyword is written here;
        // the whole condition, keyword included, comes from buildSelectiveWhereSql.
        return "select count(*) from `" + d.getEntityMeta().getTableName() + "` " + SqlBuilderHelper.buildSelectiveWhereSql(d);
    }

    @Override
    public Class<?> getResultType() {
        // count(*) yields one column in one row, read as a Long.
        return Long.class;
    }

    /**
     * The count is read as a value, so no column is mapped to a property.
     */
    @Override
    public List<ResultMapping> getResultMappingList() {
        return Collections.emptyList();
    }
}
