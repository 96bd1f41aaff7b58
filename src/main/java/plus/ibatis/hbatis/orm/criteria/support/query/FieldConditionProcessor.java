/*
 * Callback that converts one field's name and value into Criterion objects for
 * FieldConditionMapping.
 */
package plus.ibatis.hbatis.orm.criteria.support.query;

import java.util.List;

import plus.ibatis.hbatis.core.Criterion;
import plus.ibatis.hbatis.core.FieldNode;

public interface FieldConditionProcessor {
    <E> List<Criterion> process(FieldNode<E, ?> field, String fieldName, Object value);
}
