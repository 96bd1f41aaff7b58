/*
 * Marks a method so that data-scope filtering is skipped for it; runtime retention lets the marker
 * be read by reflection when the method is called.
 */
package plus.ibatis.hbatis.plugins.dataPermisson.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 忽略数据权限注解
 * 
 * 对Repository，Service等 bean方法使用该注解，可以实现自动忽略数据权限
 *
 */
@Inherited
@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DataScopeIgnore {
	
	// Defaults to true, so the bare annotation sets the flag.
	boolean value() default true;

}
