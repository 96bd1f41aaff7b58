/*
 * Checks how entity describers are built from annotations: the framework's own @Table, @Column,
 * @Id and @Indexed on User, and the javax.persistence ones on Doc, each entity extending an
 * annotated base class. The columns helper reduces a describer to its ordered column names, so
 * each test can compare field order and naming as one list. The last test covers a class with no
 * table annotation, and the mapping of getter references to property names through EntityOpt.
 */
package plus.ibatis.hbatis.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;

import org.junit.jupiter.api.Test;

import plus.ibatis.hbatis.core.annotation.Column;
import plus.ibatis.hbatis.core.annotation.Id;
import plus.ibatis.hbatis.core.annotation.Indexed;
import plus.ibatis.hbatis.core.annotation.Table;
import plus.ibatis.hbatis.core.meta.FieldMeta;
import plus.ibatis.hbatis.core.metaDescriber.EntityClassDescriber;
import plus.ibatis.hbatis.core.type.JdbcType;
import plus.ibatis.hbatis.core.util.EntityClassDescriberHelper;
import plus.ibatis.hbatis.orm.criteria.EntityOpt;

class EntityReaderTest {

    /**
     * Base declares a plain name column that User redeclares as user_name, so the expected column
     * list shows which of the two declarations the describer keeps.
     */
    public static class Base {
        @Column(name = "created_at")
        java.time.LocalDateTime createdAt;
        @Column
        String name;
    }

    @Table(name = "rd_user")
    public static class User extends Base {
        @Id(strategy = IdStrategy.IDENTITY)
        @Column
        Long id;
        @Column(name = "user_name", jdbcType = JdbcType.NVARCHAR)
        String name;
        @Indexed
        @Column
        int age;
        boolean active;

        public String getName() {
            return name;
        }

        public boolean isActive() {
            return active;
        }
    }

    public static class DocBase {
        /**
         * The empty name is expected to fall back to the field name, since the column list ends
         * with "owner".
         */
        @javax.persistence.Column(name = "")
        String owner;
    }

    @javax.persistence.Table(name = "rd_doc")
    public static class Doc extends DocBase {
        @javax.persistence.Id
        @GeneratedValue(strategy = GenerationType.IDENTITY)
        Long id;
        @javax.persistence.Column(name = "doc_title", updatable = false)
        String title;
        /**
         * A byte[] with no type given is expected to map to LONGVARBINARY.
         */
        @javax.persistence.Column
        byte[] body;
    }

    private static List<String> columns(EntityClassDescriber<?> d) {
        return d.getFieldDescribers().stream().map(f -> f.getFieldMeta().getColumnName()).collect(Collectors.toList());
    }

    @Test
    void readsOwnAnnotations() {
        EntityClassDescriber<User> d = EntityClassDescriberHelper.getEntityClassDescriber(User.class);
        // A second lookup must return the very same describer, so describers are cached per class.
        assertSame(d, EntityClassDescriberHelper.getEntityClassDescriber(User.class));
        assertEquals("rd_user", d.getEntityMeta().getTableName());
        // subclass fields first; the redeclared name wins over the inherited one
        assertEquals(List.of("id", "user_name", "age", "created_at"), columns(d));
        FieldMeta id = d.getPrimaryKeys().get(0).getFieldMeta();
        assertEquals(IdStrategy.IDENTITY, id.getIdStrategy());
        // BIGINT is derived from the Long field type, since the annotation gives no jdbcType.
        assertEquals(JdbcType.BIGINT, id.getJdbcType());
        FieldMeta name = d.getFieldDescribers().get(1).getFieldMeta();
        assertEquals(JdbcType.NVARCHAR, name.getJdbcType());
        assertFalse(name.isIndexed());
        assertTrue(d.getFieldDescribers().get(2).getFieldMeta().isIndexed());
        assertEquals(JdbcType.TIMESTAMP, d.getFieldDescribers().get(3).getFieldMeta().getJdbcType());
        // The base column list quotes each name in backticks and keeps the describer's field
        // order.
        assertEquals("`id`,`user_name`,`age`,`created_at`", d.getTableBaseColumns());
    }

    @Test
    void readsJpaAnnotations() {
        EntityClassDescriber<Doc> d = EntityClassDescriberHelper.getEntityClassDescriber(Doc.class);
        assertEquals("rd_doc", d.getEntityMeta().getTableName());
        assertEquals(List.of("id", "doc_title", "body", "owner"), columns(d));
        FieldMeta id = d.getPrimaryKeys().get(0).getFieldMeta();
        assertEquals(IdStrategy.IDENTITY, id.getIdStrategy());
        // The JPA id carries no updatable=false, yet it is expected to be non-updatable, as
        // primary keys are.
        assertFalse(id.isUpdatable());
        assertFalse(d.getFieldDescribers().get(1).getFieldMeta().isUpdatable());
        assertEquals(JdbcType.LONGVARBINARY, d.getFieldDescribers().get(2).getFieldMeta().getJdbcType());
    }

    @Test
    void rejectsUnannotatedClassAndResolvesGetterNames() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> EntityClassDescriberHelper.getEntityClassDescriber(Base.class));
        // The error message must name the rejected class.
        assertTrue(e.getMessage().contains(Base.class.getName()));
        EntityOpt<User> opt = new EntityOpt<>(AbstractEntityNode.of(User.class));
        assertEquals("name", opt.prop(User::getName));
        assertEquals("active", opt.prop(User::isActive));
        assertThrows(IllegalArgumentException.class, () -> opt.field("active"));
    }
}
