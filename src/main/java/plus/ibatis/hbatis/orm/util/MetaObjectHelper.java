/*
 * Static helpers for entity reflection, sharing one object factory and one wrapper factory across
 * all callers. The first wraps any object in a MyBatis MetaObject, and the second delegates entity
 * descriptor lookup to EntityClassDescriberHelper.
 */
package plus.ibatis.hbatis.orm.util;

import org.apache.ibatis.reflection.DefaultReflectorFactory;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.factory.DefaultObjectFactory;
import org.apache.ibatis.reflection.factory.ObjectFactory;
import org.apache.ibatis.reflection.wrapper.DefaultObjectWrapperFactory;
import org.apache.ibatis.reflection.wrapper.ObjectWrapperFactory;

import plus.ibatis.hbatis.core.metaDescriber.EntityClassDescriber;
import plus.ibatis.hbatis.core.util.EntityClassDescriberHelper;

public class MetaObjectHelper {
	private MetaObjectHelper() {
	}

	/**
	 * Both factories are static and used by every getSysMetaObject call, so replacing either one
	 * changes the wrapping of every object afterwards.
	 */
	protected static ObjectFactory objectFactory = new DefaultObjectFactory();
	protected static ObjectWrapperFactory objectWrapperFactory = new DefaultObjectWrapperFactory();

	public static MetaObject getSysMetaObject(Object obj) {
		// A new DefaultReflectorFactory is created on each call, so reflector caching lasts only
		// for the returned MetaObject.
		return MetaObject.forObject(obj, objectFactory, objectWrapperFactory, new DefaultReflectorFactory());
	}

	public static <E> EntityClassDescriber<E> getEntityClassDescriber(Class<E> entityClass) {
		return EntityClassDescriberHelper.getEntityClassDescriber(entityClass);
	}
}
