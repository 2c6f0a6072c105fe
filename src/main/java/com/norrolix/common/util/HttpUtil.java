package com.norrolix.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a serializable message to a DTS service by HTTP POST and reads its reply. Both travel
 * as Java serialized objects.
 */
public class HttpUtil {

	private static final String CONTENT_TYPE = "application/x-java-serialized-object";

	private static final int CONNECT_TIMEOUT = 10000;

	private static final int READ_TIMEOUT = 60000;

	private HttpUtil() {
	}

	/**
	 * Posts the message and returns the reply; null when the service answers with an empty
	 * body. An HTTP error status or a reply of another class throws IOException.
	 */
	public static <T> T request(String url, Object message, Class<T> replyClass) throws IOException, ClassNotFoundException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestProperty("Content-Type", CONTENT_TYPE);
			try (OutputStream out = connection.getOutputStream(); ObjectOutputStream objectOut = new ObjectOutputStream(out)) {
				objectOut.writeObject(message);
			}
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			try (InputStream in = connection.getInputStream()) {
				byte[] body = in.readAllBytes();
				if (body.length == 0) {
					return null;
				}
				try (ObjectInputStream objectIn = new ObjectInputStream(new java.io.ByteArrayInputStream(body))) {
					Object reply = objectIn.readObject();
					if (reply != null && !replyClass.isInstance(reply)) {
						throw new IOException("Unexpected reply " + reply.getClass().getName() + " from " + url);
					}
					return replyClass.cast(reply);
				}
			}
		} finally {
			connection.disconnect();
		}
	}
}
