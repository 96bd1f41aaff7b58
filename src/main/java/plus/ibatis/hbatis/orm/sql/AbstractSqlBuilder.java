package plus.ibatis.hbatis.orm.sql;

import java.util.List;

import org.apache.ibatis.builder.SqlSourceBuilder;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.ResultMapping;

import plus.ibatis.hbatis.core.metaDescriber.EntityClassDescriber;
import plus.ibatis.hbatis.orm.util.MetaObjectHelper;
import plus.ibatis.hbatis.orm.util.SqlBuilderHelper;

/**
 * Base of the SqlSource builders of one entity class; the SQL template is built once, in the
 * constructor.
 */
public abstract class AbstractSqlBuilder implements SqlBuilder {
    protected final SqlSourceBuilder sqlSourceBuilder;
    protected final Class<?> entityClass;
    protected final String sqlTpl;

    /**
     * The fields are set before buildSql runs, so buildSql may use entityClass and
     * sqlSourceBuilder. A subclass's own fields are not yet assigned at that point.
     */
    protected AbstractSqlBuilder(SqlSourceBuilder sqlSourceBuilder, Class<?> entityClass) {
        this.sqlSourceBuilder = sqlSourceBuilder;
        this.entityClass = entityClass;
        this.sqlTpl = buildSql();
    }

    protected EntityClassDescriber<?> getEntityDescriber() {
        return MetaObjectHelper.getEntityClassDescriber(entityClass);
    }

    /**
     * The SQL template, a script that may hold dynamic tags.
     */
    public abstract <E> String buildSql();

    /**
     * The template parsed as a script once per builder class and entity class, then bound to the
     * parameter.
     */
    @Override
    public BoundSql getBoundSql(Object parameter) {
        // The entity class and the builder class together form the cache key, so two builders of
        // one entity never share a parsed source.
        String sqlSourceId = this.entityClass.getName() + ":" + getClass().getName();
        // The lambda returns the stored template, so the template is never rebuilt per call.
        return SqlBuilderHelper.getScriptSqlSourceIfAbsent(sqlSourceId, entityClass, this.sqlSourceBuilder.getConfiguration(),
                cfg -> this.sqlTpl).getBoundSql(parameter);
    }

    /**
     * Maps each base column to its property; key columns are flagged as ids.
     */
    @Override
    public List<ResultMapping> getResultMappingList() {
        return SqlBuilderHelper.buildResultMappingList(sqlSourceBuilder.getConfiguration(), getEntityDescriber());
    }
}
