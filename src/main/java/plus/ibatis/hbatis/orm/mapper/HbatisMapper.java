/*
 * Primary-key CRUD mapper for entity type T keyed by PK, with single and collection-key variants,
 * entity-argument variants and row locking, plus every statement-based method it inherits.
 */
package plus.ibatis.hbatis.orm.mapper;

import java.util.Collection;
import java.util.List;

public interface HbatisMapper<T, PK> extends HbatisStatementMapper<T> {

    int insert(T entity);

    int update(T entity);

    T selectByPK(PK key);

    List<T> selectByPKS(Collection<PK> keys);

    int deleteByPK(PK key);

    int deleteByPKS(Collection<PK> keys);

    int insertSelective(T entity);

    int updateSelective(T entity);

    long countSelective(T entity);

    List<T> selectSelective(T entity);

    int batchInsert(Collection<T> entities);

    T selectForUpdate(PK key);
}
