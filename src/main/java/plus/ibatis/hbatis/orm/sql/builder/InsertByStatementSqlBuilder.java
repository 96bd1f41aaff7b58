/*
 * Turns the insert statement held in the parameter map under "st" into a MyBatis script. Its
 * chosen fields become a column list and, in the same order, a value list whose entries point back
 * to each field by its index in st.fields. The inherited sqlTpl supplies the table, and the
 * inherited column and fieldValue helpers render each side.
 */
package plus.ibatis.hbatis.orm.sql.builder;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.builder.SqlSourceBuilder;
import org.apache.ibatis.mapping.SqlCommandType;

import plus.ibatis.hbatis.orm.criteria.FieldMetadata;
import plus.ibatis.hbatis.orm.criteria.statement.InsertStatement;
import plus.ibatis.hbatis.orm.sql.AbstractStatementSqlBuilder;

/**
 * Builds "insert into table (`a`,`b`) values (...)" for insertByStatement from the field values of
 * the statement, bound as "st": a parameter, another column or an SQL expression each.
 */
public class InsertByStatementSqlBuilder extends AbstractStatementSqlBuilder {
    public InsertByStatementSqlBuilder(SqlSourceBuilder sqlSourceBuilder, Class<?> clazz) {
        super(sqlSourceBuilder, clazz);
    }

    @Override
    public SqlCommandType getSqlCommandType() {
        return SqlCommandType.INSERT;
    }

    @Override
    protected String buildScript(Map<String, Object> param) {
        List<? extends FieldMetadata<?, ?>> fields = ((InsertStatement<?>) param.get("st")).getFields();
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        // One pass builds both lists, so the i-th column lines up with the i-th value. For two
        // fields they read "c0,c1" and "v0,v1", with v1 rendered against st.fields[1]. With no
        // fields both lists stay empty.
        for (int i = 0; i < fields.size(); i++) {
            String sep = i > 0 ? "," : "";
            columns.append(sep).append(column(fields.get(i).getFieldMeta()));
            values.append(sep).append(fieldValue(fields.get(i), "st.fields[" + i + "]"));
        }
        return "insert into " + sqlTpl + " (" + columns + ") values (" + values + ")";
    }

    @Override
    public Class<?> getResultType() {
        return Integer.class;
    }
}
