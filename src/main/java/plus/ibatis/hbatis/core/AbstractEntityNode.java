/*
 * Represents an entity class as a query node. The constructor reads the class's cached description
 * once and builds one FieldNode per described field, keyed by property name in description order.
 * Lookups by property return these nodes. Two nodes are equal when they describe the same entity
 * class, and FieldNode equality depends on this.
 */
package plus.ibatis.hbatis.core;

import java.util.LinkedHashMap;
import java.util.Map;

import plus.ibatis.hbatis.core.meta.EntityMeta;
import plus.ibatis.hbatis.core.metaDescriber.EntityClassDescriber;
import plus.ibatis.hbatis.core.metaDescriber.EntityFieldDescriber;
import plus.ibatis.hbatis.core.util.EntityClassDescriberHelper;

/**
 * 实体节点, 字段取自实体类的描述
 *
 * @param <T> 实体
 */
public abstract class AbstractEntityNode<T> implements EntityNode<T> {

    private final EntityMeta<T> entityMeta;
    /**
     * The LinkedHashMap keeps the order in which the describer lists the fields; a later field
     * with the same property name replaces the earlier one.
     */
    private final Map<String, FieldNode<T, ?>> fieldNodes = new LinkedHashMap<>();

    protected AbstractEntityNode(Class<T> entityClass) {
        EntityClassDescriber<T> describer = EntityClassDescriberHelper.getEntityClassDescriber(entityClass);
        this.entityMeta = describer.getEntityMeta();
        for (EntityFieldDescriber fd : describer.getFieldDescribers()) {
            fieldNodes.put(fd.getFieldMeta().getPropertyName(), new FieldNode<>(this, fd.getFieldMeta()));
        }
    }

    /**
     * 工厂方法
     *
     * @param entityClass 实体类
     * @param <T>         实体
     * @return 实体节点
     */
    public static <T> EntityNode<T> of(Class<T> entityClass) {
        // An empty anonymous subclass is needed because the class itself is abstract.
        return new AbstractEntityNode<T>(entityClass) {
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> FieldNode<T, V> getFieldNode(String property) {
        // Returns null for an unknown property. The cast is unchecked, so V is whatever type the
        // caller expects.
        return (FieldNode<T, V>) fieldNodes.get(property);
    }

    @Override
    public EntityMeta<T> getEntityMeta() {
        return entityMeta;
    }

    /**
     * 同一实体类的节点相等
     */
    @Override
    public boolean equals(Object o) {
        // Compares only entity classes, so two separately built nodes for Book are equal.
        return o instanceof EntityNode
                && entityMeta.getEntityClass().equals(((EntityNode<?>) o).getEntityMeta().getEntityClass());
    }

    @Override
    public int hashCode() {
        return entityMeta.getEntityClass().hashCode();
    }
}
