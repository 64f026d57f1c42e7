/*
 * Uploads a map of form fields as a multipart POST on a background thread and hands the reply text
 * to a callback on the UI thread. The constructor stores the URL, the fields and the callback.
 * doInBackground calls the static uploadSubmit, which builds the body, sends it and reads the
 * reply. onPostExecute passes on that string, or a fixed fallback message if anything threw.
 * Fields whose key contains "img", in any letter case, are read as local file paths and sent as
 * file parts; all other fields go as text.
 */
package com.fennolio.handler.utils;

import android.os.AsyncTask;
import android.text.TextUtils;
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
 * Takes no input or progress values; the String result is what the callback receives.
 */
public class HttpFilePostAsyn extends AsyncTask<Void, Void, String> {
	private Map<String, String> param;
	private String url;
	private FileHttpCallBack callBack;

	public HttpFilePostAsyn(String url, Map<String, String> param, FileHttpCallBack callBack) {
		this.url = url;
		this.param = param;
		this.callBack = callBack;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			Log.e("devuser", "param=" + param);
			// A non-200 reply comes back as an empty string, not as the fallback below, so callers
			// must treat both as failure.
			return uploadSubmit(url, param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only reached when uploadSubmit threw, for example on a connection error.
		return "网络错误";
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread; callBack is used without a null check, so it must be supplied.
		callBack.callBack(result);
	}

	/**
	 * Joins all lines with no separators and closes the stream even if reading fails; a read error
	 * is only printed, so partial text can be returned.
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
	 * Blocking call, so it must not run on the UI thread; it returns the body of a 200 reply, or
	 * an empty string for any other status or an empty reply.
	 */
	public static String uploadSubmit(String url, Map<String, String> param) throws Exception {
		HttpPost post = new HttpPost(url);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Routes through the JVM's proxy setting (http.proxyHost/http.proxyPort) when one is set.
		httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(),
				ProxySelector.getDefault()));
		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		if (param != null && !param.isEmpty()) {
			for (String str : param.keySet()) {
				// 键名含 img 的参数视为本地文件路径，按文件上传
				if(!str.toLowerCase().contains("img")){
					entity.addPart(str, new StringBody(param.get(str), Charset.forName("utf-8")));
				}else{
					String uri=param.get(str);
					Log.d("dbg", "uri="+uri);
					// A blank path or a file that does not exist drops that field without any
					// error.
					if(!TextUtils.isEmpty(uri)){
						File file=new File(uri);
						if(file!=null&&file.exists()){
							entity.addPart(str, new FileBody(file));
						}

					}
				}
			}
		}
		post.setEntity(entity);
		Log.d("dbg", "entity="+entity.toString());
		// The client is shut down however the request ends, which also closes the reply stream.
		try {
			HttpResponse response = httpClient.execute(post);
			int stateCode = response.getStatusLine().getStatusCode();
			StringBuffer sb = new StringBuffer();
			// Other status codes leave sb empty, and the reply body is not read.
			if (stateCode == 200) {
				Log.i("dvu", "请求成功");
				HttpEntity result = response.getEntity();
				if (result != null) {
					InputStream is = result.getContent();
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					String tempLine;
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

	/**
	 * Receives the reply text, an empty string or the fallback message.
	 */
	public interface FileHttpCallBack {
		void callBack(String string);
	}
}
