package plus.ibatis.hbatis.plugins.dataPermisson;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The data scope definition of a statement (or of a global code): one statement element of dataScope.xml,
 * {@code <statement id="..." withScopes="a,b"><definition key="..." column="..." columnAlias="..." dataType="java.lang.Long"/></statement>}
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DataScopeDefine {
	/**
	 * statement id, or the code of a global definition
	 */
	@XmlAttribute
	private String id;
	/**
	 * comma-separated codes of global definitions merged in
	 */
	@XmlAttribute
	private String withScopes;
	/**
	 * Starts as an empty list, so isEmpty and getDefinition work on a statement element with no
	 * definition children.
	 */
	@XmlElement(name = "definition")
	private List<Definition> definitions = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWithScopes() {
		return withScopes;
	}

	public void setWithScopes(String withScopes) {
		this.withScopes = withScopes;
	}

	/**
	 * Returns the list itself, so adding to or removing from it changes this define.
	 */
	public List<Definition> getDefinitions() {
		return definitions;
	}

	/**
	 * @param key scope key
	 * @return its definition, or null
	 */
	public Definition getDefinition(String key) {
		// Linear scan in document order; if two definitions share a key, the first one listed
		// wins.
		for (Definition d : definitions) {
			if (d.getKey().equals(key)) return d;
		}
		return null;
	}

	public void addDefinition(Definition definition) {
		definitions.add(definition);
	}

	public boolean isEmpty() {
		return definitions.isEmpty();
	}

	@Override
	public String toString() {
		return "DataScopeDefine[id=" + id + ", withScopes=" + withScopes + ", definitions=" + definitions + "]";
	}

	/**
	 * The column that one scope key restricts.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Definition {
		/**
		 * scope key, as in DataScopeContext
		 */
		@XmlAttribute
		private String key;
		@XmlAttribute
		private String column;
		/**
		 * alias of the column's table, empty for any table
		 */
		@XmlAttribute
		private String columnAlias;
		/**
		 * type of the values; numbers are written without quotes
		 */
		@XmlAttribute
		@XmlJavaTypeAdapter(ClassAdapter.class)
		private Class<?> dataType;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getColumn() {
			return column;
		}

		public void setColumn(String column) {
			this.column = column;
		}

		public String getColumnAlias() {
			return columnAlias;
		}

		public void setColumnAlias(String columnAlias) {
			this.columnAlias = columnAlias;
		}

		public Class<?> getDataType() {
			return dataType;
		}

		public void setDataType(Class<?> dataType) {
			this.dataType = dataType;
		}

		@Override
		public String toString() {
			// Example: key "dept", alias "t", column "dept_id", dataType Long gives
			// "dept->t.dept_id:Long"; with an empty alias it gives "dept->dept_id:Long".
			return key + "->" + (columnAlias == null || columnAlias.isEmpty() ? "" : columnAlias + ".") + column
					+ (dataType == null ? "" : ":" + dataType.getSimpleName());
		}
	}

	/**
	 * Class name to class.
	 */
	static class ClassAdapter extends XmlAdapter<String, Class<?>> {
		@Override
		public Class<?> unmarshal(String name) throws ClassNotFoundException {
			// Needs the fully qualified class name, such as java.lang.Long; an unknown name fails
			// with ClassNotFoundException.
			return Class.forName(name);
		}

		@Override
		public String marshal(Class<?> type) {
			// Writes the name that unmarshal reads back, so a class survives a marshal and
			// unmarshal round trip.
			return type.getName();
		}
	}
}
