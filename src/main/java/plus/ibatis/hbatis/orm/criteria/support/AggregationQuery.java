/*
 * Builds a grouped aggregation query over one entity by wrapping a single AggregationStatement.
 * Grouping, aggregate, having, restriction, order and paging settings are forwarded to that
 * statement, and fetch passes it to the mapper's aggregate call, returning one Map per row. All
 * calls mutate the same statement, so settings must be made before fetch. After nextPage, a new
 * fetch reruns the same statement on the next window.
 */
package plus.ibatis.hbatis.orm.criteria.support;

import java.util.List;
import java.util.Map;

import org.springframework.util.Assert;

import plus.ibatis.hbatis.core.AbstractEntityNode;
import plus.ibatis.hbatis.core.EntityNode;
import plus.ibatis.hbatis.core.FieldNode;
import plus.ibatis.hbatis.orm.criteria.Aggregations;
import plus.ibatis.hbatis.orm.criteria.Havings;
import plus.ibatis.hbatis.orm.criteria.Orders;
import plus.ibatis.hbatis.orm.criteria.Restrictions;
import plus.ibatis.hbatis.orm.criteria.statement.AggregationStatement;
import plus.ibatis.hbatis.orm.mapper.HbatisStatementMapper;

public class AggregationQuery<T> extends AbstractOrderedEntityQuery<T> {
    private HbatisStatementMapper<T> mapper;
    /**
     * Holds every setting of this query; the restrictions and orders reached through the base
     * class live here too.
     */
    AggregationStatement<T> st;

    public AggregationQuery(HbatisStatementMapper<T> mapper, EntityNode<T> n) {
        super(n);
        this.mapper = mapper;
        this.st = AggregationStatement.newInstance(n);
    }

    /**
     * Single-argument form always starts at row 0.
     */
    public AggregationQuery<T> limit(int limit) {
        st.setPageRange(0, limit);
        return this;
    }

    public AggregationQuery<T> limit(int start, int limit) {
        st.setPageRange(start, limit);
        return this;
    }

    public AggregationQuery<T> groupBy(FieldNode... field) {
        st.groupBy(field);
        return this;
    }

    /**
     * Adds the fields one by one in list order, the same as passing them to the varargs form.
     */
    public AggregationQuery<T> groupBy(List<FieldNode> fields) {
        for (FieldNode fn : fields) {
            st.groupBy(fn);
        }
        return this;
    }

    public Aggregations<T> aggregation() {
        return st.aggregation();
    }

    public Havings<T> having() {
        return st.having();
    }

    public List<Map> fetch() {
        return mapper.aggregate(st);
    }

    public static <T> AggregationQuery<T> create(HbatisStatementMapper<T> repo, EntityNode<T> n) {
        return new AggregationQuery<>(repo, n);
    }

    public static <T> AggregationQuery<T> create(HbatisStatementMapper<T> repo, Class<T> clazz) {
        return new AggregationQuery<>(repo, AbstractEntityNode.of(clazz));
    }

    @Override
    public Restrictions<T> getRestrictions() {
        return st.restrictions();
    }

    @Override
    public Orders<T> getOrders() {
        return st.getOrders();
    }

    /**
     * Moves the window forward by one page, e.g. start 0 and limit 20 become start 20. It needs a
     * page range set by limit first; otherwise, or with limit 0 or less, Spring's Assert throws
     * IllegalArgumentException.
     */
    public void nextPage() {
        Assert.notNull(st.getPageRange(), "Page params not setted");
        Assert.isTrue(st.getPageRange().getLimit() > 0, "Limit of page params should greater then 0");
        st.getPageRange().setStart(st.getPageRange().getStart() + st.getPageRange().getLimit());
    }
}
