/*
 * Holds one column assignment: the target field plus one source, which is a bound value, another
 * field's column or an SQL expression. When the SQL is written, the expression is used first, then
 * the other field, then the value; if more than one is set, only the first of these counts.
 */
package plus.ibatis.hbatis.orm.criteria;

import plus.ibatis.hbatis.core.meta.FieldMeta;

/**
 * One field assignment: the field, and either a value, another field or an SQL expression.
 */
public class FieldMetadata<T, V> {
	private FieldMeta fieldMeta;
	/**
	 * Has no setter, so it can only be given through the two-argument value constructor.
	 */
	private V value;
	private FieldMeta valueMeta;
	private String valueExpression;

	public FieldMetadata() {
	}

	public FieldMetadata(FieldMeta fieldMeta, V value) {
		this.fieldMeta = fieldMeta;
		this.value = value;
	}

	/**
	 * Copies one column into another, e.g. `a` = `b`, with no parameter bound.
	 */
	public FieldMetadata(FieldMeta fieldMeta, FieldMeta valueMeta) {
		this.fieldMeta = fieldMeta;
		this.valueMeta = valueMeta;
	}

	public FieldMeta getFieldMeta() {
		return fieldMeta;
	}

	public void setFieldMeta(FieldMeta fieldMeta) {
		this.fieldMeta = fieldMeta;
	}

	public V getValue() {
		return value;
	}

	public FieldMeta getValueMeta() {
		return valueMeta;
	}

	public void setValueMeta(FieldMeta valueMeta) {
		this.valueMeta = valueMeta;
	}

	public String getValueExpression() {
		return valueExpression;
	}

	public void setValueExpression(String valueExpression) {
		this.valueExpression = valueExpression;
	}
}
