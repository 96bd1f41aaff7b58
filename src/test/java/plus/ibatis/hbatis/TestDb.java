package plus.ibatis.hbatis;

import java.sql.Connection;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;

import plus.ibatis.hbatis.orm.HbatisSqlSessionFactoryBuilder;

/**
 * The database of the tests: HBATIS_JDBC_URL, HBATIS_JDBC_USER and HBATIS_JDBC_PASSWORD, by default
 * the local MariaDB (jdbc:mariadb://127.0.0.1:3306/test, root, empty password).
 */
public final class TestDb {
    /**
     * Each setting is read once, when the class loads; changing the environment later has no
     * effect on a running test.
     */
    public static final String URL = env("HBATIS_JDBC_URL", "jdbc:mariadb://127.0.0.1:3306/test");
    public static final String USER = env("HBATIS_JDBC_USER", "root");
    public static final String PASSWORD = env("HBATIS_JDBC_PASSWORD", "");
    /**
     * One pool is shared by every test; the MariaDB driver class must be on the test classpath.
     */
    private static final DataSource DATA_SOURCE = new PooledDataSource("org.mariadb.jdbc.Driver", URL, USER, PASSWORD);

    private TestDb() {
    }

    private static String env(String name, String def) {
        String v = System.getenv(name);
        // Only an unset variable falls back to the default; a variable set to an empty string is
        // used as it is.
        return v == null ? def : v;
    }

    public static DataSource dataSource() {
        return DATA_SOURCE;
    }

    /** Runs each statement (DDL, fixtures) on its own. */
    public static void exec(String... sqls) {
        // All statements share one connection and run in order; the first failure stops the rest
        // and is rethrown as IllegalStateException.
        try (Connection c = DATA_SOURCE.getConnection(); Statement st = c.createStatement()) {
            for (String sql : sqls) {
                st.execute(sql);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A configuration on the test database holding the given mappers. */
    public static Configuration configuration(Class<?>... mappers) {
        // Each call builds a fresh configuration, so mappers registered for one test do not leak
        // into another.
        Configuration cfg = new Configuration(new Environment("test", new JdbcTransactionFactory(), DATA_SOURCE));
        for (Class<?> m : mappers) {
            cfg.addMapper(m);
        }
        return cfg;
    }

    /** A factory from HbatisSqlSessionFactoryBuilder, the plain MyBatis way in. */
    public static SqlSessionFactory factory(Class<?>... mappers) {
        return new HbatisSqlSessionFactoryBuilder().build(configuration(mappers));
    }
}
