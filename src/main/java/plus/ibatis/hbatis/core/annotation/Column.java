package plus.ibatis.hbatis.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import plus.ibatis.hbatis.core.type.JdbcType;

/**
 * 字段映射关系
 *
 * <p>
 * JPA注解  @column
 * </p>
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Column {

    /**
     * Map @column name
     *
     * @return column的名字
     */
    String name() default "";

    /**
     * Add updatable
     *
     */
    boolean updatable() default true;

    /**
     * 给当前列加上注释
     */
    String comment() default "";

    /**
     * 是否允许为空
     */
    boolean nullable() default true;

    /**
     * Add insertable
     */
    boolean insertable() default true;

    /**
     * Add length
     * 表示类型的长度
     */
    int length() default 255;

    /**
     * 字段的JDBC类型
     */
    JdbcType jdbcType() default JdbcType.NULL;
}
