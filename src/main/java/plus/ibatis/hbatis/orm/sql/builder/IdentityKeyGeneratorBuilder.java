package plus.ibatis.hbatis.orm.sql.builder;

import org.apache.ibatis.executor.keygen.Jdbc3KeyGenerator;
import org.apache.ibatis.mapping.MappedStatement;

import plus.ibatis.hbatis.core.meta.FieldMeta;
import plus.ibatis.hbatis.orm.sql.KeyGeneratorBuilder;

/**
 * For an IDENTITY key: the key that the database generated is written back into the entity, or
 * into each entity of a batch.
 */
public class IdentityKeyGeneratorBuilder implements KeyGeneratorBuilder {
    private final FieldMeta key;

    public IdentityKeyGeneratorBuilder(FieldMeta key) {
        this.key = key;
    }

    @Override
    public void build(MappedStatement.Builder statement, Class<?> mapper) {
        // keyColumn names the generated column to read back; keyProperty names the entity property
        // it is written to.
        statement.keyGenerator(Jdbc3KeyGenerator.INSTANCE).keyProperty(key.getPropertyName()).keyColumn(key.getColumnName());
    }
}
