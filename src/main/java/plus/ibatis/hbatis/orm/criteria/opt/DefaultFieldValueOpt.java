/*
 * Collects the field assignments for one entity as a list of FieldMetadata entries. Each entry
 * pairs the target field's metadata with one of three value kinds: a plain value, another field's
 * metadata, or an expression string. The String and SFunction overloads first turn the name or
 * getter into a field node through the inherited field and prop helpers, then build an entry of
 * the same kind as the FieldNode overloads. Entries stay in call order, the same field may appear
 * more than once, and every setter returns this for chaining.
 */
package plus.ibatis.hbatis.orm.criteria.opt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import plus.ibatis.hbatis.core.EntityNode;
import plus.ibatis.hbatis.core.FieldNode;
import plus.ibatis.hbatis.core.lambda.SFunction;
import plus.ibatis.hbatis.orm.criteria.EntityOpt;
import plus.ibatis.hbatis.orm.criteria.FieldMetadata;

public class DefaultFieldValueOpt<T> extends EntityOpt<T> implements IFieldValueOpt<T> {

	/**
	 * Returned as-is by getFields, so holders of that list see later additions and removals.
	 */
	private List<FieldMetadata<T, ?>> fields = new ArrayList<FieldMetadata<T, ?>>();

	public DefaultFieldValueOpt(EntityNode<T> entityNode) {
		super(entityNode);
	}

	@Override
	public DefaultFieldValueOpt<T> setField(String field, Object val) {
		FieldNode<T, Object> fn = field(field);
		FieldMetadata<T, Object> m = new FieldMetadata<T, Object>(fn.getFieldMeta(), val);
		fields.add(m);
		return this;
	}

	/**
	 * Raw FieldNode parameter: the value is not type-checked against the field.
	 */
	@Override
	public DefaultFieldValueOpt<T> setField(FieldNode fn, Object val) {
		FieldMetadata<T, Object> m = new FieldMetadata<T, Object>(fn.getFieldMeta(), val);
		fields.add(m);
		return this;
	}

	@Override
	public DefaultFieldValueOpt<T> setFieldNodeValue(String field, String field2) {
		FieldNode<T, Object> fn = field(field);
		FieldNode<T, Object> fn2 = field(field2);

		// No plain value is set; the entry's value is the second field's metadata.
		FieldMetadata<T, Object> m = new FieldMetadata<T, Object>();
		m.setFieldMeta(fn.getFieldMeta());
		m.setValueMeta(fn2.getFieldMeta());
		fields.add(m);
		return this;
	}

	@Override
	public DefaultFieldValueOpt<T> setFieldNodeValue(FieldNode fn, FieldNode val) {
		FieldMetadata<T, Object> m = new FieldMetadata<T, Object>();
		m.setFieldMeta(fn.getFieldMeta());
		m.setValueMeta(val.getFieldMeta());
		fields.add(m);
		return this;
	}

	/**
	 * The expression string is stored unchanged as the value.
	 */
	@Override
	public DefaultFieldValueOpt<T> setFieldExpression(String field, String expression) {
		FieldNode<T, Object> fn = field(field);

		FieldMetadata<T, Object> m = new FieldMetadata<T, Object>();
		m.setFieldMeta(fn.getFieldMeta());
		m.setValueExpression(expression);
		fields.add(m);
		return this;
	}

	@Override
	public DefaultFieldValueOpt<T> setFieldExpression(FieldNode fn, String expression) {
		FieldMetadata<T, Object> m = new FieldMetadata<T, Object>();
		m.setFieldMeta(fn.getFieldMeta());
		m.setValueExpression(expression);
		fields.add(m);
		return this;
	}

	@Override
	public DefaultFieldValueOpt<T> setField(SFunction<? super T, ?> fieldFunc, Object value) {
		String prop = prop(fieldFunc);
		FieldNode<T, Object> fn = field(prop);
		FieldMetadata<T, Object> m = new FieldMetadata<T, Object>(fn.getFieldMeta(), value);
		fields.add(m);
		return this;
	}

	@Override
	public DefaultFieldValueOpt<T> setFieldExpression(SFunction<? super T, ?> fieldFunc, String express) {
		String prop = prop(fieldFunc);
		FieldNode<T, Object> fn = field(prop);

		FieldMetadata<T, Object> m = new FieldMetadata<T, Object>();
		m.setFieldMeta(fn.getFieldMeta());
		m.setValueExpression(express);
		fields.add(m);
		return this;
	}

	@Override
	public  DefaultFieldValueOpt<T> setFieldNodeValue(SFunction<? super T, ?> fieldFunc,
			SFunction<? super T, ?> valueFunc) {
		String prop = prop(fieldFunc);
		String value = prop(valueFunc);
		FieldNode<T, Object> fieldNode = field(prop);
		FieldNode<T, Object> valueNode = field(value);
		FieldMetadata<T, Object> m = new FieldMetadata<T, Object>(fieldNode.getFieldMeta(), valueNode.getFieldMeta());
		fields.add(m);
		return this;
	}

	/**
	 * Removes only the first entry whose field metadata equals the node's, so a field set twice
	 * keeps its later entry; with no match the list is left as it was.
	 */
	@Override
	public DefaultFieldValueOpt<T> removeField(FieldNode<T, ?> fieldNode) {
		Iterator<FieldMetadata<T, ?>> it = fields.iterator();
		while (it.hasNext()) {
			FieldMetadata<T, ?> f = it.next();
			if (f.getFieldMeta().equals(fieldNode.getFieldMeta())) {
				it.remove();
				break;
			}
		}
		return this;
	}

	@Override
	public List<FieldMetadata<T, ?>> getFields() {
		return fields;
	}
}
