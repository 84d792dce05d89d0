package com.ralnoro.svcs.audit.client;

import java.io.Serializable;

/**
 * An audit field with the direction to sort it in.
 */
public class SortedAuditField implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Sort directions, named as in SQL. */
    public enum Direction {
        ASC, DESC
    }

    /**
     * Both are final, so a sorted field never changes after construction.
     */
    private final AuditField field;
    private final Direction direction;

    public SortedAuditField(AuditField field, Direction direction) {
        this.field = field;
        this.direction = direction;
    }

    public AuditField getField() {
        return field;
    }

    public Direction getDirection() {
        return direction;
    }
}
