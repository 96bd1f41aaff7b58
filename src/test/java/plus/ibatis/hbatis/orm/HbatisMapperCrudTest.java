/*
 * Runs every HbatisMapper method against the test database with several entity shapes: an identity
 * key (Account), a composite key where the entity is its own key type (Member), JPA annotations
 * (Tag), a key column named by a reserved word (Keyword), and UUID and custom generated keys (Doc
 * and Note, which share one table). Each test drops and recreates its tables first, so no test
 * depends on another's rows. Every check reads back through the same open session that made the
 * change.
 */
package plus.ibatis.hbatis.orm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.Reader;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.executor.keygen.KeyGenerator;
import org.apache.ibatis.io.Resources;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.Test;

import plus.ibatis.hbatis.TestDb;
import plus.ibatis.hbatis.core.IdStrategy;
import plus.ibatis.hbatis.core.annotation.Column;
import plus.ibatis.hbatis.core.annotation.Id;
import plus.ibatis.hbatis.core.annotation.Table;
import plus.ibatis.hbatis.orm.annotation.EntityResultMapping;
import plus.ibatis.hbatis.orm.mapper.HbatisMapper;

class HbatisMapperCrudTest {

    @Table(name = "crud_account")
    public static class Account {
        /**
         * With IDENTITY the generated key is written back into id on insert; later assertions use
         * ann.id without setting it.
         */
        @Id(strategy = IdStrategy.IDENTITY) @Column(name = "account_id") public Long id;
        @Column(name = "user_name") public String name;
        @Column(name = "age_years") public Integer age;

        static Account of(Long id, String name, Integer age) {
            Account a = new Account();
            a.id = id;
            a.name = name;
            a.age = age;
            return a;
        }
    }

    /** findOlder and findByName are statements of crud/AccountMapper.xml. */
    public interface AccountMapper extends HbatisMapper<Account, Long> {
        /**
         * Defined in crud/AccountMapper.xml; with the rows as they stand when it runs (ann 31, bob
         * null, cid 50, dan 7), findOlder(30) is expected to return ann and cid in that order.
         */
        List<Account> findOlder(int age);

        /**
         * The test only checks that the returned row's id is filled, which needs the account_id
         * column mapped to the id property.
         */
        @EntityResultMapping
        List<Account> findByName(String name);
    }

    @Table(name = "crud_member")
    public static class Member {
        @Id @Column(name = "org_code") public String org;
        @Id @Column(name = "user_no") public Integer no;
        @Column(name = "member_role") public String role;

        static Member of(String org, Integer no, String role) {
            Member m = new Member();
            m.org = org;
            m.no = no;
            m.role = role;
            return m;
        }
    }

    public interface MemberMapper extends HbatisMapper<Member, Member> {
    }

    @javax.persistence.Table(name = "crud_tag")
    public static class Tag {
        @javax.persistence.Id @GeneratedValue(strategy = GenerationType.IDENTITY)
        @javax.persistence.Column(name = "tag_id") public Long id;
        @javax.persistence.Column(name = "tag_label") public String label;
    }

    public interface TagMapper extends HbatisMapper<Tag, Long> {
    }

    @Table(name = "crud_keyword")
    public static class Keyword {
        /**
         * The column is named key, a reserved word in MariaDB, so keyColumnNamedWithAReservedWord
         * passes only if the generated SQL quotes it.
         */
        @Id @Column(name = "key") public String code;
        @Column(name = "kw_text") public String text;
    }

    public interface KeywordMapper extends HbatisMapper<Keyword, String> {
    }

    @Table(name = "crud_doc")
    public static class Doc {
        /**
         * With UUID, batchInsert is expected to fill a null id with a 36-character value and leave
         * a preset id unchanged.
         */
        @Id(strategy = IdStrategy.UUID) @Column(name = "doc_id") public String id;
        @Column(name = "doc_title") public String title;
    }

    public interface DocMapper extends HbatisMapper<Doc, String> {
    }

    /**
     * Note maps the same crud_doc table as Doc but takes its key from NoteKeys.
     */
    @Table(name = "crud_doc")
    public static class Note {
        @Id(strategy = IdStrategy.Custom, strategyClass = NoteKeys.class) @Column(name = "doc_id") public String id;
        @Column(name = "doc_title") public String title;
    }

    public interface NoteMapper extends HbatisMapper<Note, String> {
    }

    /**
     * processBefore builds the id from the title before the insert runs: title "n" gives id
     * "note-n", which the test then selects; processAfter does nothing.
     */
    public static class NoteKeys implements KeyGenerator {
        @Override
        public void processBefore(Executor executor, MappedStatement ms, Statement stmt, Object parameter) {
            ((Note) parameter).id = "note-" + ((Note) parameter).title;
        }

        @Override
        public void processAfter(Executor executor, MappedStatement ms, Statement stmt, Object parameter) {
        }
    }

    @Test
    void everyMethodAndTheMapperXmlNamesThroughAConfigFile() throws Exception {
        // The age_years default of 7 lets insertSelective be checked: dan's null age is left out
        // of the insert, so the row reads back 7.
        TestDb.exec("drop table if exists crud_account", "create table crud_account (account_id bigint auto_increment "
                + "primary key, user_name varchar(20), age_years int default 7)");
        Properties props = new Properties();
        // MariaDB Connector/J returns every key of a multi-row insert only with this option
        props.setProperty("url", TestDb.URL + (TestDb.URL.contains("?") ? "&" : "?") + "returnMultiValuesGeneratedIds=true");
        props.setProperty("user", TestDb.USER);
        props.setProperty("password", TestDb.PASSWORD);
        SqlSessionFactory factory;
        // The reader supplies the configuration and mapper XML, and props supply the connection
        // settings it is built with.
        try (Reader reader = Resources.getResourceAsReader("crud/mybatis-config.xml")) {
            factory = new HbatisSqlSessionFactoryBuilder().build(reader, props);
        }
        try (SqlSession session = factory.openSession()) {
            AccountMapper m = session.getMapper(AccountMapper.class);
            Account ann = Account.of(null, "ann", 30);
            assertEquals(1, m.insert(ann));
            List<Account> batch = List.of(Account.of(null, "bob", 40), Account.of(null, "cid", 50));
            assertEquals(2, m.batchInsert(batch));
            // The batch keys must follow ann's: if ann got 10, bob gets 11 and cid 12.
            assertEquals(List.of(ann.id + 1, ann.id + 2), List.of(batch.get(0).id, batch.get(1).id));
            Account dan = Account.of(null, "dan", null);
            assertEquals(1, m.insertSelective(dan));
            assertEquals(7, m.selectByPK(dan.id).age);

            Account bob = m.selectForUpdate(batch.get(0).id);
            assertEquals("bob", bob.name);
            bob.age = null;
            // update writes every column, including the null age, while updateSelective below
            // skips null fields, so ann keeps her name.
            assertEquals(1, m.update(bob));
            assertNull(m.selectByPK(bob.id).age);
            assertEquals(1, m.updateSelective(Account.of(ann.id, null, 31)));
            assertEquals("ann", m.selectByPK(ann.id).name);

            assertEquals(1, m.countSelective(Account.of(null, "ann", 31)));
            // An Account with every field null adds no condition, so all four rows count; a null
            // argument at the end does the same.
            assertEquals(4, m.countSelective(new Account()));
            // Only cid has age 50.
            assertEquals(batch.get(1).id, m.selectSelective(Account.of(null, null, 50)).get(0).id);
            List<Account> older = m.findOlder(30);
            assertEquals(List.of(ann.id, batch.get(1).id), older.stream().map(a -> a.id).toList());
            assertEquals(dan.id, m.findByName("dan").get(0).id);

            assertEquals(1, m.deleteByPK(ann.id));
            assertEquals(2, m.deleteByPKS(List.of(bob.id, dan.id)));
            // After ann, bob and dan are deleted, only cid remains.
            assertEquals(1, m.countSelective(null));
        }
    }

    @Test
    void compositeKeyAndKeysInsertedAsSet() {
        TestDb.exec("drop table if exists crud_member", "create table crud_member (org_code varchar(10), user_no int, "
                + "member_role varchar(10), primary key (org_code, user_no))");
        try (SqlSession session = TestDb.factory(MemberMapper.class).openSession()) {
            MemberMapper m = session.getMapper(MemberMapper.class);
            // One batchInsert writes all three composite-key rows and reports 3.
            assertEquals(3, m.batchInsert(List.of(Member.of("a", 1, "x"), Member.of("a", 2, "y"), Member.of("b", 1, "z"))));
            assertEquals("y", m.selectByPK(Member.of("a", 2, null)).role);
            assertEquals(1, m.update(Member.of("a", 1, "w")));
            assertEquals("w", m.selectForUpdate(Member.of("a", 1, null)).role);
            // Both keys in the list are deleted, leaving only ("a", 2) for deleteByPK.
            assertEquals(2, m.deleteByPKS(List.of(Member.of("a", 1, null), Member.of("b", 1, null))));
            assertEquals(1, m.deleteByPK(Member.of("a", 2, null)));
        }
    }

    @Test
    void jpaIdentityUuidAndCustomKeys() {
        TestDb.exec("drop table if exists crud_tag", "drop table if exists crud_doc",
                "create table crud_tag (tag_id bigint auto_increment primary key, tag_label varchar(20))",
                "create table crud_doc (doc_id varchar(40) primary key, doc_title varchar(20))");
        try (SqlSession session = TestDb.factory(TagMapper.class, DocMapper.class, NoteMapper.class).openSession()) {
            Tag tag = new Tag();
            tag.label = "t";
            session.getMapper(TagMapper.class).insert(tag);
            assertEquals("t", session.getMapper(TagMapper.class).selectByPK(tag.id).label);

            DocMapper docs = session.getMapper(DocMapper.class);
            Doc set = new Doc();
            set.id = "kept";
            Doc unset = new Doc();
            unset.title = "u";
            docs.batchInsert(List.of(set, unset));
            // A generated UUID string has 36 characters.
            assertEquals(36, unset.id.length());
            assertEquals("u", docs.selectByPK(unset.id).title);
            assertEquals("kept", set.id);

            Note note = new Note();
            note.title = "n";
            session.getMapper(NoteMapper.class).insertSelective(note);
            assertEquals("n", session.getMapper(NoteMapper.class).selectByPK("note-n").title);
        }
    }

    @Test
    void keyColumnNamedWithAReservedWord() {
        TestDb.exec("drop table if exists crud_keyword", "create table crud_keyword (`key` varchar(10) primary key, kw_text varchar(20))");
        try (SqlSession session = TestDb.factory(KeywordMapper.class).openSession()) {
            KeywordMapper m = session.getMapper(KeywordMapper.class);
            Keyword k = new Keyword();
            k.code = "k1";
            k.text = "a";
            m.insert(k);
            k.text = "b";
            assertEquals(1, m.update(k));
            assertEquals("b", m.selectByPK("k1").text);
            assertEquals(1, m.deleteByPK("k1"));
        }
    }

    @Test
    void oneBuilderBuildsAFactoryForEachConfiguration() {
        TestDb.exec("drop table if exists crud_keyword", "create table crud_keyword (`key` varchar(10) primary key, kw_text varchar(20))");
        HbatisSqlSessionFactoryBuilder builder = new HbatisSqlSessionFactoryBuilder();
        var first = TestDb.configuration(TagMapper.class);
        // The same configuration yields the same factory; a different configuration gets its own
        // factory holding exactly that configuration.
        assertSame(builder.build(first), builder.build(first));
        var second = TestDb.configuration(KeywordMapper.class);
        SqlSessionFactory factory = builder.build(second);
        assertSame(second, factory.getConfiguration());
        try (SqlSession session = factory.openSession()) {
            // selectByPK on a key with no row returns null.
            assertNull(session.getMapper(KeywordMapper.class).selectByPK("none"));
        }
    }
}
