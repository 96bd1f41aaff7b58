package plus.ibatis.hbatis.core;

/**
 * 主键生成策略
 */
public enum IdStrategy {

    /**
     * auto
     */
    AUTO,
    /**
     * id自增
     */
    IDENTITY,
    /**
     * 使用mongodb生成的主键
     */
    OBJECTID,
    /**
     * uuid
     */
    UUID,
    /**
     * 自定义
     */
    Custom
}
