package plus.ibatis.hbatis.plugins.dataPermisson.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据权限列注解
 * 
 * 该注解用于定义数据权限列的详细配置信息
 * 支持设置编码、列名、别名和数据类型
 * 
 *
 */
@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DataColumn {

	/**
	 * 数据权限编码
	 * 用于标识数据权限的唯一编码
	 * 
	 * @return 数据权限编码
	 */
	String key();
	
	/**
	 * 数据权限列名
	 * 用于指定数据权限对应的数据库字段
	 * 
	 * @return 列名
	 */
	String column();

	/**
	 * 数据权限列所属表的别名
	 * 用于匹配SQL中的表别名，并作为列的前缀
	 * 
	 * @return 列别名
	 */
	String alias() default "";
	
	/**
	 * 数据类型
	 * 用于确定SQL中值的格式化方式
	 * 数值类型不加单引号，非数值类型加单引号
	 * 
	 * @return 数据类型Class对象
	 */
	Class<?> dataType() default String.class;
	
}
