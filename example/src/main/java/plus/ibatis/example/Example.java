/*
 * Builds a MyBatis configuration on a MariaDB data source taken from environment variables,
 * registers a mapper interface that declares no SQL, and builds the session factory with
 * HbatisSqlSessionFactoryBuilder so that the mapper's statements are generated. In one auto-commit
 * session it recreates the example_book table and inserts four books. It then reads one book back
 * by key, runs an entity query that filters and orders, and runs an aggregation query grouped by
 * author, printing each result.
 */
package plus.ibatis.example;

import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.datasource.unpooled.UnpooledDataSource;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;

import plus.ibatis.hbatis.orm.HbatisSqlSessionFactoryBuilder;
import plus.ibatis.hbatis.orm.criteria.support.AggregationQuery;
import plus.ibatis.hbatis.orm.criteria.support.EntityQuery;
import plus.ibatis.hbatis.orm.mapper.HbatisMapper;

/**
 * Plain MyBatis with generated statements: the mapper declares no SQL of its own.
 */
public class Example {

    /**
     * Gets every statement from HbatisMapper, with entity Book and key type Long; the entity type
     * is taken from this type argument.
     */
    public interface BookMapper extends HbatisMapper<Book, Long> {
    }

    public static void main(String[] args) throws Exception {
        // Each connection setting falls back to a local default when its environment variable is
        // not set.
        UnpooledDataSource dataSource = new UnpooledDataSource("org.mariadb.jdbc.Driver",
                env("HBATIS_JDBC_URL", "jdbc:mariadb://127.0.0.1:3306/test"),
                env("HBATIS_JDBC_USER", "root"), env("HBATIS_JDBC_PASSWORD", ""));
        Configuration configuration = new Configuration(new Environment("example", new JdbcTransactionFactory(), dataSource));
        configuration.addMapper(BookMapper.class);
        SqlSessionFactory factory = new HbatisSqlSessionFactoryBuilder().build(configuration);

        // openSession(true) turns on auto-commit, so each insert is committed without a commit
        // call.
        try (SqlSession session = factory.openSession(true)) {
            // Drops and recreates the table through plain JDBC on the session's connection, so
            // every run starts from an empty table with auto_increment ids.
            try (Statement st = session.getConnection().createStatement()) {
                st.execute("drop table if exists example_book");
                st.execute("create table example_book (id bigint auto_increment primary key,"
                        + " title varchar(100), author varchar(50), pub_year int)");
            }
            BookMapper mapper = session.getMapper(BookMapper.class);

            List<Book> books = List.of(new Book("Dune", "Herbert", 1965), new Book("Emma", "Austen", 1815),
                    new Book("Persuasion", "Austen", 1817), new Book("Children of Dune", "Herbert", 1976));
            System.out.println("inserted, each with the key that the database generated:");
            // insert writes the generated key back into each Book, so the print shows the id, and
            // the first book's id is then used for selectByPK.
            for (Book book : books) {
                mapper.insert(book);
                System.out.println("  " + book);
            }

            System.out.println("by key: " + mapper.selectByPK(books.get(0).getId()));

            EntityQuery<Book> query = EntityQuery.create(mapper, Book.class);
            // Keeps only rows whose author equals Austen, using a method reference, and orders
            // them by year descending, so Persuasion (1817) prints before Emma (1815).
            query.getRestrictions().and(c -> c.eq(Book::getAuthor, "Austen"));
            query.orderBy().desc(query.field("year"));
            System.out.println("Austen, newest first:");
            query.fetch().forEach(b -> System.out.println("  " + b));

            AggregationQuery<Book> perAuthor = AggregationQuery.create(mapper, Book.class);
            // Groups by author and counts ids under alias books. Each result row is a map keyed by
            // column and alias names, ordered by author ascending, so Austen: 2 prints before
            // Herbert: 2.
            perAuthor.groupBy(perAuthor.field("author"));
            perAuthor.aggregation().count("id", "books");
            perAuthor.getOrders().asc(perAuthor.field("author"));
            System.out.println("books per author:");
            for (Map<?, ?> row : perAuthor.fetch()) {
                System.out.println("  " + row.get("author") + ": " + row.get("books"));
            }
        }
    }

    /**
     * Returns the environment variable, or def when the variable is not set.
     */
    private static String env(String name, String def) {
        String value = System.getenv(name);
        return value == null ? def : value;
    }
}
