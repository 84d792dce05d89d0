package com.ralnoro.smu.webinfpltfm;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * A utility for reading and writing byte arrays from {@link Blob}s, {@link Clob}s and input and output streams.
 */
public final class ByteArrayUtil {

	private static final Logger LOGGER = Logger.getLogger(ByteArrayUtil.class);
	/**
	 * Upper bound on each read call, not the array size; the array always holds the full value.
	 */
	private int _byteBufferLength = 2048;

	/**
	 * @return The number of bytes to buffer while reading binary data from a {@link Blob}/{@link Clob}. 
	 */
	public int getByteBufferLength() {
    	return _byteBufferLength;
    }

	/**
	 * @param byteBufferLength The number of bytes to buffer while reading binary data from a {@link Blob}/{@link Clob}.
	 */
	public void setByteBufferLength(final int byteBufferLength) {
    	_byteBufferLength = byteBufferLength;
    }

	/**
	 * Writes the {@link Blob}'s binary stream to an {@link ObjectOutput}.
	 * @param label The label for the data stored in the BLOB.
	 * @param blob The BLOB. May be <code>null</code>.
	 * @param objectOutput Writes the BLOB bytes. Cannot be <code>null</code>.
	 * @throws DbException if unable to read or write the BLOB.
	 */
	public void writeBLOBBytes(final String label, final Blob blob, final ObjectOutput objectOutput) throws DbException {
		InputStream inputStream = null;
		try {
			// A null or empty BLOB is written as length 0 with no bytes, so the reader still finds
			// an int prefix.
			final long numBytes = (null == blob) ? 0 : blob.length();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("      " + label + "=BLOB of " + numBytes + " bytes.");   //NON-NLS-1$//NON-NLS-2$//NON-NLS-3$
			}
			// An empty stream keeps writeBytes off the blob when it is null.
			inputStream = (0 == numBytes) ? new ByteArrayInputStream(new byte[0]) : blob.getBinaryStream();
			writeBytes(label, inputStream, numBytes, objectOutput);
		} catch (SQLException exception) {
			throw new DbException("Unable to get the BLOB's binary stream for column " + label, exception);
		} finally {
			CloseUtil.close(inputStream);
		}
	}

	/**
	 * Writes the {@link Clob}'s text - as UTF-8 bytes - to an {@link ObjectOutput}.
	 * @param label The label for the data stored in the CLOB.
	 * @param clob The CLOB. May be <code>null</code>.
	 * @param objectOutput Writes the CLOB bytes. Cannot be <code>null</code>.
	 * @throws DbException if unable to read or write the CLOB.
	 */
	public void writeCLOBBytes(final String label, final Clob clob, final ObjectOutput objectOutput) throws DbException {
		final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
		InputStream inputStream = null;
		try {
			final long numChars = (null == clob) ? 0 : clob.length();
			final byte[] bytes = (0 == numChars) ? new byte[0] : clob.getSubString(1, (int) numChars).getBytes(StandardCharsets.UTF_8);
			final long numBytes = bytes.length;
			if (isDebugLogEnabled) {
				LOGGER.debug("      " + label + "=CLOB of " + numBytes + " bytes.");   //NON-NLS-1$//NON-NLS-2$//NON-NLS-3$
			}
			inputStream = new ByteArrayInputStream(bytes);
			writeBytes(label, inputStream, numBytes, objectOutput);
		} catch (SQLException exception) {
			throw new DbException("Unable to get the CLOB's binary stream for column " + label, exception);
		} finally {
			CloseUtil.close(inputStream);
		}
	}

	/**
	 * Reads bytes from the {@link ObjectInput} stream.
	 * @param objectInput The object input stream. Cannot be <code>null</code>.
	 * @return The bytes. Never <code>null</code>.
	 * @throws DbException if unable to read the bytes.
	 */
	public byte[] readBytes(final ObjectInput objectInput) throws DbException {
		byte[] bytes = null;
		try {
			// The length prefix written by writeBytes comes first; a negative value makes the
			// array allocation throw.
			final int numBytesToRead = objectInput.readInt();
			bytes = new byte[numBytesToRead];
			objectInput.readFully(bytes, 0, numBytesToRead);
		} catch (EOFException exception) {
			throw new DbException("An EOFException occured while reading the byte array from the input stream.", exception);   //NON-NLS-1$
		} catch (IOException exception) {
			throw new DbException("An IOException occured while reading the byte array from the input stream.", exception);   //NON-NLS-1$
		}
		return bytes;
	}

	/**
	 * Writes a binary stream to an {@link ObjectOutput}.
	 * @param label The label for the data.
	 * @param inputStream The binary stream. May be <code>null</code> only if the number of bytes is zero.
	 * @param numBytes The number of bytes in the data.
	 * @param objectOutput Writes the bytes. Cannot be <code>null</code>.
	 * @throws DbException if unable to read or write the bytes.
	 */
	private void writeBytes(final String label, final InputStream inputStream, final long numBytes, final ObjectOutput objectOutput) throws DbException {
		try {
			// Java arrays are int-indexed, so values over about 2 GB are rejected before
			// allocation.
			if (numBytes > Integer.MAX_VALUE) {
				final String msg = new StringBuilder()
				.append(numBytes)
				.append(" bytes exceeds the maximum number of bytes (")   //NON-NLS-1$
				.append(Integer.MAX_VALUE)
				.append(") supported by this implementation.")   //NON-NLS-1$
				.toString();
				Logger.getLogger(ByteArrayUtil.class).error(msg);
				throw new DbException(msg);
			}
			final int byteArrayLength = (int)numBytes;
			final byte[] bytes = new byte[byteArrayLength];
	
			// Read all bytes into data array
			if (0 < numBytes) {
				int numBytesRead = 0;
				// Reads loop because read may return fewer bytes than asked. Example: 5000 bytes
				// with a 2048 buffer needs at least 3 reads (2048, 2048, 904).
				while (numBytesRead < numBytes) {
					numBytesRead += inputStream.read(bytes, numBytesRead, Math.min(bytes.length - numBytesRead, _byteBufferLength));
				}
			}
	
			// Wire format is an int length followed by exactly that many raw bytes; readBytes
			// relies on this order.
			objectOutput.writeInt(byteArrayLength);
			objectOutput.write(bytes);
			objectOutput.flush();
		} catch (IOException exception) {
			throw new DbException("Unable to read or write the data for column " + label, exception);
		}
	}

}
