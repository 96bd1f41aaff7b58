package plus.ibatis.hbatis.orm.criteria.support.query;

import java.util.Map;

import plus.ibatis.hbatis.core.Criterion;
import plus.ibatis.hbatis.core.EntityNode;
import plus.ibatis.hbatis.core.FieldNode;

/**
 * Maps the entries of a parameter map to conditions of a query param.
 */
public class FieldConditionMapping {
    private FieldConditionMapping() {
    }

    /**
     * Each key that names a property of the node becomes conditions on the param: those of the
     * processor when one is set, else an equality. Other keys are passed over.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void process(Map map, AbstractQueryParam param, FieldConditionProcessor processor, EntityNode node) {
        for (Object o : map.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            // String.valueOf makes any key type usable: an Integer key 1 is looked up as "1", and
            // a null key as "null".
            String fieldName = String.valueOf(entry.getKey());
            FieldNode fieldNode = node.getFieldNode(fieldName);
            if (fieldNode == null) {
                continue;
            }
            if (processor == null) {
                param.putCondition(fieldNode.eq(entry.getValue()));
            } else {
                // Conditions are put in map iteration order. Each result is cast as it is reached,
                // so an element that is not a Criterion fails after the earlier ones are already
                // put.
                for (Object c : processor.process(fieldNode, fieldName, entry.getValue())) {
                    param.putCondition((Criterion) c);
                }
            }
        }
    }
}
