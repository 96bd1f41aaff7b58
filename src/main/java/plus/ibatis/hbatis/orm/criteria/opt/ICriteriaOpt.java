/*
 * Declares a chained builder of Criterion objects for entity type T. Each operator comes in three
 * forms that name the field differently: a typed FieldNode, a property-name String, or a getter
 * reference (SFunction). Every method returns the builder so calls chain, and getCriterions
 * returns what has been added. DefaultCriteriaOpt implements it by appending one criterion per
 * call.
 */
package plus.ibatis.hbatis.orm.criteria.opt;

import java.util.List;

import plus.ibatis.hbatis.core.Criterion;
import plus.ibatis.hbatis.core.CriterionOpts;
import plus.ibatis.hbatis.core.FieldNode;
import plus.ibatis.hbatis.core.lambda.SFunction;

/**
 * 构造Criterion
 * <T>:Entity
 * @see    Criterion
 *
 *
 */
public interface ICriteriaOpt<T> {

    <V> ICriteriaOpt<T> eq(FieldNode<T, V> fn, V value);

    <V> ICriteriaOpt<T> ne(FieldNode<T, V> fn, V value);

    <V> ICriteriaOpt<T> in(FieldNode<T, V> fn, List<V> value);

    <V> ICriteriaOpt<T> notIn(FieldNode<T, V> fn, List<V> value);

    /**
     * Limited to String-typed field nodes, so like on a non-text field is rejected at compile time
     * in the typed form.
     */
    ICriteriaOpt<T> like(FieldNode<T, String> fn, String value);

    ICriteriaOpt<T> notLike(FieldNode<T, String> fn, String value);

    <V> ICriteriaOpt<T> between(FieldNode<T, V> fn, V value1, V value2);

    <V> ICriteriaOpt<T> notBetween(FieldNode<T, V> fn, V value1, V value2);

    <V> ICriteriaOpt<T> isNotNull(FieldNode<T, V> fn, String prop);

    <V> ICriteriaOpt<T> isNull(FieldNode<T, V> fn);

    <V> ICriteriaOpt<T> lt(FieldNode<T, V> fn, V value);

    <V> ICriteriaOpt<T> gt(FieldNode<T, V> fn, V value);

    <V> ICriteriaOpt<T> le(FieldNode<T, V> fn, V value);

    <V> ICriteriaOpt<T> ge(FieldNode<T, V> fn, V value);

    /**
     * 添加自定义的sql
     * @param fn
     * @param opt
     * @param value
     * @param <V>
     * @return
     */
    <V> ICriteriaOpt<T> sql(FieldNode<T, V> fn, CriterionOpts opt, String value);

    /*-------------------------------------------------fieldprop-------------------------------------------------------*/
    ICriteriaOpt<T> eq(String prop, Object value);

    /**
     * Name-based forms take Object values, so the compiler does not match value types; in
     * DefaultCriteriaOpt the name is resolved through field(prop) when the call runs.
     */
    ICriteriaOpt<T> ne(String prop, Object value);

    <V> ICriteriaOpt<T> in(String prop, List<V> value);

    <V> ICriteriaOpt<T> notIn(String prop, List<V> value);

    ICriteriaOpt<T> like(String prop, String value);

    ICriteriaOpt<T> notLike(String prop, String value);

    /**
     * The two bounds are passed on in the order given; nothing here orders them.
     */
    ICriteriaOpt<T> between(String prop, Object value1, Object value2);

    ICriteriaOpt<T> notBetween(String prop, Object value1, Object value2);

    ICriteriaOpt<T> isNotNull(String prop);

    /**
     * Null tests take no value; the criterion depends only on the named field.
     */
    ICriteriaOpt<T> isNull(String prop);

    ICriteriaOpt<T> lt(String prop, Object value);

    ICriteriaOpt<T> gt(String prop, Object value);

    ICriteriaOpt<T> le(String prop, Object value);

    ICriteriaOpt<T> ge(String prop, Object value);

    /*-------------------------------------------Function----------------------------------------------------*/
    ICriteriaOpt<T> eq(SFunction<? super T, ?> func, Object value);

    /**
     * Getter-reference forms: the bound ? super T also accepts getters declared on a supertype of
     * T.
     */
    ICriteriaOpt<T> ne(SFunction<? super T, ?> func, Object value);

    <V> ICriteriaOpt<T> in(SFunction<? super T, ?> func, List<V> value);

    <V> ICriteriaOpt<T> notIn(SFunction<? super T, ?> func, List<V> value);

    ICriteriaOpt<T> like(SFunction<? super T, ?> func, String value);

    ICriteriaOpt<T> notLike(SFunction<? super T, ?> func, String value);

    /**
     * Same argument order as the other between forms: field, then value1, then value2.
     */
    ICriteriaOpt<T> between(SFunction<? super T, ?> func, Object value1, Object value2);

    ICriteriaOpt<T> notBetween(SFunction<? super T, ?> func, Object value1, Object value2);

    ICriteriaOpt<T> isNotNull(SFunction<? super T, ?> func);

    ICriteriaOpt<T> isNull(SFunction<? super T, ?> func);

    ICriteriaOpt<T> lt(SFunction<? super T, ?> func, Object value);

    ICriteriaOpt<T> gt(SFunction<? super T, ?> func, Object value);

    ICriteriaOpt<T> le(SFunction<? super T, ?> func, Object value);

    /**
     * In DefaultCriteriaOpt every getter-reference form becomes a property name and then calls the
     * matching String form.
     */
    ICriteriaOpt<T> ge(SFunction<? super T, ?> func, Object value);

    /**
     * 添加自定义的sql
     * @param prop
     * @param opt
     * @param value
     * @return
     */
    ICriteriaOpt<T> sql(String prop, CriterionOpts opt, String value);

    /**
     * 添加自定义的sql
     * @param func
     * @param opt
     * @param value
     * @return
     */
    ICriteriaOpt<T> sql(SFunction<? super T, ?> func, CriterionOpts opt, String value);
    /**
     *
     * 获取已经设置的条件
     * @return
     */
    List<Criterion<T, ?>> getCriterions();
}
