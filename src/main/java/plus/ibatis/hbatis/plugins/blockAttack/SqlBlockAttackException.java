/*
 * Exception that carries the statement id and SQL of a rejected statement; no message is passed to
 * the superclass, so details are read through the getters.
 */
package plus.ibatis.hbatis.plugins.blockAttack;

/**
 * sql block attack exception
 */
public class SqlBlockAttackException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	/**
	 * sql statement
	 */
	private String sql;
	/**
	 * statement id
	 */
	private String statementId;

	public SqlBlockAttackException(String statementId, String sql) {
		this.statementId = statementId;
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}

	public String getStatementId() {
		return statementId;
	}
}
