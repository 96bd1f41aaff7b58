package plus.ibatis.hbatis.orm.sql.builder;

import org.apache.ibatis.mapping.MappedStatement;

import plus.ibatis.hbatis.core.meta.FieldMeta;
import plus.ibatis.hbatis.orm.sql.KeyGeneratorBuilder;

/**
 * For a UUID key: a random UUID goes into the key when it is null before the insert.
 */
public class UUIDKeyGeneratorBuilder implements KeyGeneratorBuilder {
    private final FieldMeta key;

    public UUIDKeyGeneratorBuilder(FieldMeta key) {
        this.key = key;
    }

    @Override
    public void build(MappedStatement.Builder statement, Class<?> mapper) {
        // The generator gets the property name itself; keyProperty is set to the same name for the
        // statement, so the two must stay equal.
        statement.keyGenerator(new UUIDKeyGenerator(key.getPropertyName())).keyProperty(key.getPropertyName());
    }
}
