/*
 * Unchecked wrapper that carries a caught exception as its cause.
 */
package plus.ibatis.hbatis.core.exception;

public class HbatisException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public HbatisException(Exception e) {
        super(e);
    }
}
