/*
 * Holds a field node and a sort-type string, both set once in the constructor and only read
 * through getters afterwards.
 */
package plus.ibatis.hbatis.orm.criteria;

import plus.ibatis.hbatis.core.FieldNode;

public class SortOrder {

	private FieldNode sortField;
	private String sortType;

	public SortOrder(FieldNode node, String orderType) {
		this.sortField = node;
		this.sortType = orderType;
	}

	public FieldNode getSortField() {
		return sortField;
	}

	public String getSortType() {
		return sortType;
	}
}
