package plus.ibatis.hbatis.orm.criteria;

import org.apache.ibatis.reflection.property.PropertyNamer;

import plus.ibatis.hbatis.core.EntityNode;
import plus.ibatis.hbatis.core.FieldNode;
import plus.ibatis.hbatis.core.lambda.SFunction;
import plus.ibatis.hbatis.core.lambda.SerializedLambdaMeta;

/**
 * Base of the builders that work on the fields of one entity node.
 */
public class EntityOpt<T> extends SqlSegment<T> {

	/**
	 * Every field lookup and property check goes through this node.
	 */
	public EntityOpt(EntityNode<T> entityNode) {
		super(entityNode);
	}

	/**
	 * The field node of a property; an unknown property is an IllegalArgumentException naming it.
	 */
	public <V> FieldNode<T, V> field(String prop) {
		// The node gives null for an unknown property. Throwing here means a criterion is never
		// built on a null field.
		FieldNode<T, V> fn = getEntityNode().getFieldNode(prop);
		if (fn == null) {
			throw new IllegalArgumentException("Unknown property '" + prop + "' of "
					+ getEntityNode().getEntityMeta().getEntityClass().getName());
		}
		return fn;
	}

	/**
	 * The property name of a getter reference: User::getName gives name, User::isActive gives active.
	 */
	public String prop(SFunction<? super T, ?> func) {
		// PropertyNamer strips get, is or set and lowercases the next letter. A reference to any
		// other method, such as User::toString, is a ReflectionException.
		return PropertyNamer.methodToProperty(SerializedLambdaMeta.of(func).getImplMethodName());
	}
}
