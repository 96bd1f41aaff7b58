package plus.ibatis.hbatis.plugins;

/**
 * plugin context
 */
public interface PluginContext {

	/**
	 * set attribute
	 *
	 * @param name  name
	 * @param value value
	 */
	void setAttribute(String name, Object value);

	/**
	 * get attribute return null if absence
	 *
	 * @param name name
	 * @return value
	 */
	Object getAttribute(String name);

	/**
	 * clear all attributes
	 */
	void clear();

	/**
	 * remove attribute
	 *
	 * @param name name
	 */
	void removeAttribute(String name);
}
