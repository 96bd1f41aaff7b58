package plus.ibatis.hbatis.orm.criteria;

import java.util.ArrayList;
import java.util.List;

import plus.ibatis.hbatis.core.Criterion;
import plus.ibatis.hbatis.core.CriterionOpts;
import plus.ibatis.hbatis.core.EntityNode;
import plus.ibatis.hbatis.core.FieldNode;

/**
 * Conditions on the aggregates of an aggregation statement, joined by and: function(field), an
 * operator and a value, e.g. count(id, gt, 1) gives count(`id`) &gt; 1. The operator is one that
 * takes a single value or none (isNull, isNotNull).
 */
public class Havings<T> extends EntityOpt<T> {

	/**
	 * The SQL builder refers to each entry by its index in this list, so entries must keep their
	 * positions between building the script and binding it.
	 */
	private List<Having> havingList = new ArrayList<>();

	public Havings(EntityNode<T> entityNode) {
		super(entityNode);
	}

	/**
	 * Each shortcut only names the SQL function. The String forms resolve the property first and
	 * fail on an unknown one.
	 */
	public Havings<T> count(FieldNode<T, ?> fn, CriterionOpts opt, Object value) {
		return add("count", fn, opt, value);
	}

	public Havings<T> count(String prop, CriterionOpts opt, Object value) {
		return count(field(prop), opt, value);
	}

	public Havings<T> sum(FieldNode<T, ?> fn, CriterionOpts opt, Object value) {
		return add("sum", fn, opt, value);
	}

	public Havings<T> sum(String prop, CriterionOpts opt, Object value) {
		return sum(field(prop), opt, value);
	}

	public Havings<T> avg(FieldNode<T, ?> fn, CriterionOpts opt, Object value) {
		return add("avg", fn, opt, value);
	}

	public Havings<T> avg(String prop, CriterionOpts opt, Object value) {
		return avg(field(prop), opt, value);
	}

	public Havings<T> max(FieldNode<T, ?> fn, CriterionOpts opt, Object value) {
		return add("max", fn, opt, value);
	}

	public Havings<T> max(String prop, CriterionOpts opt, Object value) {
		return max(field(prop), opt, value);
	}

	public Havings<T> min(FieldNode<T, ?> fn, CriterionOpts opt, Object value) {
		return add("min", fn, opt, value);
	}

	public Havings<T> min(String prop, CriterionOpts opt, Object value) {
		return min(field(prop), opt, value);
	}

	/**
	 * The cast lets Criterion take a value of any type, whatever the field's value type. The value
	 * is not checked against the field here.
	 */
	@SuppressWarnings("unchecked")
	private Havings<T> add(String function, FieldNode<T, ?> fn, CriterionOpts opt, Object value) {
		havingList.add(new Having(function, new Criterion<>((FieldNode<T, Object>) fn, opt, value)));
		return this;
	}

	/**
	 * The conditions in call order.
	 */
	public List<Having> getHavingList() {
		return havingList;
	}

	/**
	 * One condition: the function applied to the criterion's field, then its operator and value.
	 */
	public static class Having {
		private final String function;
		private final Criterion<?, ?> criterion;

		/**
		 * Not public, so outside this package conditions come only from the shortcuts.
		 */
		Having(String function, Criterion<?, ?> criterion) {
			this.function = function;
			this.criterion = criterion;
		}

		public String getFunction() {
			return function;
		}

		public Criterion<?, ?> getCriterion() {
			return criterion;
		}
	}
}
