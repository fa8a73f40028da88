/*
 * Fetches a URL with one GET and returns the whole body as UTF-8 text, rejecting any status but
 * 200 and releasing the stream and the connection however the call ends.
 */
package ru.cyvera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http {
	/**
	 * The response body as UTF-8 text; a failed request or a status other than 200 throws.
	 */
	public String performGet(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = null;
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("GET " + url + ": HTTP " + connection.getResponseCode());
			}
			in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int length;
			// With a non-empty buffer read blocks until it has bytes or returns -1 at the end, so
			// the loop stops only at the end of the body.
			while ((length = in.read(buffer)) > 0) {
				body.write(buffer, 0, length);
			}
			// Decoding once over all the bytes keeps a multi-byte character that straddles two
			// reads intact.
			return body.toString("UTF-8");
		} finally {
			IOUtils.closeSilent(in);
			connection.disconnect();
		}
	}
}
