/*
 * Catches each exception the REST client raises and writes it, with its stack trace, to the error
 * log under the tag MyErrorHandler, without rethrowing it.
 */
package com.ralledex.fansv5.rest;

import android.util.Log;

import org.androidannotations.annotations.EBean;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;

/**
 * Only logs; the REST method then returns null, which callers treat as a network failure.
 */
@EBean
public class MyErrorHandler implements RestErrorHandler {
	@Override
	public void onRestClientExceptionThrown(NestedRuntimeException e) {
		Log.e("MyErrorHandler", "rest call failed", e);
	}
}
