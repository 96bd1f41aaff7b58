/*
 * Collects query parameters for one entity: a paging window, lazily created Orders, a list of
 * Criterion conditions and a free-form param map. addCondition appends, while putCondition first
 * drops conditions on the same column with the same operator. removeConditions drops conditions by
 * property name or FieldNode. When optimize is on, getConditions sorts conditions on primary-key,
 * then indexed, fields to the front. putConditions converts a map into conditions through
 * FieldConditionMapping and the configured processor.
 */
package plus.ibatis.hbatis.orm.criteria.support.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.util.Assert;

import plus.ibatis.hbatis.core.AbstractEntityNode;
import plus.ibatis.hbatis.core.Criterion;
import plus.ibatis.hbatis.core.EntityNode;
import plus.ibatis.hbatis.core.FieldNode;
import plus.ibatis.hbatis.core.meta.FieldMeta;
import plus.ibatis.hbatis.orm.criteria.Orders;
import plus.ibatis.hbatis.orm.criteria.SortOrder;

public abstract class AbstractQueryParam<T> {

    /**
     * Default page size; with start 0, a fresh instance covers rows 0 to 19.
     */
    public static final int LIMIT = 20;

    private Integer start = 0;
    private Integer limit = LIMIT;
    private Orders<T> orders;
    private List<Criterion<T, ?>> conditions = new ArrayList<>();
    private FieldConditionProcessor conditionProcessor;
    private Map<String, Object> param = new HashMap<>();
    /**
     * When true (the default), getConditions reorders the stored list before returning it.
     */
    private boolean optimize = true;
    /**
     * Resolves field names and backs orders, field lookups and name-based condition methods; set
     * only by the constructors.
     */
    private EntityNode<T> entityNode;

    public Map<String, Object> getParam() {
        return param;
    }

    public void setParam(Map<String, Object> param) {
        this.param = param;
    }

    public void setPagination(int start, int limit) {
        this.start = start;
        this.limit = limit;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    /**
     * Unboxes both Integers, so the null checks come first to turn a NullPointerException into an
     * IllegalArgumentException. Example: start 40 and limit 20 become start 60.
     */
    public AbstractQueryParam<T> nextPage() {
        Assert.notNull(getStart(), "Start of page params not setted");
        Assert.notNull(getLimit(), "Limit of page params not setted");
        Assert.isTrue(getLimit() > 0, "Limit of page params should greater then 0");
        this.start = this.start + this.limit;
        return this;
    }

    public void setOptimize(boolean optimize) {
        this.optimize = optimize;
    }

    public List<SortOrder> getSortOrders() {
        return orders().getOrderList();
    }

    /**
     * Creates the Orders on first use; setOrderBys and setSortBys replace it with a parsed
     * instance.
     */
    public Orders<T> orders() {
        if (orders == null) {
            orders = Orders.newInstance(entityNode);
        }
        return orders;
    }

    public AbstractQueryParam<T> orderDesc(FieldNode<T, ?> fn) {
        orders().desc(fn);
        return this;
    }

    public AbstractQueryParam<T> orderAsc(FieldNode<T, ?> fn) {
        orders().asc(fn);
        return this;
    }


    public List<Criterion<T, ?>> getConditions() {
        if (!optimize) {
            return conditions;
        }
        // Sorts the stored list in place, so the new order persists for later callers. List.sort
        // is stable, so ties keep insertion order, e.g. [name, status(indexed), id(primary key)]
        // becomes [id, status, name].
        conditions.sort((a, b) -> {
            FieldMeta aMeta = a.getFieldNode().getFieldMeta();
            FieldMeta bMeta = b.getFieldNode().getFieldMeta();
            // 主键字段优先处理
            if (aMeta.isPrimaryKey() != bMeta.isPrimaryKey()) {
                return aMeta.isPrimaryKey() ? -1 : 1;
            }
            // 优先处理被索引的字段；如果两个字段都被索引或都未被索引，则保持原有顺序
            return (aMeta.isIndexed() ^ bMeta.isIndexed()) ? (aMeta.isIndexed() ? -1 : 1) : 0;
        });
        return conditions;
    }

    /**
     * Map-to-condition conversion is delegated along with this object and the processor given to
     * setConditionConversion.
     */
    public void putConditions(Map map, EntityNode node) {
        FieldConditionMapping.process(map, this, conditionProcessor, node);
    }

    public void setConditionConversion(FieldConditionProcessor conditionConversion) {
        this.conditionProcessor = conditionConversion;
    }


    private Criterion createCondition(EntityNode node, String fieldName, Object value) {
        FieldNode fieldNode = node.getFieldNode(fieldName);
        return fieldNode.eq(value);
    }

    /**
     * Appends without looking at existing conditions, so two calls on one field leave two equality
     * criteria.
     */
    public void addCondition(EntityNode node, String fieldName,
                             Object value) {
        Criterion c = createCondition(node, fieldName, value);
        addCondition(c);
    }

    public void addCondition(String fieldName, Object value) {
        Criterion<T, ?> cnd = createCondition(entityNode, fieldName, value);
        conditions.add(cnd);
    }

    /**
     * Builds an equality criterion and delegates to putCondition(Criterion), replacing any
     * equality criterion on the same column.
     */
    public void putCondition(EntityNode node, String fieldName, Object value) {
        Criterion c = node.getFieldNode(fieldName).eq(value);
        putCondition(c);
    }

    public void putCondition(String fieldName, Object value) {
        putCondition(entityNode, fieldName, value);
    }

    /**
     * Removes a condition only if its field belongs to this param's own entity node and its
     * property name is listed. Conditions with that property name on other entity nodes stay. The
     * iterator's remove avoids ConcurrentModificationException.
     */
    public void removeConditions(String[] fieldNames) {
        Iterator<Criterion<T, ?>> it = conditions.iterator();
        List<String> props = Arrays.asList(fieldNames);
        while (it.hasNext()) {
            Criterion condition = it.next();
            String propName = condition.getFieldNode().getPropertyName();
            if (condition.getFieldNode().getEntityPath().equals(entityNode) && props.contains(propName)) {
                it.remove();
            }
        }
    }

    /**
     * Matches conditions by FieldNode equals, so the entity node is not checked separately.
     */
    public void removeConditions(FieldNode... node) {
        Iterator<Criterion<T, ?>> it = conditions.iterator();
        List<FieldNode> nodes = Arrays.asList(node);
        while (it.hasNext()) {
            Criterion condition = it.next();
            if (nodes.contains(condition.getFieldNode())) {
                it.remove();
            }
        }
    }

    public void removeAllConditions() {
        conditions.clear();
    }

    /**
     * Drops every condition with the same SQL column and operator key, then appends c at the end.
     * For example, with age>10 and age=5 present, putting age>20 removes only age>10.
     */
    public void putCondition(Criterion c) {
        Iterator<Criterion<T, ?>> it = conditions.iterator();
        while (it.hasNext()) {
            Criterion condition = it.next();
            if (condition.getFieldNode().getSqlColumn().equals(c.getFieldNode().getSqlColumn())
                    && condition.getOpKey().equals(c.getOpKey())) {
                it.remove();
            }
        }
        conditions.add(c);
    }

    public void addCondition(Criterion c) {
        conditions.add(c);
    }

    /**
     * Replaces the current orders with ones parsed from str; getOrderBys gives back the Orders'
     * toString form.
     */
    public void setOrderBys(String str) {
        orders = Orders.fromString(entityNode, str);
    }

    public String getOrderBys() {
        return orders().toString();
    }

    @Deprecated
    public String getSortBys() {
        return orders().toString();
    }

    @Deprecated
    public void setSortBys(String str) {
        orders = Orders.fromString(entityNode, str);
    }

    /**
     * Yields the property names of the conditions' fields, so containsValueField tests a property
     * name.
     */
    public Set<String> getValueFields() {
        return conditions.stream().map(c -> c.getFieldNode().getPropertyName()).collect(Collectors.toSet());
    }

    /**
     * Rebuilds the set on each call, and matches property names from any entity node, not only
     * this one.
     */
    public boolean containsValueField(String field) {
        return getValueFields().contains(field);
    }

    public <V> FieldNode<T, V> field(String field) {
        return entityNode.getFieldNode(field);
    }

    public EntityNode<T> getEntityNode() {
        return entityNode;
    }

    /**
     * Either constructor must run before any order or name-based method, because those read
     * entityNode.
     */
    public AbstractQueryParam(Class<T> clazz) {
        entityNode = AbstractEntityNode.of(clazz);
    }

    public AbstractQueryParam(EntityNode<T> node) {
        entityNode = node;
    }
}
