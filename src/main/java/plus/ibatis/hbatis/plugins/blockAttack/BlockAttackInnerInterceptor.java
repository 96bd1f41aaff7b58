/*
 * Rejects UPDATE and DELETE statements that carry no WHERE clause, before they run. beforeUpdate
 * returns at once for other command types. It then parses the bound SQL with JSqlParser and throws
 * SqlBlockAttackException, carrying the mapped statement id and the SQL, when no condition is
 * found.
 */
package plus.ibatis.hbatis.plugins.blockAttack;

import java.lang.reflect.InvocationTargetException;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.update.Update;

import org.apache.ibatis.mapping.SqlCommandType;

import plus.ibatis.hbatis.plugins.InnerInterceptor;
import plus.ibatis.hbatis.plugins.InnerInterceptorContext;

/**
 * interceptor of blockAttack data sql
 */
public class BlockAttackInnerInterceptor implements InnerInterceptor {

	public boolean accept(SqlCommandType cmdType) {
		// Only UPDATE and DELETE are checked; INSERT, SELECT and a null command type are let
		// through.
		return SqlCommandType.UPDATE.equals(cmdType) || SqlCommandType.DELETE.equals(cmdType);
	}

	@Override
	public void beforeUpdate(InnerInterceptorContext ctx) throws InvocationTargetException, IllegalAccessException {
		if (!accept(ctx.getSqlCommandType())) {
			return;
		}
		// The statement is parsed, and only a WHERE clause of the UPDATE or DELETE itself counts;
		// any other statement has none.
		String sql = ctx.getBoundSql().getSql();
		Statement st;
		try {
			st = CCJSqlParserUtil.parse(sql);
		} catch (JSQLParserException e) {
			// SQL that JSqlParser cannot read stops the statement with a RuntimeException rather
			// than being let through unchecked.
			throw new RuntimeException(e);
		}
		// An UPDATE with "where 1=1" has a WHERE expression and passes; only a missing clause is
		// rejected.
		Expression where = st instanceof Update ? ((Update) st).getWhere() : st instanceof Delete ? ((Delete) st).getWhere() : null;
		if (where == null) {
			throw new SqlBlockAttackException(ctx.getMappedStatement().getId(), sql);
		}
	}
}
