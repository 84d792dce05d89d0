package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.DbException;

/**
 * Factory interface for creating {@link DbExporterInterface} objects for exporting
 * database tables.
 */
public interface DbExporterFactoryInterface
{
    /**
     * Returns a new {@link DbExporterInterface} object for exporting the
     * database described by <code>profile</code>.
     * 
     * @param profile The export profile. Must not be <code>null</code>.
     * @return A newly created {@link DbExporterInterface} object. Will not return
     * <code>null</code>.
     * @throws DbException To indicate that the {@link DbExporterInterface} object for the
     * export profile <code>profile</code> cannot be created.
     */
    public DbExporterInterface newDbExporter(ExportProfile profile)
        throws DbException;
}
