/*
 * Binds one field's metadata to the entity node that owns it and builds conditions on that field.
 * Each operator method returns a new Criterion that holds this node, the operator and its
 * operands; the node itself keeps no state from these calls. AbstractEntityNode creates one node
 * per described field. Two nodes are equal when their entity nodes are equal and their property
 * names match, so nodes from two separately built entity nodes of the same class still match.
 */
package plus.ibatis.hbatis.core;

import java.util.List;
import java.util.Objects;

import plus.ibatis.hbatis.core.meta.FieldMeta;

/**
 * 实体节点的一个字段, 条件筛选器的实现
 *
 * @param <E> 实体
 * @param <T> 属性值的类型
 */
public class FieldNode<E, T> implements Restriction<E, T> {

    /**
     * The owning node; together with the property name it decides equality and the hash.
     */
    private final EntityNode<E> entityPath;
    private final FieldMeta fieldMeta;

    public FieldNode(EntityNode<E> entityPath, FieldMeta fieldMeta) {
        this.entityPath = entityPath;
        this.fieldMeta = fieldMeta;
    }

    public FieldMeta getFieldMeta() {
        return fieldMeta;
    }

    public String getPropertyName() {
        return fieldMeta.getPropertyName();
    }

    public EntityNode<E> getEntityPath() {
        return entityPath;
    }

    /**
     * 带引号的列名, 例如 `user_name`
     *
     * @return 列名
     */
    public String getSqlColumn() {
        // Wraps the column name in backticks, so column pub_year becomes `pub_year`.
        return "`" + fieldMeta.getColumnName() + "`";
    }

    @Override
    public Criterion<E, T> eq(T value) {
        return new Criterion<>(this, CriterionOpts.eq, value);
    }

    @Override
    public Criterion<E, T> ne(T value) {
        return new Criterion<>(this, CriterionOpts.ne, value);
    }

    @Override
    public Criterion<E, T> gt(T value) {
        return new Criterion<>(this, CriterionOpts.gt, value);
    }

    @Override
    public Criterion<E, T> ge(T value) {
        return new Criterion<>(this, CriterionOpts.ge, value);
    }

    @Override
    public Criterion<E, T> lt(T value) {
        return new Criterion<>(this, CriterionOpts.lt, value);
    }

    @Override
    public Criterion<E, T> le(T value) {
        return new Criterion<>(this, CriterionOpts.le, value);
    }

    @Override
    public Criterion<E, T> isNull() {
        // Stores no operand, so value stays null.
        return new Criterion<>(this, CriterionOpts.isNull);
    }

    @Override
    public Criterion<E, T> isNotNull() {
        return new Criterion<>(this, CriterionOpts.isNotNull);
    }

    @Override
    public Criterion<E, T> between(T start, T end) {
        // start goes into value and end goes into secondValue.
        return new Criterion<>(this, CriterionOpts.between, start, end);
    }

    @Override
    public Criterion<E, T> notBetween(T start, T end) {
        return new Criterion<>(this, CriterionOpts.notBetween, start, end);
    }

    @Override
    public Criterion<E, T> in(List<T> values) {
        // Keeps the list as passed, without copying it.
        return new Criterion<>(this, CriterionOpts.in, values);
    }

    @Override
    public Criterion<E, T> notIn(List<T> values) {
        return new Criterion<>(this, CriterionOpts.notIn, values);
    }

    @Override
    public Criterion<E, T> like(T value) {
        return new Criterion<>(this, CriterionOpts.like, value);
    }

    @Override
    public Criterion<E, T> notLike(T value) {
        return new Criterion<>(this, CriterionOpts.notLike, value);
    }

    @Override
    public Criterion<E, T> regexp(T value) {
        return new Criterion<>(this, CriterionOpts.regexp, value);
    }

    @Override
    public Criterion<E, T> sql(CriterionOpts criterionOpts, String sql) {
        // Carries the caller's SQL text instead of a value, with whatever operator the caller
        // chooses.
        return new Criterion<>(this, criterionOpts, sql);
    }

    /**
     * 同一实体节点上的同名属性相等
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FieldNode)) {
            return false;
        }
        FieldNode<?, ?> other = (FieldNode<?, ?>) o;
        // First uses entity node equality, which compares entity classes, then compares property
        // names.
        return entityPath.equals(other.entityPath) && getPropertyName().equals(other.getPropertyName());
    }

    @Override
    public int hashCode() {
        // Hashes the same two parts that equals compares, so equal nodes get equal hashes.
        return Objects.hash(entityPath, getPropertyName());
    }
}
