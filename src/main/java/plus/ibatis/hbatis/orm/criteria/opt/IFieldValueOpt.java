/*
 * Declares a chainable contract for assigning values to an entity's fields. A field can be
 * addressed by property name, by FieldNode or by getter lambda. It can take a literal value
 * (setField), another field's value (setFieldNodeValue) or an expression string
 * (setFieldExpression). getFields reports the assignments as FieldMetadata.
 */
package plus.ibatis.hbatis.orm.criteria.opt;

import java.util.List;

import plus.ibatis.hbatis.core.FieldNode;
import plus.ibatis.hbatis.core.lambda.SFunction;
import plus.ibatis.hbatis.orm.criteria.FieldMetadata;

public interface IFieldValueOpt<T> {
    IFieldValueOpt<T> setField(String field, Object value);

    <K> IFieldValueOpt<T> setField(FieldNode<T, K> field, Object value);

    IFieldValueOpt<T> setFieldNodeValue(String field, String valueField);

    IFieldValueOpt<T> setFieldNodeValue(FieldNode<T, ?> field, FieldNode<T, ?> valueField);

    IFieldValueOpt<T> setFieldExpression(String field, String expression);

    IFieldValueOpt<T> setFieldExpression(FieldNode<T, ?> field, String expression);

    IFieldValueOpt<T> setField(SFunction<? super T, ?> field, Object value);

    IFieldValueOpt<T> setFieldExpression(SFunction<? super T, ?> field, String expression);

    IFieldValueOpt<T> setFieldNodeValue(SFunction<? super T, ?> field, SFunction<? super T, ?> valueField);

    /**
     * Only a FieldNode overload exists for removal, so a field set by name or lambda is removed
     * through its FieldNode.
     */
    IFieldValueOpt<T> removeField(FieldNode<T, ?> field);

    List<FieldMetadata<T, ?>> getFields();
}
