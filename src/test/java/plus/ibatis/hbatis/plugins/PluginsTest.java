/*
 * Integration tests for HbatisInterceptor with its inner interceptors, run on two small tables set
 * up once. The block-attack interceptor must reject updates without a where clause. The data-scope
 * interceptor must narrow queries using key values held in DataScopeContext. A recording
 * interceptor checks the order of the hook calls, and a Spring advisor must set the ignore flag
 * only around @DataScopeIgnore methods. DataScopeContext is thread state shared by all tests and
 * is cleared after each one.
 */
package plus.ibatis.hbatis.plugins;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.exceptions.PersistenceException;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.autoproxy.DefaultAdvisorAutoProxyCreator;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import plus.ibatis.hbatis.TestDb;
import plus.ibatis.hbatis.plugins.blockAttack.BlockAttackInnerInterceptor;
import plus.ibatis.hbatis.plugins.blockAttack.SqlBlockAttackException;
import plus.ibatis.hbatis.plugins.dataPermisson.DataScopeContext;
import plus.ibatis.hbatis.plugins.dataPermisson.DataScopeInnerInterceptor;
import plus.ibatis.hbatis.plugins.dataPermisson.annotations.DataColumn;
import plus.ibatis.hbatis.plugins.dataPermisson.annotations.DataScope;
import plus.ibatis.hbatis.plugins.dataPermisson.annotations.DataScopeIgnore;
import plus.ibatis.hbatis.spring.DataScopeIgnoreAdvisor;

class PluginsTest {
	public interface M {
		@Select("select id from pl_user where id > #{min} order by id")
		@DataScope(values = @DataColumn(key = "dept", column = "dept"))
		List<Integer> byDept(int min);

		/**
		 * Both data columns are qualified by table alias, and dept is declared as Long, so its
		 * scope values are converted to numbers (see the "x" case in dataScope).
		 */
		@Select("select u.id from pl_user u join pl_dept d on d.id = u.dept order by u.id")
		@DataScope(values = {@DataColumn(key = "dname", column = "dname", alias = "d"), @DataColumn(key = "dept", column = "dept", alias = "u", dataType = Long.class)})
		List<Integer> joined();

		@Select("select id from pl_user where id = 1 or id = 3 order by id")
		@DataScope(values = @DataColumn(key = "dept", column = "dept"))
		List<Integer> either();

		@Select("<script>select id from pl_user where id in <foreach collection='ids' item='i' open='(' separator=',' close=')'>#{i}</foreach> order by id</script>")
		List<Integer> byIds(@Param("ids") List<Integer> ids);

		@Select("select id from pl_user order by id")
		@DataScope(values = @DataColumn(key = "dept", column = "dept"))
		@DataScopeIgnore
		List<Integer> ignored();

		@Update("update pl_user set name = #{n}")
		int renameAll(String n);

		/**
		 * No parameter and no where clause; blockAttack expects this to be rejected as well.
		 */
		@Update("update pl_user set name = 'nowhere'")
		int renameNowhere();

		/**
		 * Has a where clause, so it is let through; with a missing id it simply deletes nothing.
		 */
		@Delete("delete from pl_user where id = #{id}")
		int delete(int id);
	}

	public static class Svc {
		@DataScopeIgnore
		public boolean ignoring() {
			return DataScopeContext.isIgnore();
		}

		public boolean plain() {
			return DataScopeContext.isIgnore();
		}
	}

	/**
	 * Hook calls logged by the recording interceptor across all tests; ownHooks clears it before
	 * its own check.
	 */
	static final List<String> hooks = new ArrayList<>();
	static SqlSessionFactory factory;

	@BeforeAll
	static void setUp() {
		TestDb.exec("drop table if exists pl_user", "drop table if exists pl_dept",
				"create table pl_user (id int primary key, name varchar(20), dept int, region varchar(10))",
				"create table pl_dept (id int primary key, dname varchar(20))",
				"insert into pl_user values (1,'a',1,'n'),(2,'b',2,'s'),(3,'c',3,'n')",
				"insert into pl_dept values (1,'x'),(2,'y'),(3,'x')");
		var cfg = TestDb.configuration(M.class);
		// Inner interceptors run in the order given: block-attack, data-scope, then the recorder.
		cfg.addInterceptor(new HbatisInterceptor(new BlockAttackInnerInterceptor(), new DataScopeInnerInterceptor(), new InnerInterceptor() {
			public void beforeQuery(InnerInterceptorContext ctx) {
				hooks.add("query");
			}

			public void beforeGetBoundSql(StatementHandler sh) {
				hooks.add("getBoundSql");
			}

			public void beforePrepare(StatementHandler sh, Connection c, Integer t, InnerInterceptorContext ctx) {
				// Logs the statement id and the bound SQL as it stands at prepare time.
				hooks.add("prepare " + ctx.getMappedStatement().getId() + ": " + ctx.getBoundSql().getSql());
			}
		}));
		factory = new SqlSessionFactoryBuilder().build(cfg);
	}

	@AfterEach
	void clear() {
		// Stops scope values or the ignore flag set in one test from leaking into the next on the
		// same thread.
		DataScopeContext.clear();
	}

	@Test
	void blockAttack() {
		try (SqlSession s = factory.openSession(true)) {
			// The interceptor's exception reaches the caller wrapped in MyBatis's
			// PersistenceException; its cause carries the statement id and the SQL with ?
			// placeholders.
			var e = (SqlBlockAttackException) assertThrows(PersistenceException.class, () -> s.getMapper(M.class).renameAll("z")).getCause();
			assertEquals(M.class.getName() + ".renameAll", e.getStatementId());
			assertEquals("update pl_user set name = ?", e.getSql());
			assertInstanceOf(SqlBlockAttackException.class, assertThrows(PersistenceException.class, () -> s.getMapper(M.class).renameNowhere()).getCause());
			assertEquals(0, s.getMapper(M.class).delete(9));
		}
	}

	@Test
	void dataScope() {
		try (SqlSession s = factory.openSession()) {
			M m = s.getMapper(M.class);
			// Only dept 2 is allowed, and all ids exceed 0, so only user 2 comes back.
			DataScopeContext.setDataScopes(Map.of("dept", List.of("2")));
			assertEquals(List.of(2), m.byDept(0));
			DataScopeContext.setDataScopes(Map.of("dept", List.of("1", "3")));
			// Depts 1 and 3 allow users 1 and 3, and id > 1 leaves just 3.
			assertEquals(List.of(3), m.byDept(1));
			assertEquals(List.of(1, 2, 3), m.ignored());
			DataScopeContext.setDataScopes(Map.of("dname", List.of("x")));
			// dname x matches depts 1 and 3, so users 1 and 3.
			assertEquals(List.of(1, 3), m.joined());
			DataScopeContext.setDataScopes(Map.of("dname", List.of("x"), "dept", List.of("1", "2")));
			// Keys combine: dname x allows users 1 and 3, dept 1 or 2 allows users 1 and 2, so
			// only user 1 passes both.
			assertEquals(List.of(1), m.joined());
			DataScopeContext.setDataScopes(Map.of("dept", List.of("x")));
			// "x" cannot be converted for the Long dept column, so the cause is a
			// NumberFormatException.
			assertInstanceOf(NumberFormatException.class, assertThrows(PersistenceException.class, m::joined).getCause());
			DataScopeContext.setDataScopes(Map.of("dept", List.of("3")));
			// Only user 3 comes back, not user 1 through the or, so the original where clause is
			// kept as one group when the scope is added.
			assertEquals(List.of(3), m.either());
			DataScopeContext.setDataScopes(Map.of("dept", List.of("1", "2"), "region", List.of("n")));
			assertEquals(List.of(1), m.byIds(List.of(1, 2, 3)));
			DataScopeContext.setIgnore(true);
			// With ignore set, the same dept and region scopes no longer filter, so both requested
			// ids return.
			assertEquals(List.of(1, 2), m.byIds(List.of(1, 2)));
		}
	}

	@Test
	void ownHooks() {
		hooks.clear();
		try (SqlSession s = factory.openSession(ExecutorType.REUSE)) {
			s.getMapper(M.class).byDept(0);
		}
		// Hooks fire as query, then getBoundSql, then prepare; the context holds no scopes here,
		// so the prepared SQL equals the annotated text.
		assertEquals(List.of("query", "getBoundSql", "prepare " + M.class.getName() + ".byDept: select id from pl_user where id > ? order by id"), hooks);
	}

	@Test
	void springAdvice() {
		// DefaultAdvisorAutoProxyCreator applies DataScopeIgnoreAdvisor to the Svc bean, so its
		// methods are called through the advice.
		try (var ctx = new AnnotationConfigApplicationContext(DefaultAdvisorAutoProxyCreator.class, DataScopeIgnoreAdvisor.class, Svc.class)) {
			Svc svc = ctx.getBean(Svc.class);
			assertTrue(svc.ignoring());
			assertFalse(svc.plain());
			// The flag is set only while the annotated method runs and is back to false once it
			// returns.
			assertFalse(DataScopeContext.isIgnore());
		}
	}
}
