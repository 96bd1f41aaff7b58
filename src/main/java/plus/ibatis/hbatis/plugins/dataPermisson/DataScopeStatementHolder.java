package plus.ibatis.hbatis.plugins.dataPermisson;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ibatis.mapping.MappedStatement;

import plus.ibatis.hbatis.plugins.dataPermisson.annotations.DataColumn;
import plus.ibatis.hbatis.plugins.dataPermisson.annotations.DataScope;
import plus.ibatis.hbatis.plugins.dataPermisson.annotations.DataScopeIgnore;

/**
 * resolves data scope definitions of mapped statements
 */
class DataScopeStatementHolder {
	private DataScopeStatementHolder(){}

	/**
	 * mark statement that has been read
	 */
	private static Set<String> statementReadFlag;

	static {
		statementReadFlag = ConcurrentHashMap.newKeySet();
	}

	/**
	 * get DataScopeDefine from annotation
	 *
	 * @param ms mappedStatement
	 * @return scope definition, or null if none
	 */
	public static DataScopeDefine getDataScopeDefine(MappedStatement ms) {
		String statementId = ms.getId();
		DataScopeDefine define = DataScopeStatementRegistry.getDefine(statementId);
		// Definitions that are already registered, from XML or from an earlier read, take priority
		// over annotations.
		if (define != null) return define;
		// define is null here, so a statement already read without an annotation returns null.
		if (statementReadFlag.contains(statementId)) return define;
		DataScope ds = null;
		try {
			ds = readDataScope(ms);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		statementReadFlag.add(statementId);
		if (ds == null) return null;
		DataScopeDefine dsDef = new DataScopeDefine();
		dsDef.setId(statementId);
		String[] globalCodes = ds.withScopes();
		if (globalCodes != null && globalCodes.length > 0) {
			// Scope codes are stored as one comma-separated string. Registration splits them again
			// to merge the global definitions.
			dsDef.setWithScopes(String.join(",", globalCodes));
		}
		for (DataColumn dc : ds.values()) {
			DataScopeDefine.Definition def = new DataScopeDefine.Definition();
			def.setKey(dc.key());
			def.setColumnAlias(dc.alias());
			def.setColumn(dc.column());
			def.setDataType(dc.dataType());
			dsDef.addDefinition(def);
		}
		DataScopeStatementRegistry.regist(statementId, dsDef);
		return dsDef;
	}

	/**
	 * read datascope from Annotation
	 *
	 * @param ms mappedStatement
	 * @return the DataScope annotation of the mapper method, or null if absent or ignored
	 * @throws ClassNotFoundException if the mapper class cannot be loaded
	 */
	private static DataScope readDataScope(MappedStatement ms) throws ClassNotFoundException {
		String statementId = ms.getId();
		// The id is split at its last dot into the mapper class and the method name, for example
		// "a.b.UserMapper.list" gives "a.b.UserMapper" and "list".
		String className = statementId.substring(0, statementId.lastIndexOf("."));
		String methodName = statementId.substring(statementId.lastIndexOf(".") + 1);

		Class cla = Class.forName(className);
		Method[] methods = cla.getMethods();
		// Only public methods are searched, and the first overload with a matching name is used.
		for (Method m : methods) {
			if (m.getName().equals(methodName)) {
				// check if ignore data scope
				if (m.isAnnotationPresent(DataScopeIgnore.class)) {
					DataScopeIgnore dsIgnore = m.getAnnotation(DataScopeIgnore.class);
					// When DataScopeIgnore has value false, the method's DataScope annotation
					// still applies.
					if (dsIgnore.value()) return null;
				}
				return m.getAnnotation(DataScope.class);
			}
		}
		return null;
	}
}
