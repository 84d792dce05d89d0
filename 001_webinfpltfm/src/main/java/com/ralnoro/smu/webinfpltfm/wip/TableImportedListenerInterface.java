/*
 * Callback that receives each table's import result, success or failure.
 */
package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.TableImportResult;

public interface TableImportedListenerInterface {

    /**
     * The worker calls this from its finally block, even after an exception.
     */
    void tableImported(TableImportResult tableImportResult);
 }
