package plus.ibatis.hbatis.orm.criteria.support;

import plus.ibatis.hbatis.core.EntityNode;
import plus.ibatis.hbatis.orm.criteria.EntityOpt;
import plus.ibatis.hbatis.orm.criteria.Orders;
import plus.ibatis.hbatis.orm.criteria.Restrictions;

/**
 * Base of the queries over entity T that have restrictions and orders.
 */
public abstract class AbstractOrderedEntityQuery<T> extends EntityOpt<T> {

    /**
     * No state here: each subclass supplies its restrictions and orders through the two getters.
     */
    protected AbstractOrderedEntityQuery(EntityNode<T> entityNode) {
        super(entityNode);
    }

    public abstract Restrictions<T> getRestrictions();

    public abstract Orders<T> getOrders();
}
