package ru.cyvera;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
	/**
	 * Closes, ignoring null and any error from close.
	 */
	public static void closeSilent(Closeable closeable) {
		if (closeable != null) {
			try {
				// A close error is dropped, so a close in a finally block cannot replace an
				// exception already thrown.
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}
}
