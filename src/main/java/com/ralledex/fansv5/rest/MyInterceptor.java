/*
 * Runs around every REST request, reads the response's Set-Cookie headers and copies any ss-id
 * value into the preferences, the REST client and the image loader's request header. setRestClient
 * must be called before the first request, because intercept uses mRestClient directly.
 */
package com.ralledex.fansv5.rest;

import com.applidium.shutterbug.utils.ShutterbugManager;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Keeps the session: an ss-id cookie set by any response is saved and passed on to the REST
 * client and the image loader.
 */
@EBean
public class MyInterceptor implements ClientHttpRequestInterceptor {
	@Pref MyPrefs_ mPrefs;
	@App MyApplication mApp;

	MyRestClient mRestClient;

	public void setRestClient(MyRestClient restClient) {
		mRestClient = restClient;
	}

	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
		// The request goes out unchanged; only the response is inspected.
		ClientHttpResponse response = execution.execute(request, body);
		List<String> cookieStrings = response.getHeaders().get("Set-Cookie");
		if (cookieStrings != null) {
			for (String s : cookieStrings) {
				if (s.startsWith("ss-id=")) {
					// The value ends at the first ';' where cookie attributes begin, or at the end
					// of the string, so "ss-id=abc; path=/" yields "abc".
					int end = s.indexOf(';');
					if (end == -1)
						end = s.length();
					String cookie = s.substring("ss-id=".length(), end);
					// Stored in the preferences, then handed to the REST client for later calls.
					mPrefs.cookie().put(cookie);
					mRestClient.setCookie("ss-id", cookie);
					// Image downloads then carry the same session cookie as the REST calls.
					ShutterbugManager.getSharedImageManager(mApp).setRequestProperty("Cookie", "ss-id=" + cookie);
				}
			}
		}
		return response;
	}
}
