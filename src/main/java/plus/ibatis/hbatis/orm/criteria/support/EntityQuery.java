/*
 * Builds and runs a select over one entity. The constructor gets a SelectStatement from
 * StatementBuilder, and the fluent methods set selected fields, paging and ordering on it. The
 * fetch variants hand that statement to the mapper's selectByStatement, while count sends only its
 * restrictions, so paging and field selection do not change the count. Restrictions added through
 * the base class go into the same statement, so they apply to every fetch and to count.
 */
package plus.ibatis.hbatis.orm.criteria.support;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.ibatis.exceptions.TooManyResultsException;
import org.springframework.util.Assert;

import plus.ibatis.hbatis.core.AbstractEntityNode;
import plus.ibatis.hbatis.core.EntityNode;
import plus.ibatis.hbatis.core.FieldNode;
import plus.ibatis.hbatis.core.lambda.SFunction;
import plus.ibatis.hbatis.orm.criteria.Orders;
import plus.ibatis.hbatis.orm.criteria.Restrictions;
import plus.ibatis.hbatis.orm.criteria.statement.SelectStatement;
import plus.ibatis.hbatis.orm.mapper.HbatisStatementMapper;

public class EntityQuery<T> extends AbstractOrderedEntityQuery<T> {
    private HbatisStatementMapper<T> mapper;
    /**
     * The single statement shared by all builder and fetch methods; it is mutated in place.
     */
    SelectStatement<T> st;

    public EntityQuery(HbatisStatementMapper<T> mapper, EntityNode<T> n) {
        super(n);
        this.mapper = mapper;
        st = StatementBuilder.buildSelect(n);
    }

    /**
     * Each select overload builds a list of FieldNodes and hands it to setFields on the statement.
     */
    public final EntityQuery<T> select(FieldNode... field) {
        st.setFields(Arrays.asList(field));
        return this;
    }

    public final EntityQuery<T> select(List<FieldNode<T, ?>> fields) {
        st.setFields(fields);
        return this;
    }

    @SafeVarargs
    public final EntityQuery<T> select(SFunction<T, ?>... func) {
        // Each getter is turned into a property name by prop, then into a FieldNode by field,
        // keeping argument order.
        List<FieldNode<T, ?>> selectFields = new ArrayList<>(func.length);
        for (SFunction<T, ?> getter : func) {
            String prop = prop(getter);
            FieldNode<T, ?> fn = field(prop);
            selectFields.add(fn);
        }
        st.setFields(selectFields);
        return this;
    }

    public final EntityQuery<T> select(String... prop) {
        List<FieldNode<T, ?>> selectFields = new ArrayList<>();
        for (String name : prop) {
            FieldNode fn = field(name);
            selectFields.add(fn);
        }
        st.setFields(selectFields);
        return this;
    }

    /**
     * Single-argument form always starts at row 0.
     */
    public EntityQuery<T> limit(int limit) {
        st.setPageRange(0, limit);
        return this;
    }

    public EntityQuery<T> limit(int start, int limit) {
        st.setPageRange(start, limit);
        return this;
    }

    /**
     * Advances start by limit, e.g. start 10 and limit 10 become start 20. It asserts that a page
     * range exists and that its limit is positive, throwing IllegalArgumentException otherwise.
     */
    public void nextPage() {
        Assert.notNull(st.getPageRange(), "Page params not setted");
        Assert.isTrue(st.getPageRange().getLimit() > 0, "Limit of page params should greater then 0");
        st.getPageRange().setStart(st.getPageRange().getStart() + st.getPageRange().getLimit());
    }

    public List<T> fetch() {
        return mapper.selectByStatement(st);
    }

    /**
     * Loads every matching row before checking the count, so without a limit a large match is
     * fully fetched. It returns null for a null or empty result and throws TooManyResultsException
     * for more than one row, e.g. 3 rows give "Expect fetch 1,but fetch 3".
     */
    public T fetchOne() {
        List<T> rows = mapper.selectByStatement(st);
        if (rows == null || rows.isEmpty()) {
            return null;
        } else if (rows.size() > 1) {
            throw new TooManyResultsException("Expect fetch 1,but fetch " + rows.size());
        } else {
            return rows.get(0);
        }
    }

    /**
     * Returns the first row without checking how many came back. No limit is added here, so all
     * matching rows are still loaded unless limit was set.
     */
    public T fetchFirst() {
        List<T> rows = mapper.selectByStatement(st);
        if (rows == null || rows.isEmpty()) {
            return null;
        } else {
            return rows.get(0);
        }
    }

    /**
     * Counts by restrictions alone, ignoring page range, selected fields and orders.
     */
    public long count() {
        return mapper.countByRestrictions(st.restrictions());
    }

    @Override
    public Restrictions<T> getRestrictions() {
        return st.restrictions();
    }

    @Override
    public Orders<T> getOrders() {
        return st.orderby();
    }


    public static <T> EntityQuery<T> create(HbatisStatementMapper<T> repo, EntityNode<T> n) {
        return new EntityQuery<>(repo, n);
    }

    public static <T> EntityQuery<T> create(HbatisStatementMapper<T> repo, Class<T> clazz) {
        return create(repo, AbstractEntityNode.of(clazz));
    }

    /**
     * Hands the given orders to the statement, then returns what the statement reports, so chained
     * calls act on the statement's own order list.
     */
    public Orders<T> orderBy(Orders<T> orders) {
        st.orderby(orders);
        return st.orderby();
    }

    public Orders<T> orderBy() {
        return st.orderby();
    }

}
