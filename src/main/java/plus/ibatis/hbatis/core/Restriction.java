package plus.ibatis.hbatis.core;

import java.util.List;

/**
 * 条件筛选器
 *
 * @param <E> 实体
 * @param <T> 属性值的类型
 */
public interface Restriction<E, T> {

    /**
     * 添加一条 attr =value 的查询条件
     *
     * @param value 条件
     * @return {@link Criterion}
     */
    Criterion<E, T> eq(T value);

    /**
     * 添加一条 attr <> value 的查询条件
     *
     * @param value 条件
     * @return {@link Criterion}
     */
    Criterion<E, T> ne(T value);

    /**
     * 添加一条 attr >value 的查询条件
     *
     * @param value 条件
     * @return {@link Criterion}
     */
    Criterion<E, T> gt(T value);

    /**
     * 添加一条 attr >= value 的查询条件
     *
     * @param value 条件
     * @return {@link Criterion}
     */
    Criterion<E, T> ge(T value);

    /**
     * 添加一条 attr < value 的查询条件
     *
     * @param value 条件
     * @return {@link Criterion}
     */
    Criterion<E, T> lt(T value);

    /**
     * 添加一条 attr <= value 的查询条件
     *
     * @param value 条件
     * @return {@link Criterion}
     */
    Criterion<E, T> le(T value);

    /**
     * 添加一条 attr is null 的查询条件
     *
     * @return {@link Criterion}
     */
    Criterion<E, T> isNull();

    /**
     * 添加一条 attr is not null 的查询条件
     *
     * @return {@link Criterion}
     */
    Criterion<E, T> isNotNull();

    /**
     * 添加一条 attr between start and end 的查询条件
     *
     * @param start 条件起始值
     * @param end   条件结束值
     * @return {@link Criterion}
     */
    Criterion<E, T> between(T start, T end);

    /**
     * 添加一条 attr not between start and end 的查询条件
     *
     * @param start 条件起始值
     * @param end   条件结束值
     * @return {@link Criterion}
     */
    Criterion<E, T> notBetween(T start, T end);

    /**
     * 添加一条 attr in (xxx) 的查询条件
     *
     * @param values 属性值
     * @return {@link Criterion}
     */
    Criterion<E, T> in(List<T> values);

    /**
     * 添加一条 attr not in (xxx) 的查询条件
     *
     * @param values 属性值
     * @return {@link Criterion}
     */
    Criterion<E, T> notIn(List<T> values);

    /**
     * 添加一条 attr like '%value%' 的查询条件
     *
     * @param value 条件
     * @return {@link Criterion}
     */
    Criterion<E, T> like(T value);

    /**
     * 添加一条 attr not like 的查询条件
     *
     * @param value 条件
     * @return {@link Criterion}
     */
    Criterion<E, T> notLike(T value);

    /**
     * 添加一条 attr regex value 的查询条件
     *
     * @param value 条件
     * @return {@link Criterion}
     */
    Criterion<E, T> regexp(T value);

    /**
     * 添加一条 attr sql 的查询条件
     *
     * @param criterionOpts {@link CriterionOpts}
     * @param sql           sql
     * @return {@link Criterion}
     */
    Criterion<E, T> sql(CriterionOpts criterionOpts, String sql);
}
