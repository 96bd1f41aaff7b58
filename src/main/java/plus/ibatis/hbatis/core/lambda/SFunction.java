package plus.ibatis.hbatis.core.lambda;

import java.io.Serializable;
import java.util.function.Function;

/**
 * 可序列化的 {@link java.util.function.Function}
 */
@FunctionalInterface
public interface SFunction<T, R> extends Function<T, R>, Serializable {

}
