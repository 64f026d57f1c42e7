/*
 * Posts text fields plus one optional file as a multipart request on a background thread and
 * delivers the reply text to a UserFileHttpCallBack on the UI thread. Every map entry is sent as
 * UTF-8 text, whatever its key. The file is added under the fixed part name "userHeadImg" only
 * when it is non-null and exists. If an exception is thrown the callback gets a fixed fallback
 * message; a non-200 reply gives an empty string.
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
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

/**
 * Has no input or progress values; one String result reaches the callback.
 */
public class HttpUserFilePostAsyn extends AsyncTask<Void, Void, String> {
	private Map<String, String> param;
	private String url;
	private File file;
	private UserFileHttpCallBack callBack;

	public HttpUserFilePostAsyn(String url, Map<String, String> param, File file,
			UserFileHttpCallBack callBack) {
		this.url = url;
		this.param = param;
		// May be null, in which case only the text fields are sent.
		this.file = file;
		this.callBack = callBack;

	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			Log.e("devuser", "param=" + param);
			// Any exception from the request is caught here, so the callback always runs with some
			// string.
			return uploadSubmit(url, param, file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "网络错误";
	}

	@Override
	protected void onPostExecute(String result) {
		// callBack is used without a null check, so it must not be null.
		callBack.callBack(result);
	}

	/**
	 * Reads every line into one string and closes the stream even if reading fails.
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
	 * Blocking; returns the body of a 200 reply, or an empty string for any other status or an
	 * empty reply.
	 */
	public static String uploadSubmit(String url, Map<String, String> param, File file)
			throws Exception {
		HttpPost post = new HttpPost(url);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Routes through the JVM's proxy setting (http.proxyHost/http.proxyPort) when one is set.
		httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(),
				ProxySelector.getDefault()));
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		if (param != null && !param.isEmpty()) {
			for (String str : param.keySet()) {
				// Keys are not inspected, so even keys containing "img" go as text here.
				entity.addPart(str, new StringBody(param.get(str), Charset.forName("utf-8")));
			}
		}
		// A missing file is skipped without error, and the request is still sent.
		if (file != null && file.exists()) {
			entity.addPart("userHeadImg", new FileBody(file));
		}
		String string = entity.toString();
		Log.i("dvu", string);
		post.setEntity(entity);
		// The client is shut down however the request ends, which also closes the reply stream.
		try {
			HttpResponse response = httpClient.execute(post);
			int stateCode = response.getStatusLine().getStatusCode();
			StringBuffer sb = new StringBuffer();
			// For other status codes the body is not read and sb stays empty.
			if (stateCode == 200) {
				Log.i("dvu", "请求成功");
				HttpEntity result = response.getEntity();
				if (result != null) {
					InputStream is = result.getContent();
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					String tempLine;
					// Line breaks are dropped.
					while ((tempLine = br.readLine()) != null) {
						sb.append(tempLine);
					}
					br.close();
				}
			}
			return sb.toString();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	public interface UserFileHttpCallBack {
		void callBack(String string);
	}
}
