package plus.ibatis.hbatis.orm;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.ibatis.builder.IncompleteElementException;
import org.apache.ibatis.builder.SqlSourceBuilder;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.reflection.TypeParameterResolver;
import org.apache.ibatis.session.Configuration;

import plus.ibatis.hbatis.core.IdStrategy;
import plus.ibatis.hbatis.core.exception.HbatisException;
import plus.ibatis.hbatis.core.meta.FieldMeta;
import plus.ibatis.hbatis.core.metaDescriber.EntityClassDescriber;
import plus.ibatis.hbatis.core.metaDescriber.EntityFieldDescriber;
import plus.ibatis.hbatis.orm.annotation.EntityResultMapping;
import plus.ibatis.hbatis.orm.mapper.HbatisMapper;
import plus.ibatis.hbatis.orm.mapper.HbatisStatementMapper;
import plus.ibatis.hbatis.orm.sql.KeyGeneratorBuilder;
import plus.ibatis.hbatis.orm.sql.SqlBuilder;
import plus.ibatis.hbatis.orm.sql.builder.CustomKeyGeneratorBuilder;
import plus.ibatis.hbatis.orm.sql.builder.IdentityKeyGeneratorBuilder;
import plus.ibatis.hbatis.orm.sql.builder.NoKeyGeneratorBuilder;
import plus.ibatis.hbatis.orm.sql.builder.UUIDKeyGeneratorBuilder;
import plus.ibatis.hbatis.orm.util.MetaObjectHelper;
import plus.ibatis.hbatis.orm.util.SqlBuilderHelper;
import plus.ibatis.hbatis.orm.util.XNodeUtil;

/**
 * Registers the generated statements of the mappers that extend HbatisStatementMapper: for each
 * inherited method without a statement, one whose SqlSource is the builder
 * orm.sql.builder.&lt;Method&gt;SqlBuilder; and per mapper the result map &lt;mapper&gt;.$BaseResultMap and
 * the SQL fragment &lt;mapper&gt;.$BaseColumnList of its entity.
 */
public class HbatisStatementBuilder {
    private static final String BUILDER_PACKAGE = "plus.ibatis.hbatis.orm.sql.builder.";
    /**
     * Synchronized so concurrent getInstance calls for one configuration share a single builder.
     * Configuration does not override equals, so the key is the instance itself.
     */
    private static final Map<Configuration, HbatisStatementBuilder> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

    private final Configuration configuration;
    private final SqlSourceBuilder sqlSourceBuilder;

    public HbatisStatementBuilder(Configuration configuration) {
        this.configuration = configuration;
        // Shared with every SqlBuilder this builder creates.
        this.sqlSourceBuilder = new SqlSourceBuilder(configuration);
    }

    /**
     * One builder per configuration.
     */
    public static HbatisStatementBuilder getInstance(Configuration configuration) {
        return INSTANCES.computeIfAbsent(configuration, HbatisStatementBuilder::new);
    }

    /**
     * Registers the statements of every mapper that the configuration holds.
     */
    public void build() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Only mappers registered at the time of the call are covered.
        for (Class<?> mapper : configuration.getMapperRegistry().getMappers()) {
            addMapper(mapper);
        }
    }

    /**
     * Registers the statements of one mapper; a method that has a statement already, or whose
     * builder is not written, is passed over. A method marked {@link EntityResultMapping} returns
     * its rows through the mapper's $BaseResultMap.
     */
    public synchronized void addMapper(Class<?> mapper) throws InstantiationException, IllegalAccessException {
        // Unrelated types are skipped silently, so build can pass every registered mapper here.
        if (!mapper.isInterface() || !HbatisStatementMapper.class.isAssignableFrom(mapper)) {
            return;
        }
        // Fails with IllegalArgumentException when the entity type is still a type variable, as
        // for a mapper that is itself generic.
        Class<?> entityClass = resolveEntityClass(mapper);
        // The result map and column list must exist before incomplete XML statements are retried,
        // and before the loop, which hands baseResultMap to marked methods.
        ResultMap baseResultMap = addBaseResultMap(mapper, entityClass);
        addBaseColumnList(mapper, entityClass);
        buildIncompleteStatements();
        for (Method method : mapper.getMethods()) {
            // Overloaded methods share this id; once the first is registered, the others find it
            // present and are passed over.
            String id = mapper.getName() + "." + method.getName();
            // Only methods declared by HbatisMapper or its superinterfaces are generated; the
            // mapper's own methods keep their XML or annotation statements. false skips rebuilding
            // incomplete statements during the check.
            if (method.getDeclaringClass().isAssignableFrom(HbatisMapper.class) && !configuration.hasStatement(id, false)) {
                SqlBuilder sqlBuilder = newSqlBuilder(method, entityClass);
                // Null means no builder class exists for this method name.
                if (sqlBuilder != null) {
                    configuration.addMappedStatement(buildStatement(id, sqlBuilder, method, mapper, entityClass));
                }
            }
            // the statement map refuses a second put, so the built statement gets the result map
            if (method.isAnnotationPresent(EntityResultMapping.class) && configuration.hasStatement(id, false)) {
                // MappedStatement has no setter for result maps, so they are replaced through
                // reflection. This also overrides result maps of statements from XML or
                // annotations.
                MetaObjectHelper.getSysMetaObject(configuration.getMappedStatement(id, false))
                        .setValue("resultMaps", List.of(baseResultMap));
            }
        }
    }

    private ResultMap addBaseResultMap(Class<?> mapper, Class<?> entityClass) {
        String id = mapper.getName() + "." + HbatisConstants.ENTITY_RESULTMAP_NAME;
        // Registered once per mapper; a repeated addMapper reuses it, since adding the same id
        // twice would fail.
        if (!configuration.hasResultMap(id)) {
            configuration.addResultMap(new ResultMap.Builder(configuration, id, entityClass,
                    SqlBuilderHelper.buildResultMappingList(configuration, MetaObjectHelper.getEntityClassDescriber(entityClass))).build());
        }
        return configuration.getResultMap(id);
    }

    private void addBaseColumnList(Class<?> mapper, Class<?> entityClass) {
        String id = mapper.getName() + "." + HbatisConstants.ENTITY_BASE_COLUMN_LIST_NAME;
        if (!configuration.getSqlFragments().containsKey(id)) {
            String columns = MetaObjectHelper.getEntityClassDescriber(entityClass).getTableBaseColumns();
            // Wrapped in <sql> so the column list parses as an XML node like a fragment from a
            // mapper file.
            configuration.getSqlFragments().put(id, XNodeUtil.getRootNode("<sql>" + columns + "</sql>"));
        }
    }

    /**
     * Mapper XML statements that use $BaseResultMap or $BaseColumnList were parsed before these
     * existed and wait as incomplete; each that can be built now is, the others stay for MyBatis
     * to retry.
     */
    private void buildIncompleteStatements() {
        // Statements that build are removed; the others stay, and an IncompleteElementException is
        // not rethrown.
        configuration.getIncompleteStatements().removeIf(statementBuilder -> {
            try {
                statementBuilder.parseStatementNode();
                return true;
            } catch (IncompleteElementException e) {
                return false;
            }
        });
    }

    private MappedStatement buildStatement(String id, SqlBuilder sqlBuilder, Method method, Class<?> mapper, Class<?> entityClass) {
        // Only selects get a result map; other commands get an empty list.
        boolean isSelect = sqlBuilder.getSqlCommandType() == SqlCommandType.SELECT;
        // Built from the builder's mappings and attached only to this statement, not registered in
        // the configuration.
        ResultMap resultMap = new ResultMap.Builder(configuration, id + "-Inline", sqlBuilder.getResultType(),
                sqlBuilder.getResultMappingList()).build();
        // The SqlBuilder itself is the statement's SqlSource; resource(id) makes errors name the
        // statement.
        MappedStatement.Builder builder = new MappedStatement.Builder(configuration, id, sqlBuilder, sqlBuilder.getSqlCommandType())
                .resource(id)
                .resultMaps(isSelect ? List.of(resultMap) : List.of())
                .flushCacheRequired(!isSelect)
                .useCache(isSelect);
        // insert, insertSelective and batchInsert generate keys as the entity's key strategy says
        if (sqlBuilder.getSqlCommandType() == SqlCommandType.INSERT && method.getDeclaringClass() == HbatisMapper.class) {
            newKeyGeneratorBuilder(entityClass).build(builder, mapper);
        }
        return builder.build();
    }

    /**
     * The key generation of the first key whose strategy generates (IDENTITY, UUID or Custom);
     * any other key is inserted as the caller set it.
     */
    private static KeyGeneratorBuilder newKeyGeneratorBuilder(Class<?> entityClass) {
        EntityClassDescriber<?> describer = MetaObjectHelper.getEntityClassDescriber(entityClass);
        // With several keys, the first generating one in the describer's key order wins.
        for (EntityFieldDescriber fd : describer.getPrimaryKeys()) {
            FieldMeta key = fd.getFieldMeta();
            if (key.getIdStrategy() == IdStrategy.IDENTITY) {
                return new IdentityKeyGeneratorBuilder(key);
            }
            if (key.getIdStrategy() == IdStrategy.UUID) {
                return new UUIDKeyGeneratorBuilder(key);
            }
            if (key.getIdStrategy() == IdStrategy.Custom) {
                return new CustomKeyGeneratorBuilder(key);
            }
        }
        // Used when no key generates, including an entity with no key at all.
        return new NoKeyGeneratorBuilder();
    }

    private SqlBuilder newSqlBuilder(Method method, Class<?> entityClass) throws InstantiationException, IllegalAccessException {
        String name = method.getName();
        Class<?> builderClass;
        try {
            // selectByPK, for example, looks up
            // plus.ibatis.hbatis.orm.sql.builder.SelectByPKSqlBuilder.
            builderClass = Class.forName(BUILDER_PACKAGE + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "SqlBuilder");
        } catch (ClassNotFoundException e) {
            // A missing builder class means the method is passed over.
            return null;
        }
        try {
            // A builder needs a public (SqlSourceBuilder, Class) constructor. A missing one, or
            // one that throws, becomes an HbatisException; access and instantiation errors
            // propagate as declared.
            return (SqlBuilder) builderClass.getConstructor(SqlSourceBuilder.class, Class.class).newInstance(sqlSourceBuilder, entityClass);
        } catch (NoSuchMethodException | InvocationTargetException e) {
            throw new HbatisException(e);
        }
    }

    /**
     * T of HbatisStatementMapper&lt;T&gt;, resolved against the mapper's type arguments.
     */
    private static Class<?> resolveEntityClass(Class<?> mapper) {
        try {
            // selectByStatement is used only for its return type, List<T>, which carries the
            // entity type.
            Method m = HbatisStatementMapper.class.getMethod("selectByStatement",
                    plus.ibatis.hbatis.orm.criteria.statement.SelectStatement.class);
            // For BookMapper this resolves to List<Book>, so t is Book.class.
            Type listType = TypeParameterResolver.resolveReturnType(m, mapper);
            Type t = ((ParameterizedType) listType).getActualTypeArguments()[0];
            // A type variable or wildcard is not a Class and falls through to the exception below.
            if (t instanceof Class) {
                return (Class<?>) t;
            }
        } catch (NoSuchMethodException e) {
            throw new HbatisException(e);
        }
        throw new IllegalArgumentException("Entity type of mapper " + mapper.getName() + " not resolved");
    }
}
