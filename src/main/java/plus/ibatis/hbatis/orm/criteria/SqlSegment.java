/*
 * Abstract base that stores the entity node passed to its constructor and returns it through a
 * getter.
 */
package plus.ibatis.hbatis.orm.criteria;

import plus.ibatis.hbatis.core.EntityNode;

public abstract class SqlSegment<T> {
	private EntityNode<T> entityNode;
	
	protected SqlSegment(EntityNode<T> n){
		this.entityNode = n;
	}
	public EntityNode<T> getEntityNode() {
		return entityNode;
	}
}
