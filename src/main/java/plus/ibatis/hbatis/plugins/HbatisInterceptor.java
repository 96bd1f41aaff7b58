package plus.ibatis.hbatis.plugins;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;

/**
 * The MyBatis interceptor that runs inner interceptors, in the order given, before each intercepted
 * call, then proceeds with the call as they left it (an inner interceptor may replace its
 * arguments, such as the MappedStatement of a query).
 */
@Intercepts({
		// MyBatis finds each method by these argument types. intercept relies on query and update
		// having the statement at args[0] and the parameter at args[1].
		@Signature(type = Executor.class, method = "query", args = { MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class }),
		@Signature(type = Executor.class, method = "update", args = { MappedStatement.class, Object.class }),
		@Signature(type = StatementHandler.class, method = "prepare", args = { Connection.class, Integer.class }),
		@Signature(type = StatementHandler.class, method = "getBoundSql", args = {}) })
public class HbatisInterceptor implements Interceptor {
	// Inner interceptors run in the order they were added.
	private final List<InnerInterceptor> innerInterceptors = new ArrayList<>();

	public HbatisInterceptor(InnerInterceptor... innerInterceptors) {
		this.innerInterceptors.addAll(Arrays.asList(innerInterceptors));
	}

	/**
	 * Adds an inner interceptor after those already held.
	 *
	 * @param innerInterceptor inner interceptor
	 */
	public void addInnerInterceptor(InnerInterceptor innerInterceptor) {
		innerInterceptors.add(innerInterceptor);
	}

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		Object[] args = invocation.getArgs();
		String method = invocation.getMethod().getName();
		if (invocation.getTarget() instanceof Executor) {
			// The bound SQL is left null and bound on first use. One context serves every inner
			// interceptor of this call, so attributes set by one are seen by the next.
			var ctx = new InnerInterceptorContext(invocation, (MappedStatement) args[0], args[1], null);
			for (InnerInterceptor ii : innerInterceptors) {
				if ("query".equals(method)) {
					ii.beforeQuery(ctx);
				} else {
					ii.beforeUpdate(ctx);
				}
			}
		} else {
			var sh = (StatementHandler) invocation.getTarget();
			if ("prepare".equals(method)) {
				// A handler already holds its bound SQL, so it is passed in and no parameter is
				// needed to bind it.
				var ctx = new InnerInterceptorContext(invocation, mappedStatement(sh), null, sh.getBoundSql());
				for (InnerInterceptor ii : innerInterceptors) {
					ii.beforePrepare(sh, (Connection) args[0], (Integer) args[1], ctx);
				}
			} else {
				// getBoundSql passes only the handler; no context is made.
				for (InnerInterceptor ii : innerInterceptors) {
					ii.beforeGetBoundSql(sh);
				}
			}
		}
		// proceed uses the same args array, so arguments replaced in it by inner interceptors take
		// effect.
		return invocation.proceed();
	}

	/**
	 * The statement of a handler, read through the plug-in proxies of other interceptors and the
	 * delegate of a RoutingStatementHandler.
	 */
	private static MappedStatement mappedStatement(StatementHandler sh) {
		Object target = sh;
		// Every plug-in wraps the handler in a JDK proxy whose Plugin handler keeps the wrapped
		// object as "target". Unwrap until the real handler is reached.
		while (Proxy.isProxyClass(target.getClass())) {
			target = SystemMetaObject.forObject(Proxy.getInvocationHandler(target)).getValue("target");
		}
		MetaObject mo = SystemMetaObject.forObject(target);
		// A RoutingStatementHandler keeps the real handler in "delegate"; other handlers hold the
		// statement themselves.
		if (mo.hasGetter("delegate")) {
			mo = SystemMetaObject.forObject(mo.getValue("delegate"));
		}
		return (MappedStatement) mo.getValue("mappedStatement");
	}
}
