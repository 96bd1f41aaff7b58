package plus.ibatis.hbatis.plugins.dataPermisson.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据权限注解
 * 用于申明接口方法需要附加的数据权限控制列或字段
 * 
 *
 */
@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DataScope {

	/**
	 * 数据权限，支持多数据权限叠加
	 * 当需要控制多个维度的数据权限时使用
	 * 
	 * @return 数据权限配置数组
	 */
	DataColumn[] values();
	
	/**
	 * 限制在附加其它数据校验规则上一起使用
	 * 
	 * @return 其他数据权限scope
	 */
	String[] withScopes() default {};
	
}
