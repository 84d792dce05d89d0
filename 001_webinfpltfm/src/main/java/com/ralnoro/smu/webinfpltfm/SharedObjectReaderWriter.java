package com.ralnoro.smu.webinfpltfm;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Reads and writes objects to/from an ObjectInputStream and
 * ObjectOutputStream as shared objects. This class is used for file versions
 * prior to 3.0.0.
 */
public class SharedObjectReaderWriter implements ObjectReaderWriterInterface {

    /**
     * Read a object from an ObjectInputStream.
     *
     * @param objectInput
     *          The ObjectInputStream from which the object is read.
     * @return
     *          The object read from the ObjectInputStream.
     *
     * @throws IOException
     *          Thrown if the object cannot be read.
     * @throws ClassNotFoundException
     *          Thrown if the class of the object cannot be found.
     */
    @Override
    public Object readObject(final ObjectInputStream objectInput) throws IOException, ClassNotFoundException {
        // Back-references are resolved, so an object that was written twice is read back as the
        // same instance.
        return objectInput.readObject();
    }

    /**
     * Write an object to an ObjectOutputStream.
     *
     * @param record
     *          The record.
     * @param objectOutputStream
     *          The ObjectOutputStream to which the object is written.
     *
     * @throws IOException
     *          Thrown if the object cannot be written.
     */
    @Override
    public void writeObject(final Object record, final ObjectOutputStream objectOutputStream) throws IOException {
        // Writing the same instance again writes only a back-reference, so changes made to it
        // after the first write are not written.
        objectOutputStream.writeObject(record);
    }

}
