package com.ralledex.fansv5.rest;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;

import java.util.ArrayList;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestTemplate;

/**
 * Spring's RestTemplate starts with no interceptor list (getInterceptors() is null), while
 * MyApplication adds MyInterceptor to it, so this one starts with an empty list.
 */
@EBean
public class MyRestTemplate extends RestTemplate {
	@Pref MyPrefs_ mPrefs;
	@App MyApplication mApp;

	public MyRestTemplate() {
		setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
	}
}
