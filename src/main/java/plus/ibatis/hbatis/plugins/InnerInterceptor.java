package plus.ibatis.hbatis.plugins;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;

import org.apache.ibatis.executor.statement.StatementHandler;

/**
 * InnerInterceptor
 */
public interface InnerInterceptor {

	/**
	 * before getBoundSql
	 *
	 * @param sh sh
	 */
	default void beforeGetBoundSql(StatementHandler sh) {

	}

	/**
	 * before prepare
	 *
	 * @param sh              sh
	 * @param connections     connections
	 * @param transactionTimeout transactionTimeout
	 * @param ctx             ctx
	 */
	default void beforePrepare(StatementHandler sh, Connection connections
			, Integer transactionTimeout, InnerInterceptorContext ctx) {

	}

	/**
	 * before query
	 *
	 * @param ctx context
	 * @throws InvocationTargetException invocation target exception
	 * @throws IllegalAccessException    illegal access exception
	 */
	default void beforeQuery(InnerInterceptorContext ctx) throws InvocationTargetException, IllegalAccessException {

	}

	/**
	 * before update
	 *
	 * @param ctx context
	 * @throws InvocationTargetException invocation target exception
	 * @throws IllegalAccessException    illegal access exception
	 */
	default void beforeUpdate(InnerInterceptorContext ctx) throws InvocationTargetException, IllegalAccessException {

	}
}
