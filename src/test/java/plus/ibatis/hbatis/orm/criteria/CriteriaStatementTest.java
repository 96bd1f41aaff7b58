package plus.ibatis.hbatis.orm.criteria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.ibatis.exceptions.TooManyResultsException;
import org.apache.ibatis.session.SqlSession;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import plus.ibatis.hbatis.TestDb;
import plus.ibatis.hbatis.core.AbstractEntityNode;
import plus.ibatis.hbatis.core.CriterionOpts;
import plus.ibatis.hbatis.core.EntityNode;
import plus.ibatis.hbatis.core.FieldNode;
import plus.ibatis.hbatis.core.annotation.Column;
import plus.ibatis.hbatis.core.annotation.Id;
import plus.ibatis.hbatis.core.annotation.Table;
import plus.ibatis.hbatis.orm.criteria.statement.InsertStatement;
import plus.ibatis.hbatis.orm.criteria.statement.UpdateStatement;
import plus.ibatis.hbatis.orm.criteria.support.AggregationQuery;
import plus.ibatis.hbatis.orm.criteria.support.EntityQuery;
import plus.ibatis.hbatis.orm.criteria.support.query.AbstractQueryParam;
import plus.ibatis.hbatis.orm.mapper.HbatisStatementMapper;

/**
 * Runs the criteria API against a four-row cq_person table that setUp recreates before each test:
 * Restrictions operators and grouping through EntityQuery, paging and counting, InsertStatement
 * and UpdateStatement, AggregationQuery with having, and a query fed from an AbstractQueryParam.
 * Fields are named three ways, by property string, getter reference and FieldNode constant, and
 * the tests mix them freely. Each test gets its own session from setUp, closed in tearDown.
 */
class CriteriaStatementTest {

    @Table(name = "cq_person")
    public static class Person {
        @Id
        @Column
        private Long id;
        @Column(name = "person_name")
        private String name;
        @Column
        private Integer age;
        @Column
        private Integer score;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Integer getAge() {
            return age;
        }

        public Integer getScore() {
            return score;
        }
    }

    public interface PersonMapper extends HbatisStatementMapper<Person> {
    }

    static class PersonParam extends AbstractQueryParam<Person> {
        PersonParam() {
            super(Person.class);
        }
    }

    /**
     * FieldNodes are looked up by property name, so NAME stands for the person_name column.
     */
    static final EntityNode<Person> N = AbstractEntityNode.of(Person.class);
    static final FieldNode<Person, Long> ID = N.getFieldNode("id");
    static final FieldNode<Person, String> NAME = N.getFieldNode("name");
    static final FieldNode<Person, Integer> AGE = N.getFieldNode("age");
    static final FieldNode<Person, Integer> SCORE = N.getFieldNode("score");

    SqlSession session;
    PersonMapper mapper;

    @BeforeEach
    void setUp() {
        TestDb.exec("drop table if exists cq_person",
                "create table cq_person (id bigint primary key, person_name varchar(20), age int, score int)",
                "insert into cq_person values (1,'ann',20,null),(2,'bob',30,5),(3,'cid',40,7),(4,'dan',30,null)");
        session = TestDb.factory(PersonMapper.class).openSession();
        mapper = session.getMapper(PersonMapper.class);
    }

    @AfterEach
    void tearDown() {
        session.close();
    }

    /**
     * Lets the caller add restrictions, then orders by id ascending so the expected lists compare
     * in a fixed order.
     */
    private List<Long> ids(Consumer<Restrictions<Person>> c) {
        EntityQuery<Person> q = EntityQuery.create(mapper, N);
        c.accept(q.getRestrictions());
        q.orderBy().asc(ID);
        return q.fetch().stream().map(Person::getId).toList();
    }

    @Test
    void everyOperatorAndGroupingReachesWhere() {
        assertEquals(List.of(1L, 2L, 3L, 4L), ids(r -> { }));
        assertEquals(List.of(2L), ids(r -> r.and(NAME.eq("bob"))));
        assertEquals(List.of(1L, 3L, 4L), ids(r -> r.and(o -> o.ne("name", "bob"))));
        // Ages strictly between 20 and 40 leave only the two rows aged 30, ids 2 and 4.
        assertEquals(List.of(2L, 4L), ids(r -> r.and(o -> o.gt(Person::getAge, 20).lt("age", 40))));
        assertEquals(List.of(2L, 4L), ids(r -> r.and(o -> o.ge(AGE, 30).le(Person::getAge, 30))));
        assertEquals(List.of(1L, 4L), ids(r -> r.and(o -> o.isNull("score"))));
        // Only bob (score 5) and cid (score 7) have a score.
        assertEquals(List.of(2L, 3L), ids(r -> r.and(o -> o.isNotNull(SCORE, null))));
        assertEquals(List.of(2L, 4L), ids(r -> r.and(AGE.between(25, 35))));
        assertEquals(List.of(1L, 3L), ids(r -> r.and(o -> o.notBetween(Person::getAge, 25, 35))));
        assertEquals(List.of(1L, 3L), ids(r -> r.and(o -> o.in(Person::getId, List.of(1L, 3L)))));
        assertEquals(List.of(2L, 4L), ids(r -> r.and(o -> o.notIn(ID, List.of(1L, 3L)))));
        // "o" matches anywhere in the name, so only bob qualifies; likewise notLike "n" drops ann
        // and dan.
        assertEquals(List.of(2L), ids(r -> r.and(o -> o.like("name", "o"))));
        assertEquals(List.of(2L, 3L), ids(r -> r.and(o -> o.notLike(Person::getName, "n"))));
        assertEquals(List.of(1L, 2L), ids(r -> r.and(NAME.regexp("^[ab]"))));
        // caller's SQL after the operator, escaped for the script
        assertEquals(List.of(1L, 2L, 4L), ids(r -> r.and(o -> o.sql("age", CriterionOpts.lt,
                "(select max(age) from cq_person)"))));
        // each group joins the groups before it: ((ann) or (bob)) and (age > 25)
        assertEquals(List.of(2L), ids(r -> r.and(o -> o.eq("name", "ann")).or(NAME.eq("bob"))
                .and(o -> o.gt("age", 25))));
        // (id = 1 or id = 3) or (age = 30 and score is null)
        assertEquals(List.of(1L, 3L, 4L), ids(r -> r.andAny(List.of(ID.eq(1L), ID.eq(3L)))
                .orSome(List.of(AGE.eq(30), SCORE.isNull()))));
        // and after andAny starts a group of its own: (id = 1 or id = 3) and (age = 40)
        assertEquals(List.of(3L), ids(r -> r.andAny(List.of(ID.eq(1L), ID.eq(3L))).and(AGE.eq(40))));
        // An empty list passed to andSome adds no condition, leaving just id 2.
        assertEquals(List.of(2L), ids(r -> r.orAny(List.of(ID.eq(2L))).andSome(List.of())));
    }

    @Test
    void entityQuerySelectsPagesAndCounts() {
        // Only name and id are selected, so age comes back null.
        EntityQuery<Person> q = EntityQuery.create(mapper, Person.class).select(Person::getName, Person::getId);
        q.orderBy().desc(AGE).asc(ID);
        // Ordered by age descending then id, the first page of two is cid (40) and bob (30, id 2);
        // nextPage gives dan and ann, and count ignores the limit and reports 4.
        q.limit(0, 2);
        assertEquals(List.of(3L, 2L), q.fetch().stream().map(Person::getId).toList());
        assertNull(q.fetch().get(0).getAge());
        q.nextPage();
        assertEquals(List.of(4L, 1L), q.fetch().stream().map(Person::getId).toList());
        assertEquals(4, q.count());

        EntityQuery<Person> one = EntityQuery.create(mapper, Person.class);
        one.getRestrictions().and(AGE.eq(30));
        // Two rows have age 30, so fetchOne throws; adding name dan narrows it to one row.
        assertThrows(TooManyResultsException.class, one::fetchOne);
        assertEquals(2, one.count());
        one.getRestrictions().and(NAME.eq("dan"));
        assertEquals("dan", one.fetchOne().getName());
    }

    @Test
    void insertUpdateAndDeleteByStatements() {
        InsertStatement<Person> ins = InsertStatement.newInstance(N);
        // score is set, removed, then set to the age column, so the inserted row is id 5, eve, age
        // 50 and score 50.
        ins.setField("id", 5L).setField(Person::getName, "eve").setFieldExpression(AGE, "10 * 5")
                .setField(SCORE, 1).removeField(SCORE).setFieldNodeValue(SCORE, AGE);
        assertEquals(1, mapper.insertByStatement(ins));

        UpdateStatement<Person> up = UpdateStatement.newInstance(N);
        up.setFieldNodeValue(Person::getScore, Person::getAge).setFieldExpression("age", "age + 1")
                .setField(NAME, "x");
        up.restrictions().and(AGE.ge(40));
        // Rows with age at least 40 are cid and eve; the expected "3:41:40" and "5:51:50" show
        // score taking the age from before the increment.
        assertEquals(2, mapper.updateByStatement(up));
        EntityQuery<Person> q = EntityQuery.create(mapper, N);
        q.getRestrictions().and(NAME.eq("x"));
        q.orderBy().asc(ID);
        assertEquals(List.of("3:41:40", "5:51:50"), q.fetch().stream()
                .map(p -> p.getId() + ":" + p.getAge() + ":" + p.getScore()).toList());

        Restrictions<Person> del = Restrictions.newInstance(N);
        del.and(NAME.eq("x"));
        assertEquals(2, mapper.deleteByRestrictions(del));
        // Deleting the two renamed rows leaves ann, bob and dan, and empty restrictions count all
        // three.
        assertEquals(3, mapper.countByRestrictions(Restrictions.newInstance(N)));
    }

    @Test
    void aggregateGroupsAndFiltersByHaving() {
        AggregationQuery<Person> q = AggregationQuery.create(mapper, N).groupBy(AGE);
        q.aggregation().count("id", "cnt").sum(SCORE, "total").avg("age", "av").max(ID, "hi").min("id", "lo");
        // Grouped by age over ids up to 4, only the age-30 group (ids 2 and 4, scores 5 and null)
        // has at least two rows and a max score no higher than 5, so one row results: count 2, sum
        // 5, max id 4, min id 2.
        q.having().count(ID, CriterionOpts.ge, 2).max("score", CriterionOpts.le, 5);
        q.getRestrictions().and(ID.le(4L));
        q.getOrders().asc(AGE);
        q.limit(10);
        List<Map> rows = q.fetch();
        assertEquals(1, rows.size());
        Map<?, ?> row = rows.get(0);
        assertEquals("30 2 5 4 2", row.get("age") + " " + row.get("cnt") + " " + row.get("total") + " "
                + row.get("hi") + " " + row.get("lo"));
        // The average is compared as a Number's int value rather than by its exact type.
        assertEquals(30, ((Number) row.get("av")).intValue());
    }

    @Test
    void queryFromParam() {
        PersonParam p = new PersonParam();
        // The map also holds "other", which is not a Person property; the expected result is
        // exactly the two rows aged 30, so it adds no restriction.
        p.putConditions(Map.of("age", 30, "other", 1), p.getEntityNode());
        p.setOrderBys("id desc");
        EntityQuery<Person> q = EntityQuery.create(mapper, N);
        q.getRestrictions().andSome(p.getConditions());
        q.orderBy(p.orders());
        q.limit(p.getStart(), p.getLimit());
        // The order string "id desc" puts dan (4) before bob (2).
        assertEquals(List.of(4L, 2L), q.fetch().stream().map(Person::getId).toList());
    }
}
