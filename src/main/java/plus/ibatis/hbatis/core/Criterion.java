/*
 * Holds one condition built by FieldNode: the field, the operator and the operand slots that
 * operator uses. Each constructor fills one group of slots: a single value, a start and end pair,
 * a list, or a raw SQL string. The other slots stay null.
 */
package plus.ibatis.hbatis.core;

import java.util.List;

/**
 * 一个查询条件：字段 + 操作符 + 值
 *
 * @param <E> 实体
 * @param <T> 属性值的类型
 */
public class Criterion<E, T> {

    private final FieldNode<E, T> fieldNode;
    private final CriterionOpts opKey;
    private T value;
    /**
     * Set only by the four-argument constructor, which between and notBetween use.
     */
    private T secondValue;
    /**
     * Set for in and notIn and stored as passed, so an empty or null list is kept unchanged.
     */
    private List<T> values;
    private String sql;

    /**
     * Used alone for isNull and isNotNull, which take no operand.
     */
    public Criterion(FieldNode<E, T> fieldNode, CriterionOpts opKey) {
        this.fieldNode = fieldNode;
        this.opKey = opKey;
    }

    public Criterion(FieldNode<E, T> fieldNode, CriterionOpts opKey, T value) {
        this(fieldNode, opKey);
        this.value = value;
    }

    public Criterion(FieldNode<E, T> fieldNode, CriterionOpts opKey, T value, T secondValue) {
        this(fieldNode, opKey, value);
        this.secondValue = secondValue;
    }

    public Criterion(FieldNode<E, T> fieldNode, CriterionOpts opKey, List<T> values) {
        this(fieldNode, opKey);
        this.values = values;
    }

    public Criterion(FieldNode<E, T> fieldNode, CriterionOpts opKey, String sql) {
        this(fieldNode, opKey);
        this.sql = sql;
    }

    public FieldNode<E, T> getFieldNode() {
        return fieldNode;
    }

    public CriterionOpts getOpKey() {
        return opKey;
    }

    public T getValue() {
        return value;
    }

    public T getSecondValue() {
        return secondValue;
    }

    public List<T> getValues() {
        return values;
    }

    /**
     * 自定义sql, 仅 {@link Restriction#sql(CriterionOpts, String)} 设置
     *
     * @return sql
     */
    public String getSql() {
        return sql;
    }
}
