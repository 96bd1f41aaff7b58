package plus.ibatis.hbatis.spring;

import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.aop.support.annotation.AnnotationMatchingPointcut;

import plus.ibatis.hbatis.plugins.dataPermisson.annotations.DataScopeIgnore;

/**
 * The advisor of {@link DataScopeIgnoreInterceptor} on bean methods carrying {@code @DataScopeIgnore}
 * (on the method or on the interface method it implements). Register it as a bean in a context
 * that auto-proxies advisor beans, such as one holding a DefaultAdvisorAutoProxyCreator.
 */
public class DataScopeIgnoreAdvisor extends DefaultPointcutAdvisor {
	private static final long serialVersionUID = 1L;

	public DataScopeIgnoreAdvisor() {
		// The null class annotation matches any class; true also matches a method whose annotation
		// sits on the interface method it implements.
		super(new AnnotationMatchingPointcut(null, DataScopeIgnore.class, true), new DataScopeIgnoreInterceptor());
	}
}
