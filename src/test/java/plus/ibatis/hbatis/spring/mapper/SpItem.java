/*
 * Entity mapped to the sp_item table, with id as key column and the name property stored in
 * item_name; SpringWiringTest writes and reads it through SpItemMapper.
 */
package plus.ibatis.hbatis.spring.mapper;

import plus.ibatis.hbatis.core.annotation.Column;
import plus.ibatis.hbatis.core.annotation.Id;
import plus.ibatis.hbatis.core.annotation.Table;

@Table(name = "sp_item")
public class SpItem {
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
