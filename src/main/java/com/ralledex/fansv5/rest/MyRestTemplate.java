/*
 * Extends RestTemplate as an injectable bean with two changes. It starts with an empty interceptor
 * list that can be added to, and it reorders any converter list it is given so that form
 * converters come first. Every converter it receives is kept.
 */
package com.ralledex.fansv5.rest;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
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

	/**
	 * The form converter goes first: a MultiValueMap body (the image uploads) is then sent as
	 * multipart, where Jackson, listed first by MyRestClient, would take it and fail on the file.
	 */
	@Override
	public void setMessageConverters(List<HttpMessageConverter<?>> messageConverters) {
		// Two passes keep the relative order inside each group, so [Jackson, Form, String] becomes
		// [Form, Jackson, String]; RestTemplate writes a body with the first converter that
		// accepts it, so position decides.
		List<HttpMessageConverter<?>> ordered = new ArrayList<HttpMessageConverter<?>>();
		for (HttpMessageConverter<?> converter : messageConverters) {
			if (converter instanceof FormHttpMessageConverter)
				ordered.add(converter);
		}
		for (HttpMessageConverter<?> converter : messageConverters) {
			if (!(converter instanceof FormHttpMessageConverter))
				ordered.add(converter);
		}
		super.setMessageConverters(ordered);
	}
}
