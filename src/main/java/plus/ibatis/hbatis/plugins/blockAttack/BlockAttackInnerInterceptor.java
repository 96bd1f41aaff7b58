package plus.ibatis.hbatis.plugins.blockAttack;

import java.lang.reflect.InvocationTargetException;

import org.apache.ibatis.mapping.SqlCommandType;

import plus.ibatis.hbatis.plugins.InnerInterceptor;
import plus.ibatis.hbatis.plugins.InnerInterceptorContext;

/**
 * interceptor of blockAttack data sql
 */
public class BlockAttackInnerInterceptor implements InnerInterceptor {

	/**
	 * Only UPDATE and DELETE are checked. SELECT and INSERT always pass.
	 */
	public boolean accept(SqlCommandType cmdType) {
		return SqlCommandType.UPDATE.equals(cmdType) || SqlCommandType.DELETE.equals(cmdType);
	}

	@Override
	public void beforeUpdate(InnerInterceptorContext ctx) throws InvocationTargetException, IllegalAccessException {
		if (!accept(ctx.getSqlCommandType())) {
			return;
		}
		// This is a plain substring test with no case sensitivity. The word "where" inside a
		// literal, a column name or a subquery also satisfies it.
		String sql = ctx.getBoundSql().getSql();
		if (!sql.toLowerCase().contains("where")) {
			throw new SqlBlockAttackException(ctx.getMappedStatement().getId(), sql);
		}
	}
}
