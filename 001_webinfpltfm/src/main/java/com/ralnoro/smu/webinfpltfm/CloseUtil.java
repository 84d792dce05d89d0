package com.ralnoro.smu.webinfpltfm;

import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.log4j.Logger;

/**
 * A utility for closing commonplace streams.
 */
public final class CloseUtil {

	private static final Logger LOGGER = Logger.getLogger(CloseUtil.class);

	/**
	 * Default constructor.
	 */
	private CloseUtil() {
		super();
		// Do nothing
	}

	/**
	 * Closes a closeable.
	 * @param closeable The closeable. May be <code>null</code>.
	 */
	public static void close(final Closeable closeable) {
		// Close failures are logged, not thrown, so a cleanup in a finally block never masks the
		// first exception.
		if (null != closeable) {
			try {
				closeable.close();
			} catch (IOException exception) {
				LOGGER.error("An IOException was encountered attempting to close a Closeable.", exception);   //NON-NLS-1$
			}
		}
	}

	/**
	 * Closes an object input stream.
	 * @param objectInput The object input stream. May be <code>null</code>.
	 */
	public static void closeObjectInput(final ObjectInput objectInput) {
		// Kept apart from close(Closeable) for callers typed as ObjectInput, which does not extend
		// Closeable on every platform level.
		if (null != objectInput) {
			try {
				objectInput.close();
			} catch (IOException exception) {
				LOGGER.error("An IOException was encountered attempting to close an object input stream.", exception);   //NON-NLS-1$
			}
		}
	}

	/**
	 * Closes an object output stream.
	 * @param objectOutput The object output stream. May be <code>null</code>.
	 */
	public static void closeObjectOutput(final ObjectOutput objectOutput) {
		if (null != objectOutput) {
			try {
				objectOutput.close();
			} catch (IOException exception) {
				LOGGER.error("An IOException was encountered attempting to close an output stream.", exception);   //NON-NLS-1$
			}
		}
	}

}
