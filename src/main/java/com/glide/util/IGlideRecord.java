/*
 * Declares the record operations a script-facing record object offers: field reads and writes,
 * insert, update and delete, query building, and iteration over results. It is annotated as
 * GlideScriptable under the name "GlideIGlideRecord". The default methods throw
 * UnsupportedOperationException, so an implementation overrides only the bulk, workflow and
 * row-number operations it actually supports.
 */
package com.glide.util;

import com.glide.script.api.GlideScriptable;

/**
 * An API exposing the main operations supported by the Glide Record interface.
 *
 */
@GlideScriptable(name = "GlideIGlideRecord")
public interface IGlideRecord {

    boolean setValue(String strField, Object objValue);

    String getValue(String strField);

    String getDisplayValue(String strField);

    boolean getBooleanValue(String strField);

    int getIntValue(String strField);

    int getRowCount();

    String getTableName();

    String insert();

    boolean update();

    /**
     * The message includes the runtime class, so a call on com.x.Foo fails with "Operation not
     * supported: com.x.Foo.updateMultiple()". That makes the unsupporting implementation visible
     * in logs.
     */
    default void updateMultiple() {
        throw new UnsupportedOperationException(String.format("Operation not supported: %s.updateMultiple()", this.getClass().getName()));
    }

    boolean query();

    boolean next();

    boolean hasNext();

    boolean delete();

    default void deleteMultiple() {
        throw new UnsupportedOperationException(String.format("Operation not supported: %s.deleteMultiple()", this.getClass().getName()));
    }

    void setLimit(int limit);

    void setSystem(boolean session);

    void setNewGuid(String guid);
    
    void initialize();
    
    String getLastErrorMessage();
    
    boolean get(String field);
    
    boolean isValid();

    boolean isValidRecord();

    /**
     * Throws like the other defaults unless overridden, so callers that toggle workflow must know
     * the concrete record type supports it.
     */
    default void setWorkflow(boolean flag) {
        throw new UnsupportedOperationException(String.format("Operation not supported: %s.setWorkflow(boolean)", this.getClass().getName()));
    }

    default int getRowNumber() {
        throw new UnsupportedOperationException(String.format("Operation not supported: %s.getRowNumber()", this.getClass().getName()));
    }

    default void setRowNumber(int number) {
        throw new UnsupportedOperationException(String.format("Operation not supported: %s.setRowNumber(int)", this.getClass().getName()));
    }

    /**
     * Two overloads: this one takes an explicit operator, and the next one omits it. Both return
     * an IQueryCondition for the condition just added.
     */
    IQueryCondition addQuery(String field, String op, Object value);

    IQueryCondition addQuery(String field, Object value);

    void orderBy(String field);

    void orderByDesc(String field);

    void addQueryString(String query);

    void addEncodedQuery(String query);

}
