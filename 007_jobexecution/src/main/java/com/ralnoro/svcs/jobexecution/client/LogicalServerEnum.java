package com.ralnoro.svcs.jobexecution.client;

/**
 * The kinds of logical server a task can run on. The numeric type starts at 1 (callers index arrays
 * with type - 1); the constant's name is what the LOGICAL_SERVER_TYPE control of a task holds.
 */
public enum LogicalServerEnum {
    /**
     * Types must stay distinct and start at 1, because callers index arrays with type - 1.
     */
    WORKSPACE(1),
    STORED_PROCESS(2),
    POOLED_WORKSPACE(3);

    private final int _type;

    private LogicalServerEnum(int type) {
        _type = type;
    }

    public int getType() {
        return _type;
    }

    public String getName() {
        return name();
    }

    /**
     * Returns the constant of a numeric type, or null if there is none.
     */
    public static LogicalServerEnum fromType(int type) {
        // A type outside 1 to 3, such as 0, gives null.
        for (LogicalServerEnum item : values()) {
            if (item._type == type) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the constant of a name (case is ignored), or null if there is none.
     */
    public static LogicalServerEnum fromName(String name) {
        for (LogicalServerEnum item : values()) {
            // For example, "pooled_workspace" gives POOLED_WORKSPACE. A null name gives null.
            if (item.name().equalsIgnoreCase(name)) {
                return item;
            }
        }
        return null;
    }
}
