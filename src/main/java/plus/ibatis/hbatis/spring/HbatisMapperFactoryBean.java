/*
 * Mapper factory bean that, when initialised, registers its mapper interface with the statement
 * builder obtained for the session's MyBatis configuration. All other mapper creation is inherited
 * from the parent unchanged.
 */
package plus.ibatis.hbatis.spring;

import org.mybatis.spring.mapper.MapperFactoryBean;

import plus.ibatis.hbatis.orm.HbatisStatementBuilder;

/**
 * Hbatis自定义的MapperFactoryBean实现类
 * 继承自MyBatis的MapperFactoryBean，增加了对Hbatis特殊功能的支持
 * 
 * @param <T> Mapper接口类型
 */
public class HbatisMapperFactoryBean<T> extends MapperFactoryBean<T> {

    /**
     * No-argument form leaves the mapper interface unset, so it must be given before
     * initialisation.
     */
    public HbatisMapperFactoryBean() {
        // intentionally empty
    }

    /**
     * 构造函数，创建指定Mapper接口的HbatisMapperFactoryBean实例
     * 
     * @param mapperInterface Mapper接口类
     */
    public HbatisMapperFactoryBean(Class<T> mapperInterface) {
        super(mapperInterface);
    }

    /**
     * Only delegates; Spring's DAO support runs this check before initDao.
     */
    @Override
    protected void checkDaoConfig() {
        super.checkDaoConfig();
    }

    /**
     * 重写初始化DAO方法
     * 在Spring容器启动时，向Hbatis语句构建器注册Mapper接口
     * 增加了Hbatis特有的SQL构建器注册逻辑
     */
    @Override
    protected void initDao() throws Exception {
    	// 获取Hbatis语句构建器实例
    	HbatisStatementBuilder builder = HbatisStatementBuilder.getInstance(getSqlSession().getConfiguration());
    	// 向构建器添加Mapper接口
    	builder.addMapper(super.getMapperInterface());
    }
}
