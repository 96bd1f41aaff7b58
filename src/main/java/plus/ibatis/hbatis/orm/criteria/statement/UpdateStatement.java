package plus.ibatis.hbatis.orm.criteria.statement;

import plus.ibatis.hbatis.core.EntityNode;
import plus.ibatis.hbatis.orm.criteria.Restrictions;
import plus.ibatis.hbatis.orm.criteria.opt.DefaultFieldValueOpt;

/**
 * An update of the rows of entity T that the restrictions select, with the field values set on it.
 */
public class UpdateStatement<T> extends DefaultFieldValueOpt<T> {
	private Restrictions<T> restrictions;

	private UpdateStatement(EntityNode<T> entityNode) {
		super(entityNode);
		// Created here, so restrictions() never returns null and returns the same object as
		// getRestrictions.
		restrictions = Restrictions.newInstance(entityNode);
	}

	public static <T> UpdateStatement<T> newInstance(EntityNode<T> entityNode) {
		return new UpdateStatement<>(entityNode);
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
}
