package plus.ibatis.hbatis.orm.criteria.statement;

import plus.ibatis.hbatis.core.EntityNode;
import plus.ibatis.hbatis.orm.criteria.opt.DefaultFieldValueOpt;

/**
 * An insert of one row of entity T, with the field values set on it.
 */
public class InsertStatement<T> extends DefaultFieldValueOpt<T> {

	/**
	 * Private, so instances come from newInstance. There are no restrictions, since one row is
	 * inserted.
	 */
	private InsertStatement(EntityNode<T> entityNode) {
		super(entityNode);
	}

	public static <T> InsertStatement<T> newInstance(EntityNode<T> entityNode) {
		return new InsertStatement<>(entityNode);
	}
}
