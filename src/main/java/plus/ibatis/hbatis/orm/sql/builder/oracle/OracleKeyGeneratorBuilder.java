package plus.ibatis.hbatis.orm.sql.builder.oracle;

import org.apache.ibatis.mapping.MappedStatement;

import plus.ibatis.hbatis.orm.sql.KeyGeneratorBuilder;

/**
 * Key generator builder for Oracle; no key generator is configured.
 */
public class OracleKeyGeneratorBuilder implements KeyGeneratorBuilder {
	/**
	 * Leaves the statement builder untouched, so Oracle statements get whatever key generator
	 * MyBatis sets by default.
	 */
	@Override
	public void build(MappedStatement.Builder statement, Class<?> clazz) {
	}
}
