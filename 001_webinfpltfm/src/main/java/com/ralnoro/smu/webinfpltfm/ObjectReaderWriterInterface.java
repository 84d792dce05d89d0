package com.ralnoro.smu.webinfpltfm;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The interface used for reading and writing objects to/from an ObjectInputStream
 * and ObjectOutputStream.
 */
public interface ObjectReaderWriterInterface {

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
    Object readObject(ObjectInputStream objectInput) throws IOException, ClassNotFoundException;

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
    void writeObject(Object record, ObjectOutputStream objectOutputStream) throws IOException;

}
