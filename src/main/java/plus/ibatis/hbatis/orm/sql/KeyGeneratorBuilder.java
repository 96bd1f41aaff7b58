/*
 * Callback for adding key generation to a statement being built.
 */
package plus.ibatis.hbatis.orm.sql;

import org.apache.ibatis.mapping.MappedStatement;

public interface KeyGeneratorBuilder {

    void build(MappedStatement.Builder statement , Class<?> mapper);
}
