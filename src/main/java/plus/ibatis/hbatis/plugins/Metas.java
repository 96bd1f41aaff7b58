package plus.ibatis.hbatis.plugins;

import org.apache.ibatis.mapping.BoundSql;

/**
 * Read-only views of MyBatis objects.
 */
public final class Metas {
	private Metas() {
	}

	/**
	 * @param boundSql bound SQL
	 * @return a view of it
	 */
	public static BoundSqlMeta boundSql(BoundSql boundSql) {
		// Each call wraps anew. The view holds the BoundSql itself, so later changes to it show
		// through.
		return new BoundSqlMeta(boundSql);
	}

	/**
	 * A view of a BoundSql.
	 */
	public static final class BoundSqlMeta {
		private final BoundSql boundSql;

		private BoundSqlMeta(BoundSql boundSql) {
			this.boundSql = boundSql;
		}

		/**
		 * @return the SQL text, with ? for its parameters
		 */
		public String sql() {
			return boundSql.getSql();
		}
	}
}
