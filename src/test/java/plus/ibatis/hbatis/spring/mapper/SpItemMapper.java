/*
 * Declares nothing of its own; every operation SpringWiringTest calls is inherited from
 * HbatisMapper, typed for SpItem with Long keys.
 */
package plus.ibatis.hbatis.spring.mapper;

import plus.ibatis.hbatis.orm.mapper.HbatisMapper;

public interface SpItemMapper extends HbatisMapper<SpItem, Long> {
}
