/*
 * Checks two ways of wiring hbatis mappers into Spring against the test database, both run through
 * the same insert-and-read routine. The first uses component scanning with HbatisMapperFactoryBean
 * over a plain SqlSessionFactoryBean. The second uses a standard MapperFactoryBean on a factory
 * built by HbatisSqlSessionFactoryBuilder from a Configuration that already registers the mapper.
 */
package plus.ibatis.hbatis.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.Test;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.annotation.MapperScan;
import org.mybatis.spring.mapper.MapperFactoryBean;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;

import plus.ibatis.hbatis.TestDb;
import plus.ibatis.hbatis.orm.HbatisSqlSessionFactoryBuilder;
import plus.ibatis.hbatis.spring.mapper.SpItem;
import plus.ibatis.hbatis.spring.mapper.SpItemMapper;

class SpringWiringTest {

    @org.springframework.context.annotation.Configuration
    @MapperScan(basePackageClasses = SpItemMapper.class, factoryBean = HbatisMapperFactoryBean.class)
    static class ScanConfig {
        @Bean
        SqlSessionFactoryBean sqlSessionFactory() {
            SqlSessionFactoryBean f = new SqlSessionFactoryBean();
            f.setDataSource(TestDb.dataSource());
            return f;
        }
    }

    @org.springframework.context.annotation.Configuration
    static class BuilderConfig {
        @Bean
        SqlSessionFactoryBean sqlSessionFactory() {
            Configuration cfg = new Configuration();
            // The mapper is registered on this Configuration, and the builder set below builds the
            // session factory from it.
            cfg.addMapper(SpItemMapper.class);
            SqlSessionFactoryBean f = new SqlSessionFactoryBean();
            f.setDataSource(TestDb.dataSource());
            f.setConfiguration(cfg);
            f.setSqlSessionFactoryBuilder(new HbatisSqlSessionFactoryBuilder());
            return f;
        }

        @Bean
        MapperFactoryBean<SpItemMapper> itemMapper(SqlSessionFactory factory) {
            MapperFactoryBean<SpItemMapper> b = new MapperFactoryBean<>(SpItemMapper.class);
            b.setSqlSessionFactory(factory);
            return b;
        }
    }

    @Test
    void mapperScanWithHbatisMapperFactoryBeanGivesWorkingMappers() {
        insertAndRead(ScanConfig.class);
    }

    @Test
    void hbatisSqlSessionFactoryBuilderServesTheMappersOfItsConfiguration() {
        insertAndRead(BuilderConfig.class);
    }

    private static void insertAndRead(Class<?> config) {
        // The table is recreated on every call, so both tests start empty and inserting id 7
        // cannot collide.
        TestDb.exec("drop table if exists sp_item", "create table sp_item (id bigint primary key, item_name varchar(20))");
        try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(config)) {
            SpItemMapper mapper = ctx.getBean(SpItemMapper.class);
            SpItem item = new SpItem();
            item.setId(7L);
            item.setName("spring");
            // insert, selectByPK and selectByPKS are all inherited from HbatisMapper; SpItemMapper
            // declares none of them.
            assertEquals(1, mapper.insert(item));
            assertEquals("spring", mapper.selectByPK(7L).getName());
            assertEquals(List.of(7L), mapper.selectByPKS(List.of(7L)).stream().map(SpItem::getId).toList());
        }
    }
}
