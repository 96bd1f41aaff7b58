package plus.ibatis.hbatis.plugins;

import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;

/**
 * Helpers of the plug-ins.
 */
public final class PluginUtils {
	private PluginUtils() {
	}

	/**
	 * A copy of a statement that runs another SQL text with the parameters of a bound SQL.
	 *
	 * @param ms       statement to copy
	 * @param boundSql bound SQL whose parameter mappings and additional parameters (foreach, bind) are kept
	 * @param sql      SQL text to run; its ? must match the parameter mappings
	 * @return the new statement, with the same id
	 */
	public static MappedStatement newMappedStatement(MappedStatement ms, BoundSql boundSql, String sql) {
		var cfg = ms.getConfiguration();
		// The new SqlSource ignores the statement's own SQL and returns the given text for any
		// parameter.
		MappedStatement.Builder b = new MappedStatement.Builder(cfg, ms.getId(), param -> {
			// The parameter mappings are those captured from boundSql; only the parameter object
			// comes from the call.
			BoundSql bs = new BoundSql(cfg, sql, boundSql.getParameterMappings(), param);
			// Additional parameters hold the values that foreach and bind made during the first
			// binding; without them, placeholders naming those values would not resolve.
			boundSql.getAdditionalParameters().forEach(bs::setAdditionalParameter);
			return bs;
		}, ms.getSqlCommandType());
		// Everything that affects execution, caching, keys or result mapping is copied. The
		// builder takes key and result-set names as one string, hence join.
		b.resource(ms.getResource()).parameterMap(ms.getParameterMap()).resultMaps(ms.getResultMaps())
				.fetchSize(ms.getFetchSize()).timeout(ms.getTimeout()).statementType(ms.getStatementType())
				.resultSetType(ms.getResultSetType()).cache(ms.getCache()).flushCacheRequired(ms.isFlushCacheRequired())
				.useCache(ms.isUseCache()).resultOrdered(ms.isResultOrdered()).keyGenerator(ms.getKeyGenerator())
				.keyProperty(join(ms.getKeyProperties())).keyColumn(join(ms.getKeyColumns()))
				.databaseId(ms.getDatabaseId()).lang(ms.getLang()).resultSets(join(ms.getResultSets()))
				.dirtySelect(ms.isDirtySelect());
		return b.build();
	}

	private static String join(String[] names) {
		// null stays null; {"id","code"} becomes "id,code".
		return names == null ? null : String.join(",", names);
	}

	/**
	 * Reads an XML document with JAXB.
	 *
	 * @param in    XML
	 * @param clazz class of the root element
	 * @param <T>   type of the root element
	 * @return the document
	 * @throws JAXBException if the XML does not fit the class
	 */
	public static <T> T readXml(InputStream in, Class<T> clazz) throws JAXBException {
		// A new JAXBContext is created on every call. clazz.cast throws ClassCastException when
		// the unmarshalled object is not of clazz.
		return clazz.cast(JAXBContext.newInstance(clazz).createUnmarshaller().unmarshal(in));
	}
}
