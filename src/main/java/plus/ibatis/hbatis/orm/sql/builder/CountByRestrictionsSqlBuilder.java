/*
 * Writes the count script on each call from the restrictions bound under the name restrictions, so
 * the where clause follows each call's shape; when no group holds a criterion, every row is
 * counted.
 */
package plus.ibatis.hbatis.orm.sql.builder;

import java.util.Map;

import org.apache.ibatis.builder.SqlSourceBuilder;
import org.apache.ibatis.mapping.SqlCommandType;

import plus.ibatis.hbatis.orm.criteria.Restrictions;
import plus.ibatis.hbatis.orm.sql.AbstractStatementSqlBuilder;

/**
 * Builds "select count(*) from table where ..." for countByRestrictions; the restrictions are bound
 * as "restrictions".
 */
public class CountByRestrictionsSqlBuilder extends AbstractStatementSqlBuilder {
    public CountByRestrictionsSqlBuilder(SqlSourceBuilder sqlSourceBuilder, Class<?> clazz) {
        super(sqlSourceBuilder, clazz);
    }

    @Override
    public SqlCommandType getSqlCommandType() {
        return SqlCommandType.SELECT;
    }

    @Override
    protected String buildScript(Map<String, Object> param) {
        // The path restrictions is the parameter name itself, so values resolve as
        // restrictions.restrictionList[i].criterions[j].value.
        return "select count(*) from " + sqlTpl + where((Restrictions<?>) param.get("restrictions"), "restrictions");
    }

    @Override
    public Class<?> getResultType() {
        // The count comes back as a single Long.
        return Long.class;
    }
}
