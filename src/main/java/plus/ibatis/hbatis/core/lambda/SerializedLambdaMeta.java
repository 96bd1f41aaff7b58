/*
 * Reads the implementation method name and the instantiated class of a serializable method
 * reference. It calls the writeReplace method that the runtime generates for serializable lambdas,
 * which returns a SerializedLambda. Reflection failures are rethrown as HbatisException.
 */
package plus.ibatis.hbatis.core.lambda;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.Method;

import plus.ibatis.hbatis.core.exception.HbatisException;

/**
 * 从 {@link SFunction} 的 {@link SerializedLambda} 读取的 lambda 元信息
 */
public class SerializedLambdaMeta implements LambdaMeta {
    private final SerializedLambda lambda;
    private final ClassLoader classLoader;

    private SerializedLambdaMeta(SerializedLambda lambda, ClassLoader classLoader) {
        this.lambda = lambda;
        this.classLoader = classLoader;
    }

    /**
     * 读取 lambda 元信息
     *
     * @param func 可序列化的方法引用, 例如 User::getName
     * @return lambda 元信息
     */
    public static LambdaMeta of(SFunction<?, ?> func) {
        try {
            Method writeReplace = func.getClass().getDeclaredMethod("writeReplace");
            // writeReplace is private on the lambda class, so its access must be opened before it
            // is invoked.
            writeReplace.setAccessible(true);
            // Keeps the lambda's class loader so that the instantiated class is later loaded from
            // where the lambda was defined.
            return new SerializedLambdaMeta((SerializedLambda) writeReplace.invoke(func), func.getClass().getClassLoader());
        } catch (ReflectiveOperationException e) {
            throw new HbatisException(e);
        }
    }

    @Override
    public String getImplMethodName() {
        return lambda.getImplMethodName();
    }

    @Override
    public Class<?> getInstantiatedClass() {
        String type = lambda.getInstantiatedMethodType();
        // The instantiated method type is a descriptor such as
        // (Lplus/ibatis/example/Book;)Ljava/lang/String;. Skipping the first two characters and
        // stopping at the first ';' gives plus.ibatis.example.Book.
        String className = type.substring(2, type.indexOf(';')).replace('/', '.');
        try {
            // false loads the class without running its static initializers.
            return Class.forName(className, false, classLoader);
        } catch (ClassNotFoundException e) {
            throw new HbatisException(e);
        }
    }
}
