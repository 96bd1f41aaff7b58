/*
 * Shared name constants for an entity's base result map and base column list.
 */
package plus.ibatis.hbatis.orm;

public class HbatisConstants {
    public static final String ENTITY_RESULTMAP_NAME = "$BaseResultMap";
    public static final String ENTITY_BASE_COLUMN_LIST_NAME = "$BaseColumnList";

    private HbatisConstants(){}
}
