package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;

/**
 * Converts <code>BOOLEAN</code> data type into <code>VARCHAR</code> or <code>VARCHAR2</code> type.
 * The text form is used when the column is wide enough, otherwise <code>0</code> or
 * <code>1</code>.
 *
 */
public class DataAdapterBooleanString
    implements DataAdapterInterface<Boolean, String>
{

    static final String TRUE = "1";

    static final String FALSE = "0";

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface#getData(com.ralnoro.smu.webinfpltfm.ColumnDefinition, com.ralnoro.smu.webinfpltfm.ColumnDefinition, java.lang.Object)
     */
    public String getData(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition,
        Boolean fromData)
    {
        String datum = null;
        if (null != fromData)
        {
            // The target column is read only for non-null input.
            int columnSize = toColumnDefinition.getColumnSize();
            // "false" is 5 characters, so a column of size 5 or more gets "true" or "false". A
            // size of 4 gets "1" for TRUE.
            if ((Boolean.FALSE.toString()).length() <= columnSize)
            {
                datum = fromData.toString();
            }
            else
            {
                datum = Boolean.FALSE.equals(fromData) ? FALSE : TRUE;
            }
        }

        return datum;
    }

}
