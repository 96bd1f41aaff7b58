/*
 * Configures a statement's key generation from the key field's strategy class: each build creates
 * a new generator through that class's no-argument constructor and names the field's property as
 * the key property.
 */
package plus.ibatis.hbatis.orm.sql.builder;

import org.apache.ibatis.executor.keygen.KeyGenerator;
import org.apache.ibatis.mapping.MappedStatement;

import plus.ibatis.hbatis.core.exception.HbatisException;
import plus.ibatis.hbatis.core.meta.FieldMeta;
import plus.ibatis.hbatis.orm.sql.KeyGeneratorBuilder;

/**
 * For a Custom key: the Id's strategyClass, a MyBatis KeyGenerator with a no-argument constructor,
 * generates the key.
 */
public class CustomKeyGeneratorBuilder implements KeyGeneratorBuilder {
    private final FieldMeta key;

    public CustomKeyGeneratorBuilder(FieldMeta key) {
        this.key = key;
    }

    @Override
    public void build(MappedStatement.Builder statement, Class<?> mapper) {
        try {
            // A class that does not implement KeyGenerator fails this cast with a
            // ClassCastException, which is not wrapped; only reflective failures are wrapped
            // below.
            KeyGenerator generator = (KeyGenerator) key.getIdStrategyClass().getDeclaredConstructor().newInstance();
            statement.keyGenerator(generator).keyProperty(key.getPropertyName());
        } catch (ReflectiveOperationException e) {
            throw new HbatisException(e);
        }
    }
}
