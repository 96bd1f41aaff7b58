/*
 * Mutable holder that pairs an entity class with its table name; both fields can be set by the
 * constructor or the setters, and stay null until one of them runs.
 */
package plus.ibatis.hbatis.core.meta;

/**
 * 表对应的实体对象元
 */
public class EntityMeta<T> {
    private String tableName;
    private Class<T> entityClass;

    public EntityMeta() {

    }

    public EntityMeta(Class<T> clazz, String tableName) {
        this.tableName = tableName;
        this.entityClass = clazz;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setEntityClass(Class<T> entityClass) {
        this.entityClass = entityClass;
    }


    public String getTableName() {
        return tableName;
    }

    public Class<T> getEntityClass() {
        return entityClass;
    }

}
