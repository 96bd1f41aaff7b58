package plus.ibatis.hbatis.orm;

import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.session.defaults.DefaultSqlSessionFactory;
import org.springframework.core.io.Resource;

public class HbatisSqlSessionFactoryBuilder extends SqlSessionFactoryBuilder {
    private SqlSessionFactory sf = null;

    public HbatisSqlSessionFactoryBuilder(Resource[] resources) {
        super();
    }
    public HbatisSqlSessionFactoryBuilder() {
        super();
    }

    /**
     * Building always goes through getSessionFactory, so repeated builds of the same Configuration
     * return the same factory.
     */
    @Override
    public SqlSessionFactory build(Configuration config) {
        return getSessionFactory(config);
    }

    /**
     * Statements are generated and a factory built on the first call; the cached factory is returned
     * while the same Configuration is passed, and a new one is built when a different one is.
     */
    public SqlSessionFactory getSessionFactory(Configuration config) {
        if(sf == null || sf.getConfiguration() != config) {
            HbatisStatementBuilder builder = new HbatisStatementBuilder(config);
            try {
                builder.build();
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                // Reflection failures during statement generation are rethrown unchecked, to fit
                // the build signature.
                throw new RuntimeException(e);
            }
            sf = new DefaultSqlSessionFactory(config);
        }

        return sf;
    }
}
