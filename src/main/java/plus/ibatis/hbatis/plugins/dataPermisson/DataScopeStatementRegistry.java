/*
 * Holds data scope definitions in two concurrent maps: one for statements keyed by statement id,
 * and one for global scopes keyed by code. On first use of the class, the static block loads
 * /META-INF/dataScope.xml if it is on the classpath. Registering a statement merges in every
 * global scope named in its comma-separated withScopes, adding only the keys the statement lacks.
 * Globals must therefore be registered before the statements that name them, or the merge finds
 * nothing and is skipped. The XML loader keeps this order.
 */
package plus.ibatis.hbatis.plugins.dataPermisson;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import plus.ibatis.hbatis.plugins.PluginUtils;

/**
 * DataScopeStatementRegistry
 */
public class DataScopeStatementRegistry {
	private static final Logger log = LoggerFactory.getLogger(DataScopeStatementRegistry.class);
	private DataScopeStatementRegistry() {
	}

	/**
	 * Field initializers come before the static block, so both maps exist when the file load runs.
	 */
	private static Map<String, DataScopeDefine> statementDataScope = new ConcurrentHashMap<>();
	private static Map<String, DataScopeDefine> globalDataScope = new ConcurrentHashMap<>();

	static {
		// A malformed file throws from this block, which Java reports as an
		// ExceptionInInitializerError, and the class becomes unusable.
		registFromClassPath("/META-INF/dataScope.xml");
	}

	/**
	 * check exists
	 *
	 * @param statementId id
	 * @return true/ false
	 */
	public static boolean containsDefine(String statementId) {
		return statementDataScope.containsKey(statementId);
	}

	/**
	 * get define by id
	 *
	 * @param statementId id
	 * @return scope definition
	 */
	public static DataScopeDefine getDefine(String statementId) {
		return statementDataScope.get(statementId);
	}

	/**
	 * regist data scope
	 *
	 * @param statementId id
	 * @param define scope definition
	 */
	public static void regist(String statementId, DataScopeDefine define) {

		if (define.getWithScopes() != null) {
			// Codes are split on commas without trimming, so "org,dept" looks up "org" and "dept",
			// but "org, dept" looks up " dept".
			String[] scopes = define.getWithScopes().split(",");
			for (String scope : scopes) {
				DataScopeDefine gs = getGlobal(scope);
				// The merge mutates define in place, which is why its return value can be ignored
				// here.
				mergeGlobalDefine(gs, define);
			}
		}
		log.info("Regist datascope :{}", define);
		// A later registration for the same id replaces the earlier one.
		statementDataScope.put(statementId, define);
	}

	private static DataScopeDefine mergeGlobalDefine(DataScopeDefine globalDef, DataScopeDefine define) {
		// An unknown code or empty global scope leaves the statement's definition as it was.
		if (globalDef == null || globalDef.isEmpty()) return define;

		for (DataScopeDefine.Definition gd : globalDef.getDefinitions()) {
			// Example: the global scope has keys dept and org and the statement already defines
			// dept, so only org is added.
			var d = define.getDefinition(gd.getKey());
			// keep the statement's own definition for the same key
			if (d == null) {
				define.addDefinition(gd);
			}
		}
		return define;
	}

	/**
	 * add global data scope
	 *
	 * @param code code
	 * @param define scope definition
	 */
	public static void registGlobal(String code, DataScopeDefine define) {
		log.info("Regist global datascope :{}", define);
		// Re-registering a code replaces the old scope, but statements already merged keep the
		// definitions they copied in.
		globalDataScope.put(code, define);
	}

	/**
	 * get by Global Scope-code
	 *
	 * @param code code
	 * @return scope definition
	 */
	public static DataScopeDefine getGlobal(String code) {
		return globalDataScope.get(code);
	}

	/**
	 * regist from xml file
	 *
	 * @param xmlClassPath xmlClassPath
	 */
	public static void registFromClassPath(String xmlClassPath) {
		log.debug("Regist datascope defines by path:{}", xmlClassPath);
		// The leading slash makes the path resolve from the classpath root, not from this class's
		// package.
		var in = DataScopeStatementRegistry.class.getResourceAsStream(xmlClassPath);
		if (in == null) {
			// A missing file is not an error; nothing is registered.
			log.info("DataScope resource not exists!");
			return;
		}
		DefinitionDoc doc = null;
		try {
			doc = PluginUtils.readXml(in, DefinitionDoc.class);
		} catch (JAXBException e) {
			throw new RuntimeException("Read datascope definition error", e);
		}
		// Globals are registered before statements so that the statements' withScopes merges can
		// find them.
		var gsDefines = doc.getGlobalScopes() == null ? null : doc.getGlobalScopes().getScopeDefines();
		if (gsDefines != null) {
			for (DataScopeDefine r : gsDefines) {
				registGlobal(r.getId(), r);
			}
		}

		var sts = doc.getScopeStatements() == null ? null: doc.getScopeStatements().getScopeDefines();
		if (sts != null) {
			for (DataScopeDefine r : sts) {
				regist(r.getId(), r);
			}
		}


	}

	// xml read
	@XmlRootElement(name = "root")
	@XmlAccessorType(XmlAccessType.FIELD)
	static class DefinitionDoc {
		/**
		 * Maps the <global> element under <root>; the <statements> element below uses the same
		 * ScopeStatements shape.
		 */
		@XmlElement(name = "global")
		private ScopeStatements globalScopes;
		@XmlElement(name = "statements")
		private ScopeStatements scopeStatements;

		public ScopeStatements getScopeStatements() {
			return scopeStatements;
		}

		public ScopeStatements getGlobalScopes() {
			return globalScopes;
		}

		public void setGlobalScopes(ScopeStatements gd) {
			this.globalScopes = gd;
		}
	}

	/**
	 * Field access lets JAXB fill private fields directly, so scopeStatements needs no setter.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	static class ScopeStatements {
		/**
		 * Each <statement> child becomes one DataScopeDefine, and its id is used as the registry
		 * key.
		 */
		@XmlElements(@XmlElement(name = "statement"))
		private List<DataScopeDefine> scopeDefines;

		public List<DataScopeDefine> getScopeDefines() {
			return scopeDefines;
		}

		public void setScopeDefines(List<DataScopeDefine> scopeDefines) {
			this.scopeDefines = scopeDefines;
		}
	}
}
