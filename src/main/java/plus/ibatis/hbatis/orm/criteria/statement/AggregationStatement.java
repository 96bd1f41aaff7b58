/*
 * Collects the parts of an aggregate select of one entity, which AggregateSqlBuilder reads back
 * under the parameter name st. Each part holder is made once in the constructor and handed out as
 * is, so changes made through aggregation(), having(), restrictions() or getOrders() go straight
 * into this statement. The page range stays null until setPageRange is called, and while it is
 * null no limit clause is written.
 */
package plus.ibatis.hbatis.orm.criteria.statement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import plus.ibatis.hbatis.core.EntityNode;
import plus.ibatis.hbatis.core.FieldNode;
import plus.ibatis.hbatis.orm.criteria.Aggregations;
import plus.ibatis.hbatis.orm.criteria.Havings;
import plus.ibatis.hbatis.orm.criteria.Orders;
import plus.ibatis.hbatis.orm.criteria.Restrictions;
import plus.ibatis.hbatis.orm.criteria.SqlSegment;

/**
 * An aggregate select of entity T: group-by fields, aggregations, havings, restrictions, orders and
 * page.
 */
public class AggregationStatement<T> extends SqlSegment<T> {
	/**
	 * Columns are kept in call order and duplicates are not removed, so each one appears as often
	 * in the select list and in group by as it was added.
	 */
	private List<FieldNode> groupBys = new ArrayList<>();
	private Aggregations<T> aggregations;
	private Havings<T> havings;
	private Restrictions<T> restrictions;
	private Orders<T> orders;
	private PageRange pageRange;

	private AggregationStatement(EntityNode<T> entityNode) {
		super(entityNode);
		aggregations = new Aggregations<>(entityNode);
		havings = new Havings<>(entityNode);
		restrictions = Restrictions.newInstance(entityNode);
		orders = Orders.newInstance(entityNode);
	}

	public static <T> AggregationStatement<T> newInstance(EntityNode<T> entityNode) {
		return new AggregationStatement<>(entityNode);
	}

	/**
	 * Appends to the fields of earlier calls; calling it with no arguments adds nothing.
	 */
	public AggregationStatement<T> groupBy(FieldNode... fields) {
		groupBys.addAll(Arrays.asList(fields));
		return this;
	}

	public List<FieldNode> getGroupBys() {
		return groupBys;
	}

	public Aggregations<T> aggregation() {
		return aggregations;
	}

	public Havings<T> having() {
		return havings;
	}

	/**
	 * The havings, under the bean name that the generated SQL refers to.
	 */
	public Havings<T> getHavings() {
		return havings;
	}

	public Restrictions<T> restrictions() {
		return restrictions;
	}

	/**
	 * The restrictions, under the bean name that the generated SQL refers to.
	 */
	public Restrictions<T> getRestrictions() {
		return restrictions;
	}

	public Orders<T> getOrders() {
		return orders;
	}

	public PageRange getPageRange() {
		return pageRange;
	}

	/**
	 * Replaces any earlier range; start is the number of rows skipped and limit the most rows
	 * returned, both bound as st.pageRange.start and st.pageRange.limit.
	 */
	public void setPageRange(int start, int limit) {
		this.pageRange = new PageRange(start, limit);
	}
}
