/*
 * Checks selectByPKS on SpItemMapper: from three rows, keys 1 and 3 must return rows a and c, with
 * item_name mapped to the name property. Both results are sorted before comparison, so the order
 * the rows come back in doesn't matter.
 */
package plus.ibatis.hbatis.orm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.junit.jupiter.api.Test;

import plus.ibatis.hbatis.TestDb;
import plus.ibatis.hbatis.spring.mapper.SpItem;
import plus.ibatis.hbatis.spring.mapper.SpItemMapper;

class SelectByPKSTest {

    @Test
    void selectsRowsOfTheGivenKeysWithColumnsMappedToProperties() {
        TestDb.exec("drop table if exists sp_item",
                "create table sp_item (id bigint primary key, item_name varchar(20))",
                "insert into sp_item values (1,'a'),(2,'b'),(3,'c')");
        try (SqlSession session = TestDb.factory(SpItemMapper.class).openSession()) {
            List<SpItem> items = session.getMapper(SpItemMapper.class).selectByPKS(List.of(1L, 3L));
            assertEquals(List.of("a", "c"), items.stream().map(SpItem::getName).sorted().toList());
            assertEquals(List.of(1L, 3L), items.stream().map(SpItem::getId).sorted().toList());
        }
    }
}
