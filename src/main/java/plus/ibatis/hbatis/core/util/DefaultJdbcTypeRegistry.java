/*
 * Fixed map from Java types to default JDBC types, filled once in the static initializer and only
 * read after that. Primitive and boxed forms map to the same type, and several Java types share
 * one JDBC type. FieldMeta.isNormalType treats a type as basic exactly when it has an entry here.
 */
package plus.ibatis.hbatis.core.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import plus.ibatis.hbatis.core.type.JdbcType;

/**
 * Java基础类型的默认JDBC类型
 */
public class DefaultJdbcTypeRegistry {
    /**
     * A HashMap that is written only during class initialization; every later access is a read.
     */
    private static final Map<Class<?>, JdbcType> TYPES = new HashMap<>();

    static {
        register(JdbcType.BOOLEAN, boolean.class, Boolean.class);
        register(JdbcType.TINYINT, byte.class, Byte.class);
        register(JdbcType.SMALLINT, short.class, Short.class);
        register(JdbcType.INTEGER, int.class, Integer.class);
        // BigInteger shares BIGINT with long and Long.
        register(JdbcType.BIGINT, long.class, Long.class, BigInteger.class);
        register(JdbcType.FLOAT, float.class, Float.class);
        register(JdbcType.DOUBLE, double.class, Double.class);
        register(JdbcType.DECIMAL, BigDecimal.class);
        register(JdbcType.CHAR, char.class, Character.class);
        register(JdbcType.VARCHAR, String.class);
        register(JdbcType.LONGVARBINARY, byte[].class, Byte[].class);
        // Date-time types without a zone map to TIMESTAMP, including java.util.Date and Instant.
        // Zoned and offset types map to the WITH_TIMEZONE types below.
        register(JdbcType.TIMESTAMP, java.util.Date.class, java.sql.Timestamp.class, java.time.LocalDateTime.class,
                java.time.Instant.class);
        register(JdbcType.DATE, java.sql.Date.class, java.time.LocalDate.class);
        register(JdbcType.TIME, java.sql.Time.class, java.time.LocalTime.class);
        register(JdbcType.TIMESTAMP_WITH_TIMEZONE, java.time.OffsetDateTime.class, java.time.ZonedDateTime.class);
        register(JdbcType.TIME_WITH_TIMEZONE, java.time.OffsetTime.class);
    }

    private DefaultJdbcTypeRegistry() {
    }

    private static void register(JdbcType jdbcType, Class<?>... javaTypes) {
        for (Class<?> c : javaTypes) {
            TYPES.put(c, jdbcType);
        }
    }

    /**
     * 获取Java类型的默认JDBC类型
     *
     * @param javaType Java类型
     * @return JDBC类型, 非基础类型返回null
     */
    public static JdbcType getDefaultJdbcType(Class<?> javaType) {
        // Looks up the exact class, so a subclass of a registered type, or any unregistered type,
        // gives null.
        return TYPES.get(javaType);
    }
}
