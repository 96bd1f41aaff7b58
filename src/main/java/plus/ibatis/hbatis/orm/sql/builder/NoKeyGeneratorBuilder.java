/*
 * Key generator builder that leaves the statement builder unchanged, for statements that generate
 * no keys.
 */
package plus.ibatis.hbatis.orm.sql.builder;

import org.apache.ibatis.mapping.MappedStatement;

import plus.ibatis.hbatis.orm.sql.KeyGeneratorBuilder;

public class NoKeyGeneratorBuilder implements KeyGeneratorBuilder {

    @Override
    public void build(MappedStatement.Builder statement, Class<?> mapper) {

    }
}
