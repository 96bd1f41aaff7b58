/*
 * Unchecked exception that keeps the given class beside its message, so a handler can read it back
 * through getJdbcType.
 */
package plus.ibatis.hbatis.core.exception;

public class UnknownJdbcTypeException extends RuntimeException {
    private Class<?> jdbcType;
    private static final long serialVersionUID = 1L;

    public UnknownJdbcTypeException(Class<?> clazz, String message) {
        super(message);
        this.jdbcType = clazz;
    }

    public Class<?> getJdbcType() {
        return jdbcType;
    }
}
