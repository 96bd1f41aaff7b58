package plus.ibatis.hbatis.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import plus.ibatis.hbatis.core.IdStrategy;

/**
 * 主键注解
 *
 * <p>
 * 用于将一个字段标记为主键，一个表可以有多个主键
 * </p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Documented
public @interface Id {

    /**
     * id 生成策略
     */
    IdStrategy strategy() default IdStrategy.AUTO;

    /**
     * 自定义key生成策略
     */
    Class strategyClass() default Void.class;
}
