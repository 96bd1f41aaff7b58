package plus.ibatis.hbatis.orm.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.apache.ibatis.mapping.ResultFlag;
import org.apache.ibatis.mapping.ResultMapping;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.scripting.xmltags.XMLScriptBuilder;
import org.apache.ibatis.session.Configuration;

import plus.ibatis.hbatis.core.meta.FieldMeta;
import plus.ibatis.hbatis.core.metaDescriber.EntityClassDescriber;
import plus.ibatis.hbatis.core.metaDescriber.EntityFieldDescriber;

/**
 * helper for building dynamic sql
 */
public class SqlBuilderHelper {
	private SqlBuilderHelper() {
	}

	/**
	 * sql sources cached by sqlSourceId.
	 * if you can't make sure same sqlSourceId is result same sqlSource,please use non cache method
	 */
	private static Map<String, SqlSource> sqlCache = new ConcurrentHashMap<>();

	/**
	 * build primary where sql
	 *
	 * @param mapping desc
	 * @return result
	 */
	public static String buildPrimaryWhereSql(EntityClassDescriber<?> mapping) {
		// Key columns are joined with " and " in the order getPrimaryKeys returns them. For keys
		// id and code this gives "`id`=#{id,jdbcType=..} and `code`=#{code,jdbcType=..}". With no keys
		// the result is an empty string.
		var sb = new StringBuilder();
		var keyFields = mapping.getPrimaryKeys();
		int keyIndex = 0;
		for (EntityFieldDescriber fd : keyFields) {
			if (keyIndex > 0) {
				sb.append(" and ");
			}
			var prop = fd.getField().getName();
			FieldMeta fm = fd.getFieldMeta();
			sb.append("`").append(fm.getColumnName()).append("`=");
			sb.append("#{")
					.append(prop)
					.append(",jdbcType=")
					.append(fm.getJdbcType())
					.append("}");
			keyIndex++;
		}
		return sb.toString();
	}


	/**
	 * The first script built for an id is the one cached. Later calls with the same id return it
	 * and ignore sqlScript and paramType.
	 */
	public static SqlSource buildScriptSqlSource(String sqlSourceId, String sqlScript, Class<?> paramType, Configuration configuration) {
		// The get and the put are separate steps, so two threads can both build and store a source
		// for the same id. The last put is the one kept.
		var sqlSource = sqlCache.get(sqlSourceId);
		if (sqlSource == null) {
			// The script is wrapped in a script element so that dynamic tags such as if and
			// foreach are parsed the way they are in mapper XML.
			var xnode = XNodeUtil.getRootNode("<script>" + sqlScript + "</script>");
			var scriptBuilder = new XMLScriptBuilder(configuration, xnode, paramType);
			sqlSource = scriptBuilder.parseScriptNode();
			sqlCache.put(sqlSourceId, sqlSource);
			return sqlSource;
		}
		return sqlSource;
	}

	/**
	 * get sql source,if not exists return null
	 *
	 * @param sqlSourceId sql source id
	 * @return sql source
	 */
	public static SqlSource getScriptSqlSource(String sqlSourceId) {
		return sqlCache.get(sqlSourceId);
	}

	/**
	 * get sql source,if not exists build it from the script returned by the function
	 *
	 * @param sqlSourceId sql source id
	 * @return sql source
	 */
	public static SqlSource getScriptSqlSourceIfAbsent(String sqlSourceId, Class<?> paramType, Configuration cfg, Function<Configuration, String> fn) {
		// fn runs only on a cache miss, so the script text is only produced when it is needed.
		var sqlSource = sqlCache.get(sqlSourceId);
		if (sqlSource == null) {
			var sqlScript = fn.apply(cfg);
			var xnode = XNodeUtil.getRootNode("<script>" + sqlScript + "</script>");
			var scriptBuilder = new XMLScriptBuilder(cfg, xnode, paramType);
			sqlSource = scriptBuilder.parseScriptNode();
			sqlCache.put(sqlSourceId, sqlSource);
			return sqlSource;
		}
		return sqlSource;
	}

	/**
	 * result mappings of the entity: each base column to its property, key columns flagged as ids
	 *
	 * @param configuration configuration
	 * @param mapping       desc
	 * @return result mappings
	 */
	public static List<ResultMapping> buildResultMappingList(Configuration configuration, EntityClassDescriber<?> mapping) {
		List<ResultMapping> mappings = new ArrayList<>();
		for (EntityFieldDescriber fd : mapping.getFieldDescribers()) {
			FieldMeta fm = fd.getFieldMeta();
			if (fm.isNormalType()) {
				List<ResultFlag> flags = new ArrayList<>();
				if (fm.isPrimaryKey()) {
					flags.add(ResultFlag.ID);
				}
				mappings.add(new ResultMapping.Builder(configuration, fm.getPropertyName(), fm.getColumnName(), fm.getType())
						.flags(flags).build());
			}
		}
		return mappings;
	}

	/**
	 * the base-typed columns that an insert writes
	 *
	 * @param mapping desc
	 * @return field metas
	 */
	public static List<FieldMeta> getInsertableFields(EntityClassDescriber<?> mapping) {
		List<FieldMeta> fields = new ArrayList<>();
		for (EntityFieldDescriber fd : mapping.getFieldDescribers()) {
			FieldMeta fm = fd.getFieldMeta();
			if (fm.isNormalType() && fm.isInsertable()) {
				fields.add(fm);
			}
		}
		return fields;
	}

	/**
	 * the base-typed columns that an update sets; key columns are never set
	 *
	 * @param mapping desc
	 * @return field metas
	 */
	public static List<FieldMeta> getUpdatableFields(EntityClassDescriber<?> mapping) {
		List<FieldMeta> fields = new ArrayList<>();
		for (EntityFieldDescriber fd : mapping.getFieldDescribers()) {
			FieldMeta fm = fd.getFieldMeta();
			if (fm.isNormalType() && fm.isUpdatable() && !fm.isPrimaryKey()) {
				fields.add(fm);
			}
		}
		return fields;
	}

	/**
	 * parameter of a field, e.g. #{item.name,jdbcType=VARCHAR} for prefix "item."
	 *
	 * @param prefix prefix of the property, "" for the parameter itself
	 * @param fm     field meta
	 * @return parameter sql
	 */
	public static String buildParamSql(String prefix, FieldMeta fm) {
		return "#{" + prefix + fm.getPropertyName() + ",jdbcType=" + fm.getJdbcType() + "}";
	}

	/**
	 * where-clause script matching each non-null base-typed property by equality; no condition
	 * when none is set
	 *
	 * @param mapping desc
	 * @return script
	 */
	public static String buildSelectiveWhereSql(EntityClassDescriber<?> mapping) {
		var sb = new StringBuilder("<where>");
		for (EntityFieldDescriber fd : mapping.getFieldDescribers()) {
			FieldMeta fm = fd.getFieldMeta();
			if (fm.isNormalType()) {
				sb.append("<if test=\"").append(fm.getPropertyName()).append(" != null\"> and `")
						.append(fm.getColumnName()).append("`=").append(buildParamSql("", fm)).append("</if>");
			}
		}
		return sb.append("</where>").toString();
	}
}
