/*
 * Holds a select of one entity: the chosen fields, restrictions, orders and page range.
 * Restrictions and orders are made in the constructor, and the fields and page range stay null
 * until they are set.
 */
package plus.ibatis.hbatis.orm.criteria.statement;

import java.util.List;

import plus.ibatis.hbatis.core.EntityNode;
import plus.ibatis.hbatis.core.FieldNode;
import plus.ibatis.hbatis.orm.criteria.Orders;
import plus.ibatis.hbatis.orm.criteria.Restrictions;
import plus.ibatis.hbatis.orm.criteria.SqlSegment;

/**
 * A select of entity T: chosen fields (the base columns when none), restrictions, orders and page.
 */
public class SelectStatement<T> extends SqlSegment<T> {
	private List<FieldNode<T, ?>> fields;
	private Restrictions<T> restrictions;
	private Orders<T> orders;
	private PageRange pageRange;

	private SelectStatement(EntityNode<T> entityNode) {
		super(entityNode);
		restrictions = Restrictions.newInstance(entityNode);
		orders = Orders.newInstance(entityNode);
	}

	public static <T> SelectStatement<T> newInstance(EntityNode<T> entityNode) {
		return new SelectStatement<>(entityNode);
	}

	public List<FieldNode<T, ?>> getFields() {
		return fields;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show in the
	 * statement.
	 */
	public void setFields(List<FieldNode<T, ?>> fields) {
		this.fields = fields;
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

	public Orders<T> orderby() {
		return orders;
	}

	/**
	 * Replaces the holder made by the constructor, so changes made through an Orders obtained
	 * earlier from orderby() no longer reach this statement.
	 */
	public void orderby(Orders<T> orders) {
		this.orders = orders;
	}

	public PageRange getPageRange() {
		return pageRange;
	}

	/**
	 * Replaces any earlier range: skip start rows, then return at most limit rows.
	 */
	public void setPageRange(int start, int limit) {
		this.pageRange = new PageRange(start, limit);
	}
}
