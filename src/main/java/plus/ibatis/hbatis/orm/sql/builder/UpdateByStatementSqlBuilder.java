/*
 * Turns the update statement held in the parameter map under "st" into a MyBatis script. It writes
 * one assignment per chosen field, each value rendered against its indexed path in st.fields,
 * followed by a where fragment built from the statement's restrictions.
 */
package plus.ibatis.hbatis.orm.sql.builder;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.builder.SqlSourceBuilder;
import org.apache.ibatis.mapping.SqlCommandType;

import plus.ibatis.hbatis.orm.criteria.FieldMetadata;
import plus.ibatis.hbatis.orm.criteria.statement.UpdateStatement;
import plus.ibatis.hbatis.orm.sql.AbstractStatementSqlBuilder;

/**
 * Builds "update table set `a` = ..., `b` = ... where ..." for updateByStatement, bound as "st": each
 * field value a parameter, another column or an SQL expression; the restrictions select the rows.
 */
public class UpdateByStatementSqlBuilder extends AbstractStatementSqlBuilder {
    public UpdateByStatementSqlBuilder(SqlSourceBuilder sqlSourceBuilder, Class<?> clazz) {
        super(sqlSourceBuilder, clazz);
    }

    @Override
    public SqlCommandType getSqlCommandType() {
        return SqlCommandType.UPDATE;
    }

    @Override
    protected String buildScript(Map<String, Object> param) {
        UpdateStatement<?> st = (UpdateStatement<?>) param.get("st");
        List<? extends FieldMetadata<?, ?>> fields = st.getFields();
        StringBuilder sb = new StringBuilder("update ").append(sqlTpl).append(" set ");
        // For two fields the set list reads "c0 = v0,c1 = v1", with v1 resolved from st.fields[1].
        // The index in each path must match the field's position in getFields.
        for (int i = 0; i < fields.size(); i++) {
            sb.append(i > 0 ? "," : "").append(column(fields.get(i).getFieldMeta())).append(" = ")
                    .append(fieldValue(fields.get(i), "st.fields[" + i + "]"));
        }
        // The restrictions are referred to as st.restrictions so that their values bind against
        // the same parameter map.
        sb.append(where(st.restrictions(), "st.restrictions"));
        return sb.toString();
    }

    @Override
    public Class<?> getResultType() {
        return Integer.class;
    }
}
