/*
 * Mutable holder that pairs a reflected field and its name with the FieldMeta built for it. All
 * three start null until set, and AbstractEntityNode reads only the FieldMeta.
 */
package plus.ibatis.hbatis.core.metaDescriber;

import java.lang.reflect.Field;

import plus.ibatis.hbatis.core.meta.FieldMeta;

/**
 * 实体字段描述
 */
public class EntityFieldDescriber {
    private Field field;
    private String fieldName;
    private FieldMeta fieldMeta;

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public FieldMeta getFieldMeta() {
        return fieldMeta;
    }

    public void setFieldMeta(FieldMeta fieldMeta) {
        this.fieldMeta = fieldMeta;
    }
}
