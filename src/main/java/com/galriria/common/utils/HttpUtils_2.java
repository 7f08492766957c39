/*
 * Builds each request body from the session fields in GlobalVariable, posts it through HttpClient
 * on the shared connection manager, and returns the reply held in memory for parsing. Callers such
 * as GetRechargeAmount add their own keys to getBaseJsonObject's result, pass it to
 * getHttpEntityFormJson, then read the entity with getPlaintextInputSourceFromHttpEntity.
 */
package com.galriria.common.utils;

import android.content.Context;

import com.galriria.helper.GlobalVariable;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

/**
 * The server protocol: a JSON body posted as UTF-8, answered with plain XML.
 */
public class HttpUtils_2 {

	/** The fields every call sends: UserID, SessionKey, Version and ClientType. */
	public static JSONObject getBaseJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		// UserID is a long sent as text, so a logged-out 0 goes out as "0".
		json.put("UserID", String.valueOf(GlobalVariable.UserID));
		json.put("SessionKey", GlobalVariable.SessionKey);
		json.put("Version", GlobalVariable.Version);
		json.put("ClientType", GlobalVariable.ClientType);
		return json;
	}

	/** Posts the JSON and returns the reply's entity, read in full; a status other than 200 throws. */
	public static HttpEntity getHttpEntityFormJson(Context context, JSONObject json, String url) throws IOException {
		// A new client is made for each call, but every client shares the one connection manager.
		HttpClient client = new HttpClient(context, HttpClient.getManager());
		try {
			HttpPost post = new HttpPost(url);
			StringEntity body = new StringEntity(json.toString(), "UTF-8");
			body.setContentType("application/json; charset=UTF-8");
			post.setEntity(body);
			HttpResponse response = client.execute(post);
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			// Buffering reads the whole body now, before the finally block's disconnection
			// consumes what is left of the stream, so the caller can still parse it.
			return new BufferedHttpEntity(response.getEntity());
		} finally {
			// This runs on the success path after buffering and when the status check throws, so
			// the connection goes back to the pool in both cases.
			client.disconnection();
		}
	}

	public static InputSource getPlaintextInputSourceFromHttpEntity(HttpEntity entity) throws IOException {
		// Decodes the whole body as UTF-8 into one string before parsing.
		return new InputSource(new StringReader(EntityUtils.toString(entity, "UTF-8")));
	}

	public static InputStream getPlaintextInputStreamFromHttpEntity(HttpEntity entity) throws IOException {
		// For a BufferedHttpEntity, each call gives a new stream over the same buffered bytes.
		return entity.getContent();
	}
}
