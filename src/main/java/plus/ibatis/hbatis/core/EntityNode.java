package plus.ibatis.hbatis.core;

import plus.ibatis.hbatis.core.meta.EntityMeta;

/**
 * 查询所基于的实体
 *
 * @param <T> 实体
 */
public interface EntityNode<T> {

    /**
     * 获取属性对应的字段
     *
     * @param property 属性名
     * @param <V>      属性值的类型
     * @return 字段, 属性不存在时返回null
     */
    <V> FieldNode<T, V> getFieldNode(String property);

    /**
     * 实体元信息
     *
     * @return {@link EntityMeta}
     */
    EntityMeta<T> getEntityMeta();
}
