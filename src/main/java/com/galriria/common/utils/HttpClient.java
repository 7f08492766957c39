package com.galriria.common.utils;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * A DefaultHttpClient over the shared connection manager. disconnection() hands the connection
 * back to the manager, which stays open for later calls.
 */
public class HttpClient {
	private static ClientConnectionManager manager;
	private final DefaultHttpClient client;
	private HttpResponse response;

	public HttpClient(Context context, ClientConnectionManager manager) {
		client = new DefaultHttpClient(manager, null);
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
	}

	public static synchronized ClientConnectionManager getManager() {
		if (manager == null) {
			manager = new ThreadSafeClientConnManager();
		}
		return manager;
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		response = client.execute(request);
		return response;
	}

	/** Reads off whatever is left of the reply so its connection returns to the pool. */
	public void disconnection() {
		if (response != null) {
			EntityUtils.consumeQuietly(response.getEntity());
		}
	}
}
