/*
 * Sends a map as a URL-encoded UTF-8 form POST on a background thread and gives the reply body to
 * an optional HttpCallBack on the UI thread. getPost turns each map entry into a name-value pair,
 * sends the request and reads the whole reply whatever its status. On an IOException it notifies
 * the optional MoreTime listener and returns null. A null map returns a fixed message at once and
 * never opens a connection.
 */
package com.fennolio.handler.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicNameValuePair;

public class HttpPostAsyn extends AsyncTask<Void, Void, String> {

	private Map<String, String> param;
	private String url;
	private HttpCallBack callBack;
	private MoreTime mt;
	private File file;

	public HttpPostAsyn(String url, Map<String, String> param, HttpCallBack callBack, MoreTime mt) {
		this.url = url;
		this.param = param;
		this.callBack = callBack;
		this.mt = mt;

	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// getPost catches IO and illegal-state errors itself, so only other exceptions, such
			// as a malformed URL, reach the catch below.
			return getPost(url, param, mt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "请求超时";
	}

	@Override
	protected void onPostExecute(String result) {
		// The callback is optional; when it is null the result is dropped.
		if (callBack != null) {
			callBack.callBack(result);
		}

	}

	/**
	 * 发送post请求
	 *
	 * @param parmas
	 *            请求参数
	 */
	private static String getPost(String url, Map<String, String> parmas, MoreTime mt) {

		// Stays null when an exception is caught below, so the callback can receive null.
		String ret = null;
		// Returns the same message as the fallback in doInBackground, so callers cannot tell the
		// two cases apart.
		if (parmas == null) {
			Log.e("devuser", "chaoshi");
			return "请求超时";
		}
		DefaultHttpClient client = new DefaultHttpClient();
		// Routes through the JVM's proxy setting (http.proxyHost/http.proxyPort) when one is set.
		client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(),
				ProxySelector.getDefault()));
		HttpPost httpPost = new HttpPost(url);
		// Pair order follows the map's iteration order.
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (parmas != null) {
			Set<String> keys = parmas.keySet();
			for (Iterator<String> ite = keys.iterator(); ite.hasNext();) {
				String key = ite.next();
				pairs.add(new BasicNameValuePair(key, parmas.get(key)));
			}
		}
		try {

			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs, "utf-8");
			Log.e("devuser", "pairs=" + pairs.toString());
			Log.e("devuser", "p_entity=" + p_entity.toString());
			httpPost.setEntity(p_entity);
			// The status code is not checked, so the body of an error reply is returned like a
			// normal one.
			HttpResponse response = client.execute(httpPost);
			HttpEntity resEntity = response.getEntity();
			InputStream content = resEntity.getContent();
			ret = convertStreamToString(content);

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("IOExc", e + "================");
			// Called on the worker thread, because getPost runs inside doInBackground.
			if (mt != null)
				mt.setMoreTime();
		}
		return ret;
	}

	/**
	 * Joins lines with no separators and closes the stream in every case.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Notified from the background thread after a network IOException.
	 */
	public interface MoreTime {
		void setMoreTime();
	}

	public interface HttpCallBack {
		void callBack(String string);
	}

}
