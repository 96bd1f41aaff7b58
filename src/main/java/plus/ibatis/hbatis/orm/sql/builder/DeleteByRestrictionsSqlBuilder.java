package plus.ibatis.hbatis.orm.sql.builder;

import java.util.Map;

import org.apache.ibatis.builder.SqlSourceBuilder;
import org.apache.ibatis.mapping.SqlCommandType;

import plus.ibatis.hbatis.orm.criteria.Restrictions;
import plus.ibatis.hbatis.orm.sql.AbstractStatementSqlBuilder;

/**
 * Builds "delete from table where ..." for deleteByRestrictions; the restrictions are bound as
 * "restrictions". Without a criterion every row is deleted.
 */
public class DeleteByRestrictionsSqlBuilder extends AbstractStatementSqlBuilder {
    public DeleteByRestrictionsSqlBuilder(SqlSourceBuilder sqlSourceBuilder, Class<?> clazz) {
        super(sqlSourceBuilder, clazz);
    }

    @Override
    public SqlCommandType getSqlCommandType() {
        return SqlCommandType.DELETE;
    }

    @Override
    protected String buildScript(Map<String, Object> param) {
        // sqlTpl is the base class's table part. The restrictions are read from the parameter map
        // and named in the script by the same key, "restrictions", so the two must change
        // together.
        return "delete from " + sqlTpl + where((Restrictions<?>) param.get("restrictions"), "restrictions");
    }

    @Override
    public Class<?> getResultType() {
        return Integer.class;
    }
}
