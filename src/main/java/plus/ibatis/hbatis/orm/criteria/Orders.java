package plus.ibatis.hbatis.orm.criteria;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import plus.ibatis.hbatis.core.EntityNode;
import plus.ibatis.hbatis.core.FieldNode;

/**
 * Sort orders of a query, in call order.
 */
public class Orders<T> extends EntityOpt<T> {
	public static final String ASC = "asc";
	public static final String DESC = "desc";

	/**
	 * Within this class, entries are added only by asc, desc and fromString.
	 */
	private List<SortOrder> orderList = new ArrayList<>();

	private Orders(EntityNode<T> entityNode) {
		super(entityNode);
	}

	public static <T> Orders<T> newInstance(EntityNode<T> entityNode) {
		return new Orders<>(entityNode);
	}

	/**
	 * Parses the form that toString writes, e.g. "name desc,id asc"; a property without a
	 * direction sorts ascending. Unknown properties and directions other than asc and desc are
	 * IllegalArgumentExceptions.
	 */
	public static <T> Orders<T> fromString(EntityNode<T> entityNode, String str) {
		Orders<T> orders = newInstance(entityNode);
		// A null string gives no orders rather than an exception. So do "" and blank items: "a,,b"
		// sorts by a, then b.
		if (str == null) {
			return orders;
		}
		for (String item : str.split(",")) {
			// Trimming first keeps a leading space from making an empty first part. For example, "
			// name  DESC" splits into name and DESC.
			String[] parts = item.trim().split("\\s+");
			if (parts[0].isEmpty()) {
				continue;
			}
			// Only the direction is lowercased, so "Name desc" still has to match a property named
			// Name.
			String type = parts.length > 1 ? parts[1].toLowerCase() : ASC;
			// Three or more words, such as "name desc x", are rejected too.
			if (parts.length > 2 || !(ASC.equals(type) || DESC.equals(type))) {
				throw new IllegalArgumentException("Illegal order:" + item);
			}
			orders.orderList.add(new SortOrder(orders.field(parts[0]), type));
		}
		return orders;
	}

	public Orders<T> asc(FieldNode<T, ?> fn) {
		orderList.add(new SortOrder(fn, ASC));
		return this;
	}

	public Orders<T> desc(FieldNode<T, ?> fn) {
		orderList.add(new SortOrder(fn, DESC));
		return this;
	}

	public List<SortOrder> getOrderList() {
		return orderList;
	}

	/**
	 * Property and direction of each order, e.g. "name desc,id asc".
	 */
	@Override
	public String toString() {
		// No orders give "", which fromString reads back as no orders.
		return orderList.stream().map(o -> o.getSortField().getPropertyName() + " " + o.getSortType())
				.collect(Collectors.joining(","));
	}
}
