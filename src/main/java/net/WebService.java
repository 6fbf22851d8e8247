/*
 * Sends JSON bodies by HTTP POST to the base URL plus "/" plus a function name, and returns the
 * response text. Open stores the base URL. Invoke posts through a fresh client from getHttpClient
 * with 10 s connect and read timeouts, and throws on any status other than 200. StrictMode sets
 * Android thread and VM policies according to the SDK level.
 */
package net;

import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class WebService {
	protected String Url;

	public boolean Open(String url) {
		Url = url;
		return true;
	}

	public int getAndroidSDKVersion() {
		int version = -1;
		try {
			// Build.VERSION.SDK is a string; if it is not a number, -1 remains, and StrictMode()
			// then sets no policy.
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return version;
	}

	public void StrictMode() {
		int iBuild = getAndroidSDKVersion();
		if (iBuild >= Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork() // or
																			// .detectAll()
																			// for
																			// all
																			// detectable
																			// problems
					.penaltyLog().build());
			// detectLeakedClosableObjects exists only from API 11, so API 10 gets a VM policy
			// without it.
			if (iBuild == Build.VERSION_CODES.GINGERBREAD_MR1) {
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
						.detectLeakedSqlLiteObjects().penaltyLog()
						.penaltyDeath().build());
			} else {
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
						.detectLeakedSqlLiteObjects()
						.detectLeakedClosableObjects().penaltyLog()
						.penaltyDeath().build());
			}
		}
	}

	public String Invoke(String FunctionName, String params) throws Exception {

		String SERVER_URL;
		HttpClient httpClient = null;
		try {
			// For a base URL "R" and the function "Login", the target is "R/Login".
			SERVER_URL = Url + "/" + FunctionName;
			// HttpPost对象
			HttpPost request = new HttpPost(SERVER_URL);

			request.addHeader("Content-Type",
					"application/json;charset=utf-8");

			// An empty params string sends the POST with only the header and no body.
			if (params.length() > 0) {
				HttpEntity bodyEntity = new StringEntity(params, "UTF-8");
				request.setEntity(bodyEntity);
			}

			httpClient = getHttpClient();
			HttpResponse httpResponse = httpClient.execute(request);
			
			int status = httpResponse.getStatusLine().getStatusCode();

			if(status != 200){
				throw new Exception("网络通讯可能有问题, 请检查网络配置！(返回网络状态码："+status+")");
			}
						
			
			HttpEntity entity = httpResponse.getEntity();
			String result = EntityUtils.toString(entity);
			return result;
		} catch (Exception e) {
			Log.i("Exception", "" + e.getMessage());
			// Host resolution failures become one fixed message; every other exception, including
			// the status exception above, is rethrown as is.
			if (e.getMessage() != null && (e.getMessage().indexOf("Host is unresolved") >= 0
					|| e.getMessage().indexOf("Unable to resolve host") >= 0)) {
				throw new Exception("网络通讯可能有问题, 请检查网络配置！");
			}
			throw e;
		} finally {
			// Each call has its own client, so its connections are closed with it.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}

	private static final int SO_TIMEOUT = 10000; // 10 seconds
	private static final int REQUEST_TIMEOUT = 10000; // 10 seconds

	public HttpClient getHttpClient() {
		final BasicHttpParams httpParams = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

		HttpClient client = new DefaultHttpClient(httpParams);

		return client;
	}

	/**
	 * Sends a POST with no body and a 3 s connect timeout, reads only the status code, and returns
	 * an empty string whether or not an error occurs.
	 */
	public String Invoke_URL(String FunctionName, String params) {
		// HttpURLConnection
		try {
			String SERVER_URL = Url + "/" + FunctionName;

			HttpURLConnection conn = (HttpURLConnection) new URL(SERVER_URL)
					.openConnection();
			conn.setConnectTimeout(3000);
			conn.setRequestMethod("POST");

			conn.getResponseCode();
			conn.disconnect();
		} catch (Exception e) {
			Log.i("Exception", "" + e.getMessage());
		}

		return "";
	}
}
