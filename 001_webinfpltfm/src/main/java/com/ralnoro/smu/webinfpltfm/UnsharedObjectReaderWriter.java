package com.ralnoro.smu.webinfpltfm;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Reads and writes objects as unshared, resetting the output stream after each write so that it
 * keeps no references to written objects.
 */
public class UnsharedObjectReaderWriter
    implements ObjectReaderWriterInterface
{

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.ObjectReaderWriterInterface#readObject(java.io.ObjectInputStream)
     */
    public Object readObject(ObjectInputStream inputStream)
        throws IOException, ClassNotFoundException
    {
        return inputStream.readUnshared();
    }

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.ObjectReaderWriterInterface#writeObject(java.lang.Object, java.io.ObjectOutputStream)
     */
    public void writeObject(Object value, ObjectOutputStream outputStream)
        throws IOException
    {
        outputStream.writeUnshared(value);
        // Resetting clears the stream's record of written objects, so every value is written in
        // full and the stream does not keep every row alive until it closes.
        outputStream.reset();
    }

}
