package plus.ibatis.hbatis.plugins.dataPermisson;

import java.util.List;
import java.util.Map;

/**
 * The data scopes of the current thread: the values allowed for each scope key, and whether data scope is ignored.
 */
public final class DataScopeContext {
	/**
	 * Values stay with the thread until clear, so on pooled threads callers must clear after each
	 * unit of work.
	 */
	private static final ThreadLocal<Map<String, List<String>>> DATA_SCOPES = new ThreadLocal<>();
	private static final ThreadLocal<Boolean> IGNORE = new ThreadLocal<>();

	private DataScopeContext() {
	}

	/**
	 * @return whether the current thread ignores data scope
	 */
	public static boolean isIgnore() {
		// An unset flag counts as not ignored.
		return Boolean.TRUE.equals(IGNORE.get());
	}

	/**
	 * @param ignore whether to ignore data scope
	 */
	public static void setIgnore(boolean ignore) {
		IGNORE.set(ignore);
	}

	/**
	 * @return scope key to its allowed values, or null if not set
	 */
	public static Map<String, List<String>> getDataScopes() {
		return DATA_SCOPES.get();
	}

	/**
	 * @param dataScopes scope key to its allowed values
	 */
	public static void setDataScopes(Map<String, List<String>> dataScopes) {
		DATA_SCOPES.set(dataScopes);
	}

	/**
	 * Clears the scopes and the ignore flag of the current thread.
	 */
	public static void clear() {
		// remove rather than setting null, so nothing stays held by the thread.
		DATA_SCOPES.remove();
		IGNORE.remove();
	}
}
