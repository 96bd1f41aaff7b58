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
     * Building always goes through getSessionFactory, so repeated builds return the same factory.
     */
    @Override
    public SqlSessionFactory build(Configuration config) {
        SqlSessionFactory tmp = getSessionFactory(config);
        return tmp;
    }

    /**
     * Statements are generated once, on the first call; after that the cached factory is returned,
     * even if a different Configuration is passed.
     */
    public SqlSessionFactory getSessionFactory(Configuration config) {
        if(sf == null) {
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
