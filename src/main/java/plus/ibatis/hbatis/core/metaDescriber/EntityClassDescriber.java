/*
 * Describes one entity class and turns its field describers into SQL column lists and a
 * primary-key subset. The constructor sets only the class, and the field describers and table
 * metadata come in later through setters. The column and key methods therefore depend on
 * setFieldDescribers having been called first.
 */
package plus.ibatis.hbatis.core.metaDescriber;

import java.util.List;
import java.util.stream.Collectors;

import plus.ibatis.hbatis.core.meta.EntityMeta;

/**
 * 数据库实体映射
 */
public class EntityClassDescriber<T> {

    private List<EntityFieldDescriber> fieldDescribers;
    private EntityMeta<T> entityMeta;
    private Class<T> entityClass;

    public EntityClassDescriber(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    public EntityMeta<T> getEntityMeta() {
        return entityMeta;
    }

    public void setEntityMeta(EntityMeta<T> entityMeta) {
        this.entityMeta = entityMeta;
    }

    public Class<T> getEntityClass() {
        return entityClass;
    }

    public List<EntityFieldDescriber> getFieldDescribers() {
        return fieldDescribers;
    }

    public void setFieldDescribers(List<EntityFieldDescriber> fieldDescribers) {
        this.fieldDescribers = fieldDescribers;
    }

    /**
     * 获取表中的字段集合（SELECT xxx, xxx）
     *
     * @return sql string
     */
    public String getTableColumns() {
        // With no fields the builder would stay empty and the trailing-comma removal would fail,
        // so this case is rejected first.
        if (fieldDescribers == null || fieldDescribers.isEmpty()) {
            throw new RuntimeException("None Define FieldMeta");
        }
        StringBuilder sb = new StringBuilder();
        for (EntityFieldDescriber fm : this.getFieldDescribers()) {
            sb.append("`").append(fm.getFieldMeta().getColumnName()).append("`,");
        }
        // Drops the final comma, so fields a and b give `a`,`b`.
        return sb.deleteCharAt(sb.length() - 1).toString();
    }

    /**
     * 获取表中以基础数据类型组成的字段集合（SELECT xxx, xxx）
     *
     * @return sql string
     */
    public String getTableBaseColumns() {
        if (fieldDescribers == null || fieldDescribers.isEmpty()) {
            throw new RuntimeException("None Define FieldMeta[entity:" + this.entityClass + "]");
        }
        StringBuilder sb = new StringBuilder();
        for (EntityFieldDescriber fm : this.getFieldDescribers()) {
            if (fm.getFieldMeta().isNormalType()) {
                sb.append("`").append(fm.getFieldMeta().getColumnName()).append("`,");
            }
        }
        // Unlike getTableColumns, a list with no base-typed field gives an empty string here
        // instead of an error.
        return sb.length() > 0 ? sb.deleteCharAt(sb.length() - 1).toString() : "";
    }

    /**
     * 获取主键Field集合
     * 按字段定义的顺序返回
     *
     * @return 主键字段集合
     */
    public List<EntityFieldDescriber> getPrimaryKeys() {
        // 获取主键字段
        return fieldDescribers.stream().filter(f -> f.getFieldMeta().isPrimaryKey()).collect(Collectors.toList());

    }

}
