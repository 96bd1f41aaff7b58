package plus.ibatis.hbatis.orm.sql.builder;

import org.apache.ibatis.builder.SqlSourceBuilder;

/**
 * Builds the select of selectByPK with "for update", for selectForUpdate.
 */
public class SelectForUpdateSqlBuilder extends SelectByPKSqlBuilder {
    public SelectForUpdateSqlBuilder(SqlSourceBuilder sqlSourceBuilder, Class<?> clazz) {
        super(sqlSourceBuilder, clazz);
    }

    @Override
    public <E> String buildSql() {
        // The suffix goes last, after the key condition, so the locking clause ends the statement.
        return super.buildSql() + " for update";
    }
}
