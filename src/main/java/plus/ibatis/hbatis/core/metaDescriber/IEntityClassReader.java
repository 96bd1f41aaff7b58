package plus.ibatis.hbatis.core.metaDescriber;

/**
 * 实体类读取接口
 * <p>
 * 实体类可单独解析，也可自行描述
 * 自行描述：实体加注解
 * </p>
 *
 */
public interface IEntityClassReader {

    /**
     * 判断解析器是否适用与当前实体类
     *
     * @param clazz 实体类
     * @param <E>   实体类类型
     * @return 可适用返回true false 不可适用
     */
    <E> boolean canRead(Class<E> clazz);

    /**
     * 解析实体类
     *
     * @param clazz 实体类
     * @param <E>   实体类类型
     * @return 实体类描述对象
     */
    <E> EntityClassDescriber<E> read(Class<E> clazz);
}
