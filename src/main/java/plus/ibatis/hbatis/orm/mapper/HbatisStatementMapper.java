/*
 * Mapper methods driven by statement or restriction objects instead of a primary key. The names
 * given in @Param are how the generated SQL scripts refer to each argument, so a script written
 * for "st" or "restrictions" breaks if they are renamed.
 */
package plus.ibatis.hbatis.orm.mapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import plus.ibatis.hbatis.orm.annotation.EntityResultMapping;
import plus.ibatis.hbatis.orm.criteria.Restrictions;
import plus.ibatis.hbatis.orm.criteria.statement.AggregationStatement;
import plus.ibatis.hbatis.orm.criteria.statement.InsertStatement;
import plus.ibatis.hbatis.orm.criteria.statement.SelectStatement;
import plus.ibatis.hbatis.orm.criteria.statement.UpdateStatement;

public interface HbatisStatementMapper<T> {

    int insertByStatement(@Param("st") InsertStatement<T> statement);

    int updateByStatement(@Param("st") UpdateStatement<T> statement);

    int deleteByRestrictions(@Param("restrictions") Restrictions<T> restrictions);

    @EntityResultMapping
    List<T> selectByStatement(@Param("st") SelectStatement<T> statement);

    long countByRestrictions(@Param("restrictions") Restrictions<T> restrictions);
    
    /**
     * Rows come back as raw maps rather than entities.
     */
    List<Map> aggregate(@Param("st") AggregationStatement<T> statement);
}
