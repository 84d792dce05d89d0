package com.ralnoro.svcs.audit.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields an audit search is sorted on, in order.
 */
public class AuditSortCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The first field is the main sort key and later ones only break ties. The list is never null,
     * so an empty list means the default order.
     */
    private final List<SortedAuditField> fields = new ArrayList<SortedAuditField>();

    /**
     * @param field the first field, sorted in ascending order.
     * @return new sort criteria.
     */
    public static AuditSortCriteria withAsc(AuditField field) {
        return new AuditSortCriteria().thenBy(field, SortedAuditField.Direction.ASC);
    }

    /**
     * @param field the first field, sorted in descending order.
     * @return new sort criteria.
     */
    public static AuditSortCriteria withDesc(AuditField field) {
        return new AuditSortCriteria().thenBy(field, SortedAuditField.Direction.DESC);
    }

    /**
     * Adds a field to sort on after the ones already given.
     *
     * @param field the field.
     * @param direction its direction.
     * @return these criteria.
     */
    public AuditSortCriteria thenBy(AuditField field, SortedAuditField.Direction direction) {
        fields.add(new SortedAuditField(field, direction));
        // Returns this so calls can chain, as in withAsc(User).thenBy(ObjectId, DESC).
        return this;
    }

    public List<SortedAuditField> getFields() {
        // Returns the live list, so a caller that changes it changes these criteria.
        return fields;
    }
}
