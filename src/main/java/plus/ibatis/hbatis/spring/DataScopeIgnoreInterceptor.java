package plus.ibatis.hbatis.spring;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.support.AopUtils;
import org.springframework.core.annotation.AnnotationUtils;

import plus.ibatis.hbatis.plugins.dataPermisson.DataScopeContext;
import plus.ibatis.hbatis.plugins.dataPermisson.annotations.DataScopeIgnore;

/**
 * Sets DataScopeContext's ignore flag for the length of a call to a bean method carrying
 * {@code @DataScopeIgnore} (value true), and restores the previous flag after it.
 */
public class DataScopeIgnoreInterceptor implements MethodInterceptor {

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		Method method = invocation.getMethod();
		// Resolves to the target class's own method, so an annotation on the implementation is
		// found even when the call arrives through an interface.
		if (invocation.getThis() != null) {
			method = AopUtils.getMostSpecificMethod(method, AopUtils.getTargetClass(invocation.getThis()));
		}
		DataScopeIgnore ignore = AnnotationUtils.findAnnotation(method, DataScopeIgnore.class);
		// An annotation with value false behaves as if it were absent.
		if (ignore == null || !ignore.value()) {
			return invocation.proceed();
		}
		// Keeping the previous flag means an outer ignore stays in effect after a nested call
		// returns; finally restores it even when the call throws.
		boolean previous = DataScopeContext.isIgnore();
		DataScopeContext.setIgnore(true);
		try {
			return invocation.proceed();
		} finally {
			DataScopeContext.setIgnore(previous);
		}
	}
}
