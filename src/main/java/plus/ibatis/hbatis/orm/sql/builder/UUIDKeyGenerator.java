package plus.ibatis.hbatis.orm.sql.builder;

import java.sql.Statement;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.executor.keygen.KeyGenerator;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.reflection.MetaObject;

/**
 * Puts a random UUID into the key property of the entity, or of each entity of the collection that
 * MyBatis binds as "collection", where that key is null before the insert.
 */
public class UUIDKeyGenerator implements KeyGenerator {
    private final String keyProperty;

    public UUIDKeyGenerator(String keyProperty) {
        this.keyProperty = keyProperty;
    }

    @Override
    public void processBefore(Executor executor, MappedStatement ms, Statement stmt, Object parameter) {
        // A map holding "collection" is a batch. Any other parameter, a map without that key
        // included, is taken as one entity. List.of throws on null, so a null parameter fails
        // here.
        Collection<?> entities = parameter instanceof Map && ((Map<?, ?>) parameter).containsKey("collection")
                ? (Collection<?>) ((Map<?, ?>) parameter).get("collection") : List.of(parameter);
        for (Object entity : entities) {
            MetaObject mo = ms.getConfiguration().newMetaObject(entity);
            // A key already set is kept, so callers may assign their own.
            if (mo.getValue(keyProperty) == null) {
                // UUID.toString gives 36 characters: 32 hex digits in groups of 8-4-4-4-12 joined
                // by hyphens.
                mo.setValue(keyProperty, UUID.randomUUID().toString());
            }
        }
    }

    @Override
    public void processAfter(Executor executor, MappedStatement ms, Statement stmt, Object parameter) {
        // the key is set before the insert
    }
}
