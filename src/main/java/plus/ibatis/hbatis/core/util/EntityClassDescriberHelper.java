/*
 * Reads and caches one description per entity class. DefaultAnnotationReader is tried first and
 * JpaAnnotationReader second, and the first reader that accepts a class reads it. The result is
 * stored in a concurrent map, so later calls for that class reuse it.
 */
package plus.ibatis.hbatis.core.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import plus.ibatis.hbatis.core.metaDescriber.EntityClassDescriber;
import plus.ibatis.hbatis.core.metaDescriber.IEntityClassReader;
import plus.ibatis.hbatis.core.metaDescriber.adapter.DefaultAnnotationReader;
import plus.ibatis.hbatis.core.metaDescriber.adapter.JpaAnnotationReader;

/**
 * 实体类描述的读取与缓存
 */
public class EntityClassDescriberHelper {
    private static final List<IEntityClassReader> READERS = List.of(new DefaultAnnotationReader(), new JpaAnnotationReader());
    private static final Map<Class<?>, EntityClassDescriber<?>> CACHE = new ConcurrentHashMap<>();

    private EntityClassDescriberHelper() {
    }

    /**
     * 获取实体类描述, 由第一个可读取该类的解析器读取一次后缓存
     *
     * @param entityClass 实体类
     * @param <E>         实体类类型
     * @return 实体类描述
     */
    @SuppressWarnings("unchecked")
    public static <E> EntityClassDescriber<E> getEntityClassDescriber(Class<E> entityClass) {
        // computeIfAbsent runs the read at most once per class, even when calls overlap. If no
        // reader accepts the class, the exception propagates and nothing is cached, so the next
        // call tries again.
        return (EntityClassDescriber<E>) CACHE.computeIfAbsent(entityClass, c -> {
            for (IEntityClassReader reader : READERS) {
                if (reader.canRead(c)) {
                    return reader.read(c);
                }
            }
            throw new IllegalArgumentException("No entity reader can read class:" + c.getName());
        });
    }
}
