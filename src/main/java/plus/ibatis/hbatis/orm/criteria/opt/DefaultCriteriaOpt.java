/*
 * Builds an ordered list of Criterion objects for one entity through chained calls, each returning
 * this. Every operator has three forms: the FieldNode form asks the node itself to build the
 * criterion, and the String form first resolves the property name with the inherited field(prop).
 * The SFunction form turns a getter reference into a property name with prop(func) and then calls
 * the String form. Each call appends exactly one criterion; nothing is merged, deduplicated or
 * joined here. Restrictions reads the list through getCriterions and puts it into one group joined
 * by "and".
 */
package plus.ibatis.hbatis.orm.criteria.opt;

import java.util.ArrayList;
import java.util.List;

import plus.ibatis.hbatis.core.Criterion;
import plus.ibatis.hbatis.core.CriterionOpts;
import plus.ibatis.hbatis.core.EntityNode;
import plus.ibatis.hbatis.core.FieldNode;
import plus.ibatis.hbatis.core.lambda.SFunction;
import plus.ibatis.hbatis.orm.criteria.EntityOpt;

public class DefaultCriteriaOpt<T> extends EntityOpt<T> implements ICriteriaOpt<T> {
	
	/**
	 * Kept in call order; getCriterions returns this list itself, not a copy.
	 */
	private List<Criterion<T,?>> criterions = new ArrayList<Criterion<T,?>>();
	
	/**
	 * The entity node goes to EntityOpt, whose field and prop helpers the String and SFunction
	 * forms rely on.
	 */
	public DefaultCriteriaOpt(EntityNode<T> entityNode) {
		super(entityNode);
	}

	/**
	 * Typed form: V ties the value to the field's type at compile time, and the node's eq builds
	 * the criterion.
	 */
	@Override
	public <V> ICriteriaOpt<T> eq(FieldNode<T, V> fn, V value) {
		criterions.add(fn.eq(value));
		return this;
	}

	@Override
	public <V> ICriteriaOpt<T> ne(FieldNode<T, V> fn, V value) {
		criterions.add(fn.ne(value));
		return this;
	}

	/**
	 * The list reaches the node's in unchanged; this builder does not look at it for null or
	 * emptiness.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public <V> ICriteriaOpt<T> in(FieldNode<T, V> fn, List<V> value) {
		criterions.add(fn.in(value));
		return this;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public <V> ICriteriaOpt<T> notIn(FieldNode<T, V> fn, List<V> value) {
		criterions.add(fn.notIn(value));
		return this;
	}

	@Override
	public ICriteriaOpt<T> like(FieldNode<T, String> fn, String value) {
		criterions.add(fn.like(value));
		return this;
	}

	@Override
	public ICriteriaOpt<T> notLike(FieldNode<T, String> fn, String value) {
		criterions.add(fn.notLike(value));
		return this;
	}

	/**
	 * value1 and value2 go to the node in the order given, with no reordering.
	 */
	@Override
	public <V> ICriteriaOpt<T> between(FieldNode<T, V> fn, V value1, V value2) {
		criterions.add(fn.between(value1, value2));
		return this;
	}

	@Override
	public <V> ICriteriaOpt<T> notBetween(FieldNode<T, V> fn, V value1, V value2) {
		criterions.add(fn.notBetween(value1, value2));
		return this;
	}

	@Override
	public <V> ICriteriaOpt<T> isNotNull(FieldNode<T, V> fn, String prop) {
		criterions.add(fn.isNotNull());
		return this;
	}

	/**
	 * Takes no value; the criterion depends only on the field.
	 */
	@Override
	public <V> ICriteriaOpt<T> isNull(FieldNode<T, V> fn) {
		criterions.add(fn.isNull());
		return this;
	}

	@Override
	public <V> ICriteriaOpt<T> lt(FieldNode<T, V> fn, V value) {
		criterions.add(fn.lt(value));
		return this;
	}

	@Override
	public <V> ICriteriaOpt<T> gt(FieldNode<T, V> fn, V value) {
		criterions.add(fn.gt(value));
		return this;
	}

	@Override
	public <V> ICriteriaOpt<T> le(FieldNode<T, V> fn, V value) {
		criterions.add(fn.le(value));
		return this;
	}

	@Override
	public <V> ICriteriaOpt<T> ge(FieldNode<T, V> fn, V value) {
		criterions.add(fn.ge(value));
		return this;
	}

	/**
	 * Passes the operator and the string to the node unchanged.
	 */
	@Override
	public <V> ICriteriaOpt<T> sql(FieldNode<T, V> fn, CriterionOpts opt, String value) {
		criterions.add(fn.sql(opt, value));
		return this;
	}

	/**
	 * String form: the resolved node's value type is Object, so the compiler cannot match the
	 * value to the property's type.
	 */
	@Override
	public ICriteriaOpt<T> eq(String prop, Object value) {
		FieldNode<T, Object> fn = field(prop);
		criterions.add(fn.eq(value));
		return this;
	}

	@Override
	public ICriteriaOpt<T> ne(String prop, Object value) {
		FieldNode<T, Object> fn = field(prop);
		criterions.add(fn.ne(value));
		return this;
	}


	/**
	 * V is inferred from the assignment target, so the list's element type is not checked against
	 * the property.
	 */
	@Override
	public <V> ICriteriaOpt<T> in(String prop, List<V> value) {
		FieldNode<T, V> fn = field(prop);
		criterions.add(fn.in(value));
		return this;
	}


	@Override
	public <V> ICriteriaOpt<T> notIn(String prop, List<V> value) {
		FieldNode<T, V> fn = field(prop);
		criterions.add(fn.notIn(value));
		return this;
	}

	@Override
	public ICriteriaOpt<T> like(String prop, String value) {
		FieldNode<T, String> fn = field(prop);
		criterions.add(fn.like(value));
		return this;
	}

	@Override
	public ICriteriaOpt<T> notLike(String prop, String value) {
		FieldNode<T, String> fn = field(prop);
		criterions.add(fn.notLike(value));
		return this;
	}

	@Override
	public ICriteriaOpt<T> between(String prop, Object value1, Object value2) {
		FieldNode<T, Object> fn = field(prop);
		criterions.add(fn.between(value1, value2));
		return this;
	}

	@Override
	public ICriteriaOpt<T> notBetween(String prop, Object value1, Object value2) {
		FieldNode<T, Object> fn = field(prop);
		criterions.add(fn.notBetween(value1, value2));
		return this;
	}

	/**
	 * Resolves the name, then adds the same kind of criterion as the FieldNode form of isNotNull.
	 */
	@Override
	public ICriteriaOpt<T> isNotNull(String prop) {
		FieldNode<T, Object> fn = field(prop);
		criterions.add(fn.isNotNull());
		return this;
	}

	@Override
	public ICriteriaOpt<T> isNull(String prop) {
		FieldNode<T, Object> fn = field(prop);
		criterions.add(fn.isNull());
		return this;
	}

	@Override
	public ICriteriaOpt<T> lt(String prop, Object value) {
		FieldNode<T, Object> fn = field(prop);
		criterions.add(fn.lt(value));
		return this;
	}

	@Override
	public ICriteriaOpt<T> gt(String prop, Object value) {
		FieldNode<T, Object> fn = field(prop);
		criterions.add(fn.gt(value));
		return this;
	}

	@Override
	public ICriteriaOpt<T> le(String prop, Object value) {
		FieldNode<T, Object> fn = field(prop);
		criterions.add(fn.le(value));
		return this;
	}

	@Override
	public ICriteriaOpt<T> ge(String prop, Object value) {
		FieldNode<T, Object> fn = field(prop);
		criterions.add(fn.ge(value));
		return this;
	}

	/**
	 * SFunction form: prop(func) yields the property name and the String form does the rest, so
	 * changes to the String forms affect these too.
	 */
	@Override
	public ICriteriaOpt<T> eq(SFunction<? super T, ?> func, Object value) {
		eq(prop(func), value);
		return this;
	}

	@Override
	public ICriteriaOpt<T> ne(SFunction<? super T, ?> func, Object value) {
		ne(prop(func), value);
		return this;
	}

	/**
	 * The raw List cast drops the element type; since prop returns a String, the call still
	 * resolves to in(String, List).
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public <V> ICriteriaOpt<T> in(SFunction<? super T, ?> func, List<V> value) {
		in(prop(func), (List)value);
		return this;
	}


	@SuppressWarnings("rawtypes")
	@Override
	public <V> ICriteriaOpt<T> notIn(SFunction<? super T, ?> func, List<V> value) {
		notIn(prop(func), (List)value);
		return this;
	}

	@Override
	public ICriteriaOpt<T> like(SFunction<? super T, ?> func, String value) {
		like(prop(func), value);
		return this;
	}

	@Override
	public ICriteriaOpt<T> notLike(SFunction<? super T, ?> func, String value) {
		notLike(prop(func), value);
		return this;
	}

	@Override
	public ICriteriaOpt<T> between(SFunction<? super T, ?> func, Object value1, Object value2) {
		between(prop(func), value1, value2);
		return this;
	}

	@Override
	public ICriteriaOpt<T> notBetween(SFunction<? super T, ?> func, Object value1, Object value2) {
		notBetween(prop(func), value1, value2);
		return this;
	}

	@Override
	public ICriteriaOpt<T> isNotNull(SFunction<? super T, ?> func) {
		isNotNull(prop(func));
		return this;
	}

	@Override
	public ICriteriaOpt<T> isNull(SFunction<? super T, ?> func) {
		isNull(prop(func));
		return this;
	}

	/**
	 * Like the other SFunction forms, this goes getter reference to property name to field node to
	 * criterion.
	 */
	@Override
	public ICriteriaOpt<T> lt(SFunction<? super T, ?> func, Object value) {
		lt(prop(func), value);
		return this;
	}

	@Override
	public ICriteriaOpt<T> gt(SFunction<? super T, ?> func, Object value) {
		gt(prop(func), value);
		return this;
	}

	@Override
	public ICriteriaOpt<T> le(SFunction<? super T, ?> func, Object value) {
		le(prop(func), value);
		return this;
	}

	@Override
	public ICriteriaOpt<T> ge(SFunction<? super T, ?> func, Object value) {
		ge(prop(func), value);
		return this;
	}

	/**
	 * Resolves the field by name, then builds the criterion exactly as sql(FieldNode, ...) does.
	 */
	@Override
	public ICriteriaOpt<T> sql(String prop, CriterionOpts opt, String value) {
		FieldNode<T, Object> fn = field(prop);
		criterions.add(fn.sql(opt, value));
		return this;
	}

	/**
	 * Getter-reference form of sql, routed through sql(String, ...).
	 */
	@Override
	public ICriteriaOpt<T> sql(SFunction<? super T, ?> func, CriterionOpts opt, String value) {
		sql(prop(func), opt, value);
		return this;
	}

	/**
	 * Returns the live list; Restrictions copies it into a group right after its consumer has run,
	 * so criteria added to this builder afterwards do not reach that group.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Criterion<T, ?>> getCriterions() {
		return criterions;
	}

}
