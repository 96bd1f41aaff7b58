package plus.ibatis.hbatis.plugins;

import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.plugin.Invocation;

/**
 * The context of one intercepted call, handed to each inner interceptor in turn.
 */
public class InnerInterceptorContext implements PluginContext {
	/**
	 * Attributes live only as long as this context, one intercepted call.
	 */
	private final Map<String, Object> attributes = new HashMap<>();
	private final Invocation invocation;
	private final MappedStatement mappedStatement;
	private final Object parameter;
	/**
	 * Not final: bound on the first getBoundSql when not passed in.
	 */
	private BoundSql boundSql;
	/**
	 * Set by inner interceptors; nothing in this class reads it.
	 */
	private boolean sqlChanged;

	/**
	 * @param invocation      the intercepted MyBatis call
	 * @param mappedStatement the statement it runs
	 * @param parameter       the statement's parameter object
	 * @param boundSql        the bound SQL, or null to bind it from the parameter when first asked
	 */
	public InnerInterceptorContext(Invocation invocation, MappedStatement mappedStatement, Object parameter, BoundSql boundSql) {
		this.invocation = invocation;
		this.mappedStatement = mappedStatement;
		this.parameter = parameter;
		this.boundSql = boundSql;
	}

	public Invocation getInvocation() {
		return invocation;
	}

	public MappedStatement getMappedStatement() {
		return mappedStatement;
	}

	public SqlCommandType getSqlCommandType() {
		return mappedStatement.getSqlCommandType();
	}

	public BoundSql getBoundSql() {
		if (boundSql == null) {
			// Binding evaluates the dynamic SQL against the parameter, and happens at most once,
			// so every later caller gets the same BoundSql object.
			boundSql = mappedStatement.getBoundSql(parameter);
		}
		return boundSql;
	}

	public boolean isSqlChanged() {
		return sqlChanged;
	}

	public void setSqlChanged(boolean sqlChanged) {
		this.sqlChanged = sqlChanged;
	}

	@Override
	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public void clear() {
		attributes.clear();
	}

	@Override
	public void removeAttribute(String name) {
		attributes.remove(name);
	}
}
