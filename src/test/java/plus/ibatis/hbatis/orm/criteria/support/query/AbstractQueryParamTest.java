/*
 * Tests AbstractQueryParam against a small annotated User entity. The tests cover how a map of
 * conditions is filtered down to entity properties, and how a custom processor replaces the
 * default equality criteria. They also check the order of the finished conditions (key field, then
 * indexed field, then the rest) and how order-by strings are parsed, normalised and rejected.
 */
package plus.ibatis.hbatis.orm.criteria.support.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import plus.ibatis.hbatis.core.Criterion;
import plus.ibatis.hbatis.core.CriterionOpts;
import plus.ibatis.hbatis.core.FieldNode;
import plus.ibatis.hbatis.core.annotation.Column;
import plus.ibatis.hbatis.core.annotation.Id;
import plus.ibatis.hbatis.core.annotation.Indexed;
import plus.ibatis.hbatis.core.annotation.Table;

class AbstractQueryParamTest {

    @Table(name = "qp_user")
    public static class User {
        @Column
        String name;
        @Indexed
        @Column
        Integer age;
        @Column
        String city;
        @Id
        @Column(name = "user_id")
        Long id;
    }

    static class UserParam extends AbstractQueryParam<User> {
        UserParam() {
            super(User.class);
        }
    }

    /**
     * Renders each criterion as "property op value", joined by ", ", so both content and order can
     * be checked with one string compare.
     */
    private static String describe(List<Criterion<User, ?>> cs) {
        return cs.stream().map(c -> c.getFieldNode().getPropertyName() + " " + c.getOpKey() + " " + c.getValue())
                .collect(Collectors.joining(", "));
    }

    @Test
    void putConditionsKeepsPropertiesOnlyAndPutReplacesSameColumnAndOperator() {
        UserParam p = new UserParam();
        // Optimisation is switched off here, so the order checked below is only what putConditions
        // and putCondition themselves produce.
        p.setOptimize(false);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", "ann");
        // "page" matches no User property, so putConditions drops it, as the containsValueField
        // check below confirms.
        map.put("page", 3);
        map.put("age", 20);
        p.putConditions(map, p.getEntityNode());
        // Same column and operator as the "ann" entry, so this replaces it rather than adding a
        // second criterion; the expected text shows only "name eq bob", now after age.
        p.putCondition("name", "bob");
        assertEquals("age eq 20, name eq bob", describe(p.getConditions()));
        assertTrue(p.containsValueField("name"));
        assertFalse(p.containsValueField("page"));
        // Neither a key with no matching property nor the entity's class name counts as a value
        // field.
        assertFalse(p.containsValueField("User"));
    }

    @Test
    void putConditionsGoesThroughTheProcessor() {
        UserParam p = new UserParam();
        p.setOptimize(false);
        // The processor takes over building criteria for each map entry; here one entry yields two
        // criteria.
        p.setConditionConversion(new FieldConditionProcessor() {
            @Override
            public <E> List<Criterion> process(FieldNode<E, ?> field, String fieldName, Object value) {
                FieldNode<E, Object> fn = (FieldNode<E, Object>) field;
                List<Criterion> cs = new ArrayList<>();
                cs.add(fn.ge(value));
                // The expected text shows this criterion's value as null, so the field name passed
                // to sql is not what getValue returns.
                cs.add(fn.sql(CriterionOpts.lt, fieldName));
                return cs;
            }
        });
        p.putConditions(Map.of("age", 18), p.getEntityNode());
        assertEquals("age ge 18, age lt null", describe(p.getConditions()));
    }

    @Test
    void getConditionsPutsKeyThenIndexedFieldsFirst() {
        UserParam p = new UserParam();
        // Added in the order name, city, age, id; the expected text lists the @Id field first,
        // then the @Indexed age, then the rest in insertion order.
        p.addCondition("name", "a");
        p.addCondition("city", "b");
        p.addCondition("age", 1);
        p.addCondition("id", 2L);
        assertEquals("id eq 2, age eq 1, name eq a, city eq b", describe(p.getConditions()));
    }

    @Test
    void orderBysRoundTrip() {
        UserParam p = new UserParam();
        // The space after the comma is accepted, and the missing direction on id comes back as asc
        // in the normalised string.
        p.setOrderBys("name desc, id");
        assertEquals("name desc,id asc", p.getOrderBys());
        // The second sort field resolves to the @Column name user_id, quoted in backticks.
        assertEquals("`user_id`", p.getSortOrders().get(1).getSortField().getSqlColumn());
        // Extra tokens after a sort item, and names that are not User properties, both raise
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> p.setOrderBys("name; drop table x"));
        assertThrows(IllegalArgumentException.class, () -> p.setOrderBys("nick asc"));
    }
}
