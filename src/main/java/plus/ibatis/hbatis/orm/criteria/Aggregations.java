/*
 * Collects the aggregate functions of an aggregation query, each stored as a function name, an
 * entity field node and an alias, in the order they were added. Every method returns this instance
 * so that calls can be chained. The string overloads turn a property name into its field node
 * through the inherited field method, then call the FieldNode overload.
 */
package plus.ibatis.hbatis.orm.criteria;

import java.util.ArrayList;
import java.util.List;

import plus.ibatis.hbatis.core.EntityNode;
import plus.ibatis.hbatis.core.FieldNode;

/**
 * Aggregate functions of an aggregation statement: count, sum, avg, max and min over a field, each
 * under an alias that the caller names and that keys its value in the result rows.
 */
public class Aggregations<T> extends EntityOpt<T> {

	/**
	 * getAggregationList returns this mutable list directly, so callers see later additions and
	 * can change the list.
	 */
	private List<Aggregation> aggregationList = new ArrayList<>();

	public Aggregations(EntityNode<T> entityNode) {
		super(entityNode);
	}

	public Aggregations<T> count(FieldNode<T, ?> fn, String alias) {
		return add("count", fn, alias);
	}

	public Aggregations<T> count(String prop, String alias) {
		// Example uses count("id", "books") to count ids under alias books.
		return count(field(prop), alias);
	}

	public Aggregations<T> sum(FieldNode<T, ?> fn, String alias) {
		return add("sum", fn, alias);
	}

	public Aggregations<T> sum(String prop, String alias) {
		return sum(field(prop), alias);
	}

	public Aggregations<T> avg(FieldNode<T, ?> fn, String alias) {
		return add("avg", fn, alias);
	}

	public Aggregations<T> avg(String prop, String alias) {
		return avg(field(prop), alias);
	}

	public Aggregations<T> max(FieldNode<T, ?> fn, String alias) {
		return add("max", fn, alias);
	}

	public Aggregations<T> max(String prop, String alias) {
		return max(field(prop), alias);
	}

	public Aggregations<T> min(FieldNode<T, ?> fn, String alias) {
		return add("min", fn, alias);
	}

	public Aggregations<T> min(String prop, String alias) {
		return min(field(prop), alias);
	}

	private Aggregations<T> add(String function, FieldNode<T, ?> fn, String alias) {
		// Aliases are not checked for duplicates; each call adds exactly one entry.
		aggregationList.add(new Aggregation(function, fn, alias));
		return this;
	}

	/**
	 * The aggregations in call order.
	 */
	public List<Aggregation> getAggregationList() {
		return aggregationList;
	}

	/**
	 * One aggregate: function(field) as alias.
	 */
	public static class Aggregation {
		/**
		 * One of count, sum, avg, max or min, as set by the overloads above. The constructor is
		 * package-private, so only this package creates entries.
		 */
		private final String function;
		private final FieldNode<?, ?> fieldNode;
		private final String alias;

		Aggregation(String function, FieldNode<?, ?> fieldNode, String alias) {
			this.function = function;
			this.fieldNode = fieldNode;
			this.alias = alias;
		}

		public String getFunction() {
			return function;
		}

		public FieldNode<?, ?> getFieldNode() {
			return fieldNode;
		}

		public String getAlias() {
			return alias;
		}
	}
}
