package plus.ibatis.hbatis.core.lambda;

/**
 * lambda 元信息
 */
public interface LambdaMeta {

    /**
     * Get impl method name
     *
     * @return impl method name
     */
    String getImplMethodName();

    /**
     * Get the class instantiated by this lambda.
     *
     * @return the Class instance representing the class
     */
    Class<?> getInstantiatedClass();
}
