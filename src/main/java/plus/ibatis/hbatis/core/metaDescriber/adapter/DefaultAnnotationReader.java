/*
 * Builds an entity description from the hbatis annotations. canRead accepts classes that carry
 * @Table, and read turns the table name into an EntityMeta and then collects one
 * EntityFieldDescriber per mapped field. getFieldDescribers walks the class's declared fields and
 * passes each to readField, which skips fields without @Column. It then recurses up the superclass
 * chain and adds each inherited field whose property name is not already present, so a subclass
 * declaration wins. readField resolves the JDBC type and copies the key, column options and index
 * flag onto a FieldMeta.
 */
package plus.ibatis.hbatis.core.metaDescriber.adapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import plus.ibatis.hbatis.core.annotation.Column;
import plus.ibatis.hbatis.core.annotation.Id;
import plus.ibatis.hbatis.core.annotation.Indexed;
import plus.ibatis.hbatis.core.annotation.Table;
import plus.ibatis.hbatis.core.exception.UnknownJdbcTypeException;
import plus.ibatis.hbatis.core.meta.EntityMeta;
import plus.ibatis.hbatis.core.meta.FieldMeta;
import plus.ibatis.hbatis.core.metaDescriber.EntityClassDescriber;
import plus.ibatis.hbatis.core.metaDescriber.EntityFieldDescriber;
import plus.ibatis.hbatis.core.metaDescriber.IEntityClassReader;
import plus.ibatis.hbatis.core.type.JdbcType;
import plus.ibatis.hbatis.core.util.DefaultJdbcTypeRegistry;

public class DefaultAnnotationReader implements IEntityClassReader {

    @Override
    public <E> boolean canRead(Class<E> entityClass) {
        return entityClass.isAnnotationPresent(Table.class);
    }

    @Override
    public <E> EntityClassDescriber<E> read(Class<E> entityClass) {
        EntityClassDescriber d = new EntityClassDescriber<E>(entityClass);
        Table table = entityClass.getAnnotation(Table.class);
        // read does not depend on canRead having been called first; a class without @Table is
        // rejected here with an exception.
        if(table == null) {
            throw new IllegalArgumentException("Class do's not have table annotation.class:" + entityClass);
        }

        EntityMeta<E> m = new EntityMeta<E>(entityClass, table.name());
        d.setEntityMeta(m);

        List<EntityFieldDescriber> fieldDescribers = getFieldDescribers(m, entityClass);
        d.setFieldDescribers(fieldDescribers);
        return d;
    }

    /**
     * The class's own fields come first, in getDeclaredFields order, followed by the inherited
     * fields. If both Child and Base declare id, only Child's descriptor is kept.
     */
    public static List<EntityFieldDescriber> getFieldDescribers(EntityMeta<?> entityMeta, Class<?> entityClass) {
        List<EntityFieldDescriber> result = new ArrayList<>();
        Field[] fields = entityClass.getDeclaredFields();
        for (Field f : fields) {
            EntityFieldDescriber fd = readField(entityMeta, f);
            if (fd != null) {
                result.add(fd);
            }
        }

        // Recursion stops at a direct subclass of Object, so Object itself is never scanned.
        if (!entityClass.getSuperclass().equals(Object.class)) {
            List<EntityFieldDescriber> superFields = getFieldDescribers(entityMeta, entityClass.getSuperclass());
            List<EntityFieldDescriber> filtedFields = superFields.stream()
                    .filter(f -> !isExists(result, f)).collect(Collectors.toList());
            result.addAll(filtedFields);
        }
        return result;
    }

    /**
     * Matches on getPropertyName, not on column name, and scans the whole list once for each
     * inherited field.
     */
    private static boolean isExists(List<EntityFieldDescriber> rs, EntityFieldDescriber d) {
        return rs.stream().filter(r -> r.getFieldMeta().getPropertyName().equals(d.getFieldMeta().getPropertyName()))
                .findAny().isPresent();
    }

    private static EntityFieldDescriber readField(EntityMeta<?> entityMeta, Field f) {
        Column col = f.getAnnotation(Column.class);
        if(col == null)
            return null;

        EntityFieldDescriber fd = new EntityFieldDescriber();

        fd.setField(f);

        Class<?> fieldType = f.getType();
        JdbcType jdbcType = col.jdbcType();

        // An unset type or JdbcType.NULL on @Column means no explicit type, so the type is looked
        // up from the Java field type in the registry.
        if(jdbcType == null || JdbcType.NULL.equals(jdbcType)) {
            jdbcType = DefaultJdbcTypeRegistry.getDefaultJdbcType(fieldType);
        }

        // Fails the whole read when neither the annotation nor the registry yields a type, so no
        // FieldMeta ever holds a null JDBC type.
        if(jdbcType == null) {
            throw new UnknownJdbcTypeException(fieldType, "jdbc type not found:" + fieldType );
        }


        FieldMeta fieldMeta = new FieldMeta(entityMeta, f.getType(), f.getName(), col.name());
        fieldMeta.setJdbcType(jdbcType);
        Id id = f.getAnnotation(Id.class);
        // The id strategy and strategy class are copied only for @Id fields; other fields just get
        // primaryKey false.
        if(id != null ) {
            fieldMeta.setPrimaryKey(true);
            fieldMeta.setIdStrategy(id.strategy());
            fieldMeta.setIdStrategyClass(id.strategyClass());
        } else {
            fieldMeta.setPrimaryKey(false);
        }

        fieldMeta.setUpdatable(col.updatable());
        fieldMeta.setInsertable(col.insertable());

        fieldMeta.setLength(col.length());
        fieldMeta.setNullable(col.nullable());
        fieldMeta.setComment(col.comment());

        // A primary key counts as indexed even without @Indexed; any other field is indexed only
        // when it carries @Indexed.
        boolean isIndexed = fieldMeta.isPrimaryKey();
        if(!isIndexed) {
            Indexed indexed = f.getAnnotation(Indexed.class);
            isIndexed = indexed!=null;
        }

        fieldMeta.setIndexed(isIndexed);

        fd.setFieldName(f.getName());
        fd.setFieldMeta(fieldMeta);

        return fd;
    }
}
