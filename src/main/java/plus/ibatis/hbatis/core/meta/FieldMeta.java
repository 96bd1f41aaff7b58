/*
 * Column metadata of one entity property. The owning entity, Java type, property name and column
 * name are fixed at construction. The other settings are changed afterwards through setters: JDBC
 * type, key flag and strategy, insert and update flags, length, nullability, comment and index
 * flag. AbstractEntityNode keys its field nodes by the property name, and FieldNode quotes the
 * column name.
 */
package plus.ibatis.hbatis.core.meta;

import plus.ibatis.hbatis.core.IdStrategy;
import plus.ibatis.hbatis.core.type.JdbcType;
import plus.ibatis.hbatis.core.util.DefaultJdbcTypeRegistry;

/**
 * 实体字段对应的列元
 */
public class FieldMeta {
    private final EntityMeta<?> entityMeta;
    private final Class<?> type;
    private final String propertyName;
    private final String columnName;
    /**
     * Stays null until setJdbcType assigns it.
     */
    private JdbcType jdbcType;
    private boolean primaryKey;
    private IdStrategy idStrategy;
    private Class<?> idStrategyClass;
    /**
     * updatable, insertable and nullable start as true; primaryKey and indexed start as false, and
     * length starts at 0 until set.
     */
    private boolean updatable = true;
    private boolean insertable = true;
    private int length;
    private boolean nullable = true;
    private String comment;
    private boolean indexed;

    /**
     * 列名为空时使用属性名
     */
    public FieldMeta(EntityMeta<?> entityMeta, Class<?> type, String propertyName, String columnName) {
        this.entityMeta = entityMeta;
        this.type = type;
        this.propertyName = propertyName;
        // A null or empty column name falls back to the property name, so property title with no
        // column name maps to column title.
        this.columnName = columnName == null || columnName.isEmpty() ? propertyName : columnName;
    }

    public EntityMeta<?> getEntityMeta() {
        return entityMeta;
    }

    public Class<?> getType() {
        return type;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getColumnName() {
        return columnName;
    }

    public JdbcType getJdbcType() {
        return jdbcType;
    }

    public void setJdbcType(JdbcType jdbcType) {
        this.jdbcType = jdbcType;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public IdStrategy getIdStrategy() {
        return idStrategy;
    }

    public void setIdStrategy(IdStrategy idStrategy) {
        this.idStrategy = idStrategy;
    }

    public Class<?> getIdStrategyClass() {
        return idStrategyClass;
    }

    public void setIdStrategyClass(Class<?> idStrategyClass) {
        this.idStrategyClass = idStrategyClass;
    }

    public boolean isUpdatable() {
        return updatable;
    }

    public void setUpdatable(boolean updatable) {
        this.updatable = updatable;
    }

    public boolean isInsertable() {
        return insertable;
    }

    public void setInsertable(boolean insertable) {
        this.insertable = insertable;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isIndexed() {
        return indexed;
    }

    public void setIndexed(boolean indexed) {
        this.indexed = indexed;
    }

    /**
     * 是否为基础数据类型（{@link DefaultJdbcTypeRegistry} 中有默认JDBC类型）
     *
     * @return true 基础数据类型
     */
    public boolean isNormalType() {
        // True when the registry has a default JDBC type for this exact class; for example,
        // Integer gives INTEGER. A class that is not registered, such as List, gives false.
        return DefaultJdbcTypeRegistry.getDefaultJdbcType(type) != null;
    }
}
