package com.facebook.android;

import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's HTTP helper: real HTTP calls. When the system property
 * facebook.graph.url is set, every Graph URL goes to that base instead of Facebook's hosts.
 */
public final class Util {
	public static final String GRAPH_URL_PROPERTY = "facebook.graph.url";

	public interface onDownloadListener {
		void onProgress(int sizeuploaded, long totalsize);
	}

	/**
	 * GET sends params as the query. POST sends them as multipart form fields, and the file that
	 * the "filepath" param names as the "source" part, reporting progress; it stops with an
	 * IOException once cancel[0] is set. Returns the reply's body, an error reply's too.
	 */
	public static String openUrl(String url, String method, Bundle params, onDownloadListener listener, boolean[] cancel)
			throws MalformedURLException, IOException {
		String base = System.getProperty(GRAPH_URL_PROPERTY);
		if (base != null)
			url = base + url.substring(url.indexOf('/', url.indexOf("//") + 2) + 1);
		if (!method.equals("POST")) {
			StringBuilder query = new StringBuilder();
			for (String key : params.keySet())
				query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(params.getString(key), "UTF-8"));
			url += query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		if (method.equals("POST")) {
			String boundary = UUID.randomUUID().toString();
			conn.setDoOutput(true);
			conn.setChunkedStreamingMode(8192);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			File file = new File(params.getString("filepath"));
			try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
				StringBuilder head = new StringBuilder();
				for (String key : params.keySet())
					if (!key.equals("filepath"))
						head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(key)
								.append("\"\r\n\r\n").append(params.getString(key)).append("\r\n");
				head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"source\"; filename=\"")
						.append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				out.write(head.toString().getBytes(StandardCharsets.UTF_8));
				byte[] buffer = new byte[8192];
				long sent = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					if (cancel != null && cancel[0]) {
						conn.disconnect();
						throw new IOException("cancelled");
					}
					out.write(buffer, 0, len);
					sent += len;
					if (listener != null)
						listener.onProgress((int) sent, file.length());
				}
				out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			}
		}
		InputStream reply = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		try (InputStream in = reply) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}
}
