/*
 * SqlSource that also tells the caller its command type, result mappings and result type, so a
 * statement can be built from it.
 */
package plus.ibatis.hbatis.orm.sql;

import java.util.List;

import org.apache.ibatis.mapping.ResultMapping;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.mapping.SqlSource;

/**
 * SqlSource builder
 *
 */
public interface SqlBuilder extends SqlSource {

    SqlCommandType getSqlCommandType();

    List<ResultMapping> getResultMappingList();

    Class<?> getResultType();
}
