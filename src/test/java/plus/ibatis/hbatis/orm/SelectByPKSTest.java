package plus.ibatis.hbatis.orm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.junit.jupiter.api.Test;

import plus.ibatis.hbatis.TestDb;
import plus.ibatis.hbatis.core.annotation.Column;
import plus.ibatis.hbatis.core.annotation.Id;
import plus.ibatis.hbatis.core.annotation.Table;
import plus.ibatis.hbatis.orm.mapper.HbatisMapper;

class SelectByPKSTest {

    @Table(name = "pks_item")
    public static class Item {
        @Id
        @Column
        private Long id;
        @Column(name = "item_name")
        private String name;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public interface ItemMapper extends HbatisMapper<Item, Long> {
    }

    @Test
    void selectsRowsOfTheGivenKeysWithColumnsMappedToProperties() {
        TestDb.exec("drop table if exists pks_item",
                "create table pks_item (id bigint primary key, item_name varchar(20))",
                "insert into pks_item values (1,'a'),(2,'b'),(3,'c')");
        try (SqlSession session = TestDb.factory(ItemMapper.class).openSession()) {
            List<Item> items = session.getMapper(ItemMapper.class).selectByPKS(List.of(1L, 3L));
            assertEquals(List.of("a", "c"), items.stream().map(Item::getName).sorted().toList());
            assertEquals(List.of(1L, 3L), items.stream().map(Item::getId).sorted().toList());
        }
    }
}
