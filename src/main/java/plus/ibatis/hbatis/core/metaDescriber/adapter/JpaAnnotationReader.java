/*
 * Builds the same entity description as DefaultAnnotationReader, but from javax.persistence
 * annotations, with @Indexed still taken from hbatis. read requires @Table and takes the table
 * name from it. getFieldDescribers merges the class's fields with inherited ones by property name,
 * the same way the hbatis reader does. readField maps any field that carries @Column or @Id. The
 * JDBC type always comes from the registry by Java type, and a GeneratedValue strategy is
 * translated into an IdStrategy.
 */
package plus.ibatis.hbatis.core.metaDescriber.adapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import plus.ibatis.hbatis.core.IdStrategy;
import plus.ibatis.hbatis.core.annotation.Indexed;
import plus.ibatis.hbatis.core.meta.EntityMeta;
import plus.ibatis.hbatis.core.meta.FieldMeta;
import plus.ibatis.hbatis.core.metaDescriber.EntityClassDescriber;
import plus.ibatis.hbatis.core.metaDescriber.EntityFieldDescriber;
import plus.ibatis.hbatis.core.metaDescriber.IEntityClassReader;
import plus.ibatis.hbatis.core.type.JdbcType;
import plus.ibatis.hbatis.core.util.DefaultJdbcTypeRegistry;

public class JpaAnnotationReader implements IEntityClassReader {
    @Override
    public <E> EntityClassDescriber<E> read(Class<E> entityClass) {
        EntityClassDescriber d = new EntityClassDescriber<E>(entityClass);
        Table table = entityClass.getAnnotation(Table.class);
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
     * Subclass fields come first. An inherited field is added only when no field already in the
     * result has the same property name.
     */
    private List<EntityFieldDescriber> getFieldDescribers(EntityMeta<?> entityMeta, Class<?> entityClass) {
        List<EntityFieldDescriber> result = new ArrayList<>();
        Field[] fields = entityClass.getDeclaredFields();
        for (Field f : fields) {
            EntityFieldDescriber fd = readField(entityMeta, f);
            if (fd != null) {
                result.add(fd);
            }
        }

        // The walk stops below Object, so Object's fields are never read.
        if (!entityClass.getSuperclass().equals(Object.class)) {
            List<EntityFieldDescriber> superFields = getFieldDescribers(entityMeta, entityClass.getSuperclass());
            List<EntityFieldDescriber> filtedFields = superFields.stream()
                    .filter(f -> !isExists(result, f)).collect(Collectors.toList());
            result.addAll(filtedFields);
        }
        return result;
    }

    private boolean isExists(List<EntityFieldDescriber> rs, EntityFieldDescriber d) {
        return rs.stream().filter(r -> r.getFieldMeta().getPropertyName().equals(d.getFieldMeta().getPropertyName()))
                .findAny().isPresent();
    }

    private EntityFieldDescriber readField(EntityMeta<?> entityMeta, Field f) {
        Column col = f.getAnnotation(Column.class);
        Id id = f.getAnnotation(Id.class);
        // A field that has only @Id is still mapped; a field with neither annotation is skipped.
        if(col == null && id == null)
            return null;

        EntityFieldDescriber fd = new EntityFieldDescriber();

        fd.setField(f);

        Class<?> fieldType = f.getType();
        // JPA's @Column has no JDBC type attribute, so the registry lookup by Java type is the
        // only source for it here.
        JdbcType jdbcType = DefaultJdbcTypeRegistry.getDefaultJdbcType(fieldType);

        // For an @Id field without @Column, the column name is the Java field name; for example, a
        // field userId maps to column userId.
        String colName = col == null ? f.getName() : col.name();
        FieldMeta fieldMeta = new FieldMeta(entityMeta, f.getType(), f.getName(), colName);
        fieldMeta.setJdbcType(jdbcType);

        if( id != null ) {
            fieldMeta.setPrimaryKey(true);
            // Only IDENTITY, AUTO and SEQUENCE are translated, and SEQUENCE maps to
            // IdStrategy.UUID. For TABLE, or when there is no @GeneratedValue, setIdStrategy is
            // never called.
            GeneratedValue genValue = f.getAnnotation(GeneratedValue.class);
            if(genValue != null) {
                if(GenerationType.IDENTITY.equals(genValue.strategy())) {
                    fieldMeta.setIdStrategy(IdStrategy.IDENTITY);
                }

                if(GenerationType.AUTO.equals(genValue.strategy())) {
                    fieldMeta.setIdStrategy(IdStrategy.AUTO);
                }

                if(GenerationType.SEQUENCE.equals(genValue.strategy())) {
                    fieldMeta.setIdStrategy(IdStrategy.UUID);
                }
            }

        } else {
            fieldMeta.setPrimaryKey(false);
        }

        // With @Column present, its options are copied as they stand; the comment is left empty
        // because JPA's Column has no comment attribute.
        if(col != null) {
            fieldMeta.setUpdatable(col.updatable());
            fieldMeta.setInsertable(col.insertable());
            fieldMeta.setLength(col.length());
            fieldMeta.setNullable(col.nullable());
            fieldMeta.setComment("");
        } else {
            fieldMeta.setUpdatable(false);
            fieldMeta.setInsertable(true);
            fieldMeta.setNullable(false);
            fieldMeta.setComment("Key");
        }

        // Primary keys are always indexed; other fields are indexed only when they carry hbatis
        // @Indexed.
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

    @Override
    public <E> boolean canRead(Class<E> entityClass) {
        return entityClass.isAnnotationPresent(Table.class);
    }
}
