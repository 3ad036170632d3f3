/*
 * Implements MyRestClient as blocking HTTP calls against one JSON server, with each method mapping
 * one endpoint to one response type. Every call follows the same path. It builds headers (usually
 * a Cookie header carrying the stored ss-id value), fills a map of URI variables, runs
 * RestTemplate.exchange on rootUrl plus a path template, and returns the deserialized body. Only
 * the login and register methods and setCookie write the session value, so one of them has to
 * succeed before calls that depend on the session. Spring exceptions go to an optional
 * RestErrorHandler, and the method then returns null; with no handler they are rethrown.
 */
package com.ralledex.fansv5.rest;

import android.content.Context;

import com.ralledex.fansv5.message.request.BaseRequest;
import com.ralledex.fansv5.message.request.ChangePasswordRequest;
import com.ralledex.fansv5.message.request.ChangeUserInfoRequest;
import com.ralledex.fansv5.message.request.ConcernFanRequest;
import com.ralledex.fansv5.message.request.ConcernStarRequest;
import com.ralledex.fansv5.message.request.CreateShopOrderRequest;
import com.ralledex.fansv5.message.request.GetVerificationCodeRequest;
import com.ralledex.fansv5.message.request.GiftExchangeRequest;
import com.ralledex.fansv5.message.request.LoginRequest;
import com.ralledex.fansv5.message.request.RegisterRequest;
import com.ralledex.fansv5.message.request.ThirdPartyLoginRequest;
import com.ralledex.fansv5.message.request.UserIdRequest;
import com.ralledex.fansv5.message.response.ActivityListResponse;
import com.ralledex.fansv5.message.response.AddressResponse;
import com.ralledex.fansv5.message.response.AdsListResponse;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.CheckInResponse;
import com.ralledex.fansv5.message.response.CheckInStatusResponse;
import com.ralledex.fansv5.message.response.CityListResponse;
import com.ralledex.fansv5.message.response.CreateGroupResponse;
import com.ralledex.fansv5.message.response.CreateMessageResponse;
import com.ralledex.fansv5.message.response.CreateShopOrderResponse;
import com.ralledex.fansv5.message.response.EventCommentListResponse;
import com.ralledex.fansv5.message.response.EventImageResponse;
import com.ralledex.fansv5.message.response.EventListResponse;
import com.ralledex.fansv5.message.response.FanListResponse;
import com.ralledex.fansv5.message.response.FansRankResponse;
import com.ralledex.fansv5.message.response.GetAlipayResponse;
import com.ralledex.fansv5.message.response.GetMessagesResponse;
import com.ralledex.fansv5.message.response.GetMsgUnReadCountResponse;
import com.ralledex.fansv5.message.response.GetShopOrderListResponse;
import com.ralledex.fansv5.message.response.GetShopOrderResponse;
import com.ralledex.fansv5.message.response.GetShopProductListResponse;
import com.ralledex.fansv5.message.response.GetShopProductResponse;
import com.ralledex.fansv5.message.response.GiftInfoResponse;
import com.ralledex.fansv5.message.response.GroupListResponse;
import com.ralledex.fansv5.message.response.LoginResponse;
import com.ralledex.fansv5.message.response.MovieProductListResponse;
import com.ralledex.fansv5.message.response.MovieProductRecommendedResponse;
import com.ralledex.fansv5.message.response.NewDetailResponse;
import com.ralledex.fansv5.message.response.NewsListResponse;
import com.ralledex.fansv5.message.response.RegisterResponse;
import com.ralledex.fansv5.message.response.ShakeResponse;
import com.ralledex.fansv5.message.response.StarDetailResponse;
import com.ralledex.fansv5.message.response.StarListResponse;
import com.ralledex.fansv5.message.response.TraceDetailResponse;
import com.ralledex.fansv5.message.response.TraceListResponse;
import com.ralledex.fansv5.message.response.UserInfoResponse;
import com.ralledex.fansv5.message.response.VideoDetailResponse;
import com.ralledex.fansv5.message.response.VideoListResponse;
import com.ralledex.fansv5.message.response.VideoRecommendedResponse;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Holds no per-request state beyond locals. rootUrl, the template, the cookie map and the error
 * handler are read fresh on each call, so a setter takes effect on the next request made through
 * this instance.
 */
public final class MyRestClient_ implements MyRestClient {

    /**
     * Performs every request. setRestTemplate replaces it wholesale, and the converters the
     * constructor added stay with the old instance unless the new template has its own.
     */
    private RestTemplate restTemplate;
    /**
     * Maps a cookie name to its bare value, without attributes. The login and register methods and
     * setCookie write it, and requests read only the ss-id entry. It starts empty, so a lookup
     * before any login or setCookie yields null.
     */
    private HashMap<String, String> availableCookies = new HashMap<>();
    /**
     * Optional sink for Spring exceptions. When it is null, every request rethrows; when it is
     * set, requests hand the exception to it and return null instead.
     */
    private RestErrorHandler restErrorHandler;
    /**
     * Base address that each path is concatenated onto at call time. Every path here starts with a
     * slash, so a value ending in a slash would produce a double slash.
     */
    private String rootUrl;

    /**
     * Builds a fresh RestTemplate and sets the default base address; nothing else is configured
     * here.
     */
    public MyRestClient_(Context context) {
        restTemplate = new RestTemplate();
        rootUrl = "https://203.0.113.10:8180";
        // The converters are appended after whatever the new RestTemplate already registers, and
        // RestTemplate asks them in list order, using the first that can handle the type and media
        // type. Jackson turns request objects into JSON and JSON replies into the response
        // classes. The byte, form and string converters cover raw bodies, MultiValueMap uploads
        // and plain text.
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        restTemplate.getMessageConverters().add(new ByteArrayHttpMessageConverter());
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
    }

    /**
     * Exposes the live template, so converters, request factories or interceptors added through it
     * apply to every later call.
     */
    @Override
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    /**
     * Swaps the template used by all later calls. The converters set up in the constructor belong
     * to the old instance and are not carried over, so the new template must be able to read JSON
     * on its own.
     */
    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    /**
     * Returns the base address every path is appended to when a request runs.
     */
    @Override
    public String getRootUrl() {
        return rootUrl;
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    /**
     * Returns the bare value stored under the name, or null if neither a login-style reply nor
     * setCookie has stored one.
     */
    @Override
    public String getCookie(String cookieName) {
        return availableCookies.get(cookieName);
    }

    /**
     * Stores or overwrites a cookie value. Only the ss-id entry is ever sent, so other names have
     * no effect on requests. Setting ss-id here changes later requests exactly as a successful
     * login would.
     */
    @Override
    public void setCookie(String cookieName, String cookieValue) {
        availableCookies.put(cookieName, cookieValue);
    }

    /**
     * Passing null restores rethrowing. The field is read inside each catch block, so the handler
     * in place at failure time is the one that is used.
     */
    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    /**
     * GETs one page of /attention/events.json with the session cookie. Offset and limit go into
     * the query: offset 20 and limit 10 give ?Offset=20&Limit=10. The steps below are the pattern
     * that every later session-bearing call repeats.
     */
    @Override
    public EventListResponse getAttentionEvents(int offset, int limit) {
        EventListResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            // Builds the Cookie header from the stored value on every call, so a login done later
            // is picked up by the next request. With ss-id abc123 the header reads ss-id=abc123;
            // the prefix and trailing semicolon come from the format string. The header is set
            // whether or not a value is stored.
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            // The entity has no body, only headers. For a GET it exists just to carry the Cookie
            // header, because exchange takes headers only through an HttpEntity.
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            // Placeholders are matched by name, not position, so the order of the put calls does
            // not matter. Every {name} in the path needs a key here, or expansion throws an
            // IllegalArgumentException, which the catch below does not cover.
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("limit", limit);
            uriVariables.put("offset", offset);
            final HttpMethod m = HttpMethod.GET;
            final Class<EventListResponse> returnType = EventListResponse.class;
            // exchange expands the template, URL-encodes the variable values and sends the
            // request. With RestTemplate's default response error handler, it throws for 4xx and
            // 5xx statuses instead of returning them.
            ResponseEntity<EventListResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/attention/events.json?Offset={offset}&Limit={limit}"), m, requestEntity, returnType, uriVariables);
            // Only the body is kept; status and headers are discarded. The body is null when the
            // server sends none.
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            // NestedRuntimeException is the Spring base of RestClientException and of
            // message-conversion exceptions. Transport failures, error statuses and unreadable
            // replies therefore all end up here.
            if (restErrorHandler != null) {
                // The handler receives the exception and the method falls through to return null.
                // When a handler is installed, callers must treat null as failure.
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                // Without a handler, the exception reaches the caller unchanged.
                throw e;
            }
        }
        // Null after a handled failure or an empty reply; otherwise the mapped body.
        return _result;
    }

    /**
     * GETs /shop/orders/{id}/alipay.json for one shop order, with the session cookie, and maps the
     * reply into GetAlipayResponse. The id is a path segment, so order 42 gives
     * /shop/orders/42/alipay.json.
     */
    @Override
    public GetAlipayResponse getAlipay(int id) {
        GetAlipayResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            // The int is boxed into the map and expanded through its string form, so 42 becomes
            // the segment 42.
            uriVariables.put("id", id);
            final HttpMethod m = HttpMethod.GET;
            final Class<GetAlipayResponse> returnType = GetAlipayResponse.class;
            ResponseEntity<GetAlipayResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/shop/orders/{id}/alipay.json"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs a page of cities with a name filter. The filter is URL-encoded during expansion, so
     * spaces or non-ASCII letters are sent percent-encoded. Example: offset 0, limit 20 and filter
     * new give /cities.json?Offset=0&Limit=20&NameFilter=new.
     */
    @Override
    public CityListResponse getCityList(int offset, int limit, String nameFilter) {
        CityListResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("limit", limit);
            uriVariables.put("nameFilter", nameFilter);
            uriVariables.put("offset", offset);
            final HttpMethod m = HttpMethod.GET;
            final Class<CityListResponse> returnType = CityListResponse.class;
            ResponseEntity<CityListResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/cities.json?Offset={offset}&Limit={limit}&NameFilter={nameFilter}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs a page of /fansActivity.json. It has the same shape as getAttentionEvents, but a
     * different path and the result type ActivityListResponse.
     */
    @Override
    public ActivityListResponse getActivities(int offset, int limit) {
        ActivityListResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("limit", limit);
            uriVariables.put("offset", offset);
            final HttpMethod m = HttpMethod.GET;
            final Class<ActivityListResponse> returnType = ActivityListResponse.class;
            ResponseEntity<ActivityListResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/fansActivity.json?Offset={offset}&Limit={limit}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs /users.json with paging and three filters. All five values are always sent, so this
     * method cannot leave a filter out, and the server decides what each filter value means.
     * Example: offset 0, limit 10, name li, city 3 and group 5 give
     * ?Offset=0&Limit=10&NameFilter=li&CityIdFilter=3&GroupIdFilter=5.
     */
    @Override
    public FanListResponse getFans(int offset, int limit, String nameFilter, int cityIdFilter, int groupIdFilter) {
        FanListResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("limit", limit);
            uriVariables.put("groupIdFilter", groupIdFilter);
            uriVariables.put("nameFilter", nameFilter);
            uriVariables.put("cityIdFilter", cityIdFilter);
            uriVariables.put("offset", offset);
            final HttpMethod m = HttpMethod.GET;
            final Class<FanListResponse> returnType = FanListResponse.class;
            ResponseEntity<FanListResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/users.json?Offset={offset}&Limit={limit}&NameFilter={nameFilter}&CityIdFilter={cityIdFilter}&GroupIdFilter={groupIdFilter}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs /system/messages.json with paging and an unread flag. The boolean is expanded through
     * its string form, so true sends UnReadOnly=true. It shares GetMessagesResponse with
     * getMessages, which differs only in the path.
     */
    @Override
    public GetMessagesResponse getSystemMessages(int offset, int limit, boolean unReadOnly) {
        GetMessagesResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("limit", limit);
            uriVariables.put("unReadOnly", unReadOnly);
            uriVariables.put("offset", offset);
            final HttpMethod m = HttpMethod.GET;
            final Class<GetMessagesResponse> returnType = GetMessagesResponse.class;
            ResponseEntity<GetMessagesResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/system/messages.json?Offset={offset}&Limit={limit}&UnReadOnly={unReadOnly}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs /group/events.json with Offset and Limit paging and the session cookie, returning the
     * same EventListResponse as the attention and per-user event lists.
     */
    @Override
    public EventListResponse getGroupEvents(int offset, int limit) {
        EventListResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("limit", limit);
            uriVariables.put("offset", offset);
            final HttpMethod m = HttpMethod.GET;
            final Class<EventListResponse> returnType = EventListResponse.class;
            ResponseEntity<EventListResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/group/events.json?Offset={offset}&Limit={limit}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs one film by id from /films/{id}.json and maps it into VideoDetailResponse. For example,
     * id 15 gives /films/15.json.
     */
    @Override
    public VideoDetailResponse getVideoDetail(int id) {
        VideoDetailResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", id);
            final HttpMethod m = HttpMethod.GET;
            final Class<VideoDetailResponse> returnType = VideoDetailResponse.class;
            ResponseEntity<VideoDetailResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/films/{id}.json"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs shop products. The parameter canExchange fills the query key CanExchangeOnly, not a key
     * of its own name. Example: offset 10, limit 10 and false give
     * ?Offset=10&Limit=10&CanExchangeOnly=false.
     */
    @Override
    public GetShopProductListResponse getShopProductList(int offset, int limit, boolean canExchange) {
        GetShopProductListResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("limit", limit);
            uriVariables.put("canExchange", canExchange);
            uriVariables.put("offset", offset);
            final HttpMethod m = HttpMethod.GET;
            final Class<GetShopProductListResponse> returnType = GetShopProductListResponse.class;
            ResponseEntity<GetShopProductListResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/shop/products.json?Offset={offset}&Limit={limit}&CanExchangeOnly={canExchange}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs /users/{id}.json. changeUserInfo POSTs to the same path, so only the HTTP method
     * separates reading a user from updating one.
     */
    @Override
    public UserInfoResponse getUserInfo(int id) {
        UserInfoResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", id);
            final HttpMethod m = HttpMethod.GET;
            final Class<UserInfoResponse> returnType = UserInfoResponse.class;
            ResponseEntity<UserInfoResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/users/{id}.json"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs /messages.json with paging and the unread flag. The same path takes POST in
     * createMessage and DELETE in deleteMessage, so any change to the path has to be made in all
     * three.
     */
    @Override
    public GetMessagesResponse getMessages(int offset, int limit, boolean unReadOnly) {
        GetMessagesResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("limit", limit);
            uriVariables.put("unReadOnly", unReadOnly);
            uriVariables.put("offset", offset);
            final HttpMethod m = HttpMethod.GET;
            final Class<GetMessagesResponse> returnType = GetMessagesResponse.class;
            ResponseEntity<GetMessagesResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/messages.json?Offset={offset}&Limit={limit}&UnReadOnly={unReadOnly}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs /checkin.json with nothing but the cookie. checkIn POSTs to the same path, and this
     * method reads the state that call changes.
     */
    @Override
    public CheckInStatusResponse getCheckInStatues() {
        CheckInStatusResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HttpMethod m = HttpMethod.GET;
            final Class<CheckInStatusResponse> returnType = CheckInStatusResponse.class;
            // This call passes no URI variables, so it resolves to the varargs overload with none.
            // The path must stay free of placeholders unless a map or values are added.
            ResponseEntity<CheckInStatusResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/checkin.json"), m, requestEntity, returnType);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs /topics/{themeId}/related.json. themeId is a path segment while offset and limit go in
     * the query: theme 4, offset 0 and limit 6 give /topics/4/related.json?Offset=0&Limit=6.
     */
    @Override
    public MovieProductListResponse getMovieRelativeProducts(int themeId, int offset, int limit) {
        MovieProductListResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("limit", limit);
            uriVariables.put("themeId", themeId);
            uriVariables.put("offset", offset);
            final HttpMethod m = HttpMethod.GET;
            final Class<MovieProductListResponse> returnType = MovieProductListResponse.class;
            ResponseEntity<MovieProductListResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/topics/{themeId}/related.json?Offset={offset}&Limit={limit}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs the stars a user follows at /users/{userId}/starattentions.json. No paging values are
     * sent, so the list is whatever one reply holds. takeStarAttention POSTs under the same path
     * and cancelStarAttention DELETEs beneath it.
     */
    @Override
    public StarListResponse getConcernStarList(int userId) {
        StarListResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("userId", userId);
            final HttpMethod m = HttpMethod.GET;
            final Class<StarListResponse> returnType = StarListResponse.class;
            ResponseEntity<StarListResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/users/{userId}/starattentions.json"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs the users that userId follows at /users/{userId}/attentions.json, paged. concernFan
     * POSTs to the same collection and cancelConcernFan DELETEs single entries from it.
     */
    @Override
    public FanListResponse getConcerns(int userId, int offset, int limit) {
        FanListResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("limit", limit);
            uriVariables.put("userId", userId);
            uriVariables.put("offset", offset);
            final HttpMethod m = HttpMethod.GET;
            final Class<FanListResponse> returnType = FanListResponse.class;
            ResponseEntity<FanListResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/users/{userId}/attentions.json?Offset={offset}&Limit={limit}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs shop orders filtered by an integer type sent as Type; the server decides what each
     * value selects. Example: offset 0, limit 20 and type 1 give
     * /shop/orders.json?Offset=0&Limit=20&Type=1.
     */
    @Override
    public GetShopOrderListResponse getShopOrderList(int offset, int limit, int type) {
        GetShopOrderListResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("limit", limit);
            uriVariables.put("type", type);
            uriVariables.put("offset", offset);
            final HttpMethod m = HttpMethod.GET;
            final Class<GetShopOrderListResponse> returnType = GetShopOrderListResponse.class;
            ResponseEntity<GetShopOrderListResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/shop/orders.json?Offset={offset}&Limit={limit}&Type={type}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * Overload of getFans that takes a user id and GETs /users/{userId}/fans.json, paged. The
     * five-argument form searches /users.json instead. Java picks the overload by argument count,
     * so both can coexist. Example: user 3, offset 0 and limit 10 give
     * /users/3/fans.json?Offset=0&Limit=10.
     */
    @Override
    public FanListResponse getFans(int userId, int offset, int limit) {
        FanListResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("limit", limit);
            uriVariables.put("userId", userId);
            uriVariables.put("offset", offset);
            final HttpMethod m = HttpMethod.GET;
            final Class<FanListResponse> returnType = FanListResponse.class;
            ResponseEntity<FanListResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/users/{userId}/fans.json?Offset={offset}&Limit={limit}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs /topics/{themeId}/products.json, paged. It differs from getMovieRelativeProducts only
     * in the last path segment and returns the same MovieProductListResponse.
     */
    @Override
    public MovieProductListResponse getMovieProducts(int themeId, int offset, int limit) {
        MovieProductListResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("limit", limit);
            uriVariables.put("themeId", themeId);
            uriVariables.put("offset", offset);
            final HttpMethod m = HttpMethod.GET;
            final Class<MovieProductListResponse> returnType = MovieProductListResponse.class;
            ResponseEntity<MovieProductListResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/topics/{themeId}/products.json?Offset={offset}&Limit={limit}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs a user's events at /users/{id}/events.json. The query lists Limit before Offset, unlike
     * most paths here, but variables are filled by name, so the argument order (id, offset, limit)
     * is unaffected. Example: id 9, offset 0 and limit 15 give
     * /users/9/events.json?Limit=15&Offset=0.
     */
    @Override
    public EventListResponse getEvents(int id, int offset, int limit) {
        EventListResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("limit", limit);
            uriVariables.put("id", id);
            uriVariables.put("offset", offset);
            final HttpMethod m = HttpMethod.GET;
            final Class<EventListResponse> returnType = EventListResponse.class;
            ResponseEntity<EventListResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/users/{id}/events.json?Limit={limit}&Offset={offset}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs /stars/{id}.json. The starId argument is stored under the key id because that is the
     * placeholder name in the path; renaming one without the other breaks expansion.
     */
    @Override
    public StarDetailResponse getStarDetail(int starId) {
        StarDetailResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", starId);
            final HttpMethod m = HttpMethod.GET;
            final Class<StarDetailResponse> returnType = StarDetailResponse.class;
            ResponseEntity<StarDetailResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/stars/{id}.json"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs a page of the fan leaderboard at /leaderboard/fans/hot.json. getFansAttentionLB reads
     * the other board into the same response type.
     */
    @Override
    public FansRankResponse getFansHotLB(int offset, int limit) {
        FansRankResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("limit", limit);
            uriVariables.put("offset", offset);
            final HttpMethod m = HttpMethod.GET;
            final Class<FansRankResponse> returnType = FansRankResponse.class;
            ResponseEntity<FansRankResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/leaderboard/fans/hot.json?Offset={offset}&Limit={limit}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs /trace.json with paging, an attention flag and a date range. The dates are plain
     * strings sent as given after URL encoding, so the caller owns the date format. The map keys
     * start and end differ from the parameter names, which works because only the keys must match
     * {start} and {end}.
     */
    @Override
    public TraceListResponse getTraceList(String startDate, String endDate, boolean attentionOnly, int offset, int limit) {
        TraceListResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("limit", limit);
            uriVariables.put("attentionOnly", attentionOnly);
            uriVariables.put("start", startDate);
            uriVariables.put("offset", offset);
            uriVariables.put("end", endDate);
            final HttpMethod m = HttpMethod.GET;
            final Class<TraceListResponse> returnType = TraceListResponse.class;
            ResponseEntity<TraceListResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/trace.json?Offset={offset}&Limit={limit}&AttentionOnly={attentionOnly}&StartDate={start}&EndDate={end}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs /topics.json, paged, into MovieProductRecommendedResponse. The per-topic product paths
     * used by getMovieProducts and getMovieRelativeProducts sit beneath this path.
     */
    @Override
    public MovieProductRecommendedResponse getMovieShopThemeList(int offset, int limit) {
        MovieProductRecommendedResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("limit", limit);
            uriVariables.put("offset", offset);
            final HttpMethod m = HttpMethod.GET;
            final Class<MovieProductRecommendedResponse> returnType = MovieProductRecommendedResponse.class;
            ResponseEntity<MovieProductRecommendedResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/topics.json?Offset={offset}&Limit={limit}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs one order at /shop/orders/{id}.json. getAlipay reads a sub-path of the same order.
     */
    @Override
    public GetShopOrderResponse getShopOrder(int id) {
        GetShopOrderResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", id);
            final HttpMethod m = HttpMethod.GET;
            final Class<GetShopOrderResponse> returnType = GetShopOrderResponse.class;
            ResponseEntity<GetShopOrderResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/shop/orders/{id}.json"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs the comments of an event at /events/{eventId}/comments.json, with Limit before Offset
     * in the query. commentEvent POSTs new comments to the same path. Example: event 7, offset 0
     * and limit 20 give ?Limit=20&Offset=0.
     */
    @Override
    public EventCommentListResponse getEventComments(int eventId, int offset, int limit) {
        EventCommentListResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("limit", limit);
            uriVariables.put("eventId", eventId);
            uriVariables.put("offset", offset);
            final HttpMethod m = HttpMethod.GET;
            final Class<EventCommentListResponse> returnType = EventCommentListResponse.class;
            ResponseEntity<EventCommentListResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/events/{eventId}/comments.json?Limit={limit}&Offset={offset}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs /films.json filtered by an integer category. Example: category 2, offset 0 and limit 12
     * give ?Category=2&Offset=0&Limit=12.
     */
    @Override
    public VideoListResponse getVideoList(int category, int offset, int limit) {
        VideoListResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("limit", limit);
            uriVariables.put("category", category);
            uriVariables.put("offset", offset);
            final HttpMethod m = HttpMethod.GET;
            final Class<VideoListResponse> returnType = VideoListResponse.class;
            ResponseEntity<VideoListResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/films.json?Category={category}&Offset={offset}&Limit={limit}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs the image ads of one type and takes no paging values. The parameter type is sent as
     * TypeId through the map key typeId.
     */
    @Override
    public AdsListResponse getAdsList(int type) {
        AdsListResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("typeId", type);
            final HttpMethod m = HttpMethod.GET;
            final Class<AdsListResponse> returnType = AdsListResponse.class;
            ResponseEntity<AdsListResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/imageAds.json?TypeId={typeId}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs a page of /news.json; getNewDetail reads single items by id.
     */
    @Override
    public NewsListResponse getNewsList(int offset, int limit) {
        NewsListResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("limit", limit);
            uriVariables.put("offset", offset);
            final HttpMethod m = HttpMethod.GET;
            final Class<NewsListResponse> returnType = NewsListResponse.class;
            ResponseEntity<NewsListResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/news.json?Offset={offset}&Limit={limit}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs /shop/address.json. The only input is the Cookie header, so which address comes back
     * depends entirely on the stored ss-id.
     */
    @Override
    public AddressResponse getAddress() {
        AddressResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HttpMethod m = HttpMethod.GET;
            final Class<AddressResponse> returnType = AddressResponse.class;
            ResponseEntity<AddressResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/shop/address.json"), m, requestEntity, returnType);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs /films/recent.json without URI variables and returns VideoRecommendedResponse.
     */
    @Override
    public VideoRecommendedResponse getVideoRecommended() {
        VideoRecommendedResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HttpMethod m = HttpMethod.GET;
            final Class<VideoRecommendedResponse> returnType = VideoRecommendedResponse.class;
            ResponseEntity<VideoRecommendedResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/films/recent.json"), m, requestEntity, returnType);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs the unread message count for the session from /messages/unreadCount.json, without
     * variables.
     */
    @Override
    public GetMsgUnReadCountResponse getMsgUnReadCount() {
        GetMsgUnReadCountResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HttpMethod m = HttpMethod.GET;
            final Class<GetMsgUnReadCountResponse> returnType = GetMsgUnReadCountResponse.class;
            ResponseEntity<GetMsgUnReadCountResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/messages/unreadCount.json"), m, requestEntity, returnType);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs one product at /shop/products/{id}, so id 8 gives /shop/products/8. Whichever converter
     * accepts the reply's content type maps the body into GetShopProductResponse.
     */
    @Override
    public GetShopProductResponse getShopProduct(int id) {
        GetShopProductResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", id);
            final HttpMethod m = HttpMethod.GET;
            final Class<GetShopProductResponse> returnType = GetShopProductResponse.class;
            ResponseEntity<GetShopProductResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/shop/products/{id}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs a page of stars with a name filter, using the same query shape as getCityList.
     */
    @Override
    public StarListResponse getStarList(int offset, int limit, String nameFilter) {
        StarListResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("limit", limit);
            uriVariables.put("nameFilter", nameFilter);
            uriVariables.put("offset", offset);
            final HttpMethod m = HttpMethod.GET;
            final Class<StarListResponse> returnType = StarListResponse.class;
            ResponseEntity<StarListResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/stars.json?Offset={offset}&Limit={limit}&NameFilter={nameFilter}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs groups with paging, a star id and a name filter, and always sends all four. Example:
     * offset 0, limit 10, star 3 and name club give
     * /groups.json?Offset=0&Limit=10&StarId=3&NameFilter=club. createGroup POSTs to the same path.
     */
    @Override
    public GroupListResponse getGroups(int offset, int limit, int starId, String nameFilter) {
        GroupListResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("limit", limit);
            uriVariables.put("nameFilter", nameFilter);
            uriVariables.put("starId", starId);
            uriVariables.put("offset", offset);
            final HttpMethod m = HttpMethod.GET;
            final Class<GroupListResponse> returnType = GroupListResponse.class;
            ResponseEntity<GroupListResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/groups.json?Offset={offset}&Limit={limit}&StarId={starId}&NameFilter={nameFilter}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * Reads /leaderboard/fans/attentioncount.json, the second fan board, paged into
     * FansRankResponse.
     */
    @Override
    public FansRankResponse getFansAttentionLB(int offset, int limit) {
        FansRankResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("limit", limit);
            uriVariables.put("offset", offset);
            final HttpMethod m = HttpMethod.GET;
            final Class<FansRankResponse> returnType = FansRankResponse.class;
            ResponseEntity<FansRankResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/leaderboard/fans/attentioncount.json?Offset={offset}&Limit={limit}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs one news item at /news/{id}.json.
     */
    @Override
    public NewDetailResponse getNewDetail(int id) {
        NewDetailResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", id);
            final HttpMethod m = HttpMethod.GET;
            final Class<NewDetailResponse> returnType = NewDetailResponse.class;
            ResponseEntity<NewDetailResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/news/{id}.json"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs the gift details for an exchange code, sent as the ExchangeCode query value after URL
     * encoding. exchangeGift sends a code in a JSON body instead.
     */
    @Override
    public GiftInfoResponse getGiftInfo(String giftCode) {
        GiftInfoResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("code", giftCode);
            final HttpMethod m = HttpMethod.GET;
            final Class<GiftInfoResponse> returnType = GiftInfoResponse.class;
            ResponseEntity<GiftInfoResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/gift/info.json?ExchangeCode={code}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * GETs one trace entry at /trace/{id}.json, the single-item view of getTraceList.
     */
    @Override
    public TraceDetailResponse getTraceDetail(int id) {
        TraceDetailResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", id);
            final HttpMethod m = HttpMethod.GET;
            final Class<TraceDetailResponse> returnType = TraceDetailResponse.class;
            ResponseEntity<TraceDetailResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/trace/{id}.json"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * POSTs a ConcernFanRequest as the body to /users/{userId}/attentions.json, with the session
     * cookie. Unlike the GETs, the entity carries both the request object, which Jackson
     * serializes to JSON, and the headers.
     */
    @Override
    public BaseResponse concernFan(int userId, ConcernFanRequest json) {
        BaseResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            // Body plus headers. Passing the headers here is the only way the cookie gets
            // attached, and the chosen converter sets Content-Type.
            final HttpEntity<ConcernFanRequest> requestEntity = new HttpEntity<ConcernFanRequest>(json, requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("userId", userId);
            final HttpMethod m = HttpMethod.POST;
            final Class<BaseResponse> returnType = BaseResponse.class;
            ResponseEntity<BaseResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/users/{userId}/attentions.json"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * POSTs a CreateShopOrderRequest to /shop/orders without URI variables and returns the order
     * reply as CreateShopOrderResponse.
     */
    @Override
    public CreateShopOrderResponse createShopOrder(CreateShopOrderRequest json) {
        CreateShopOrderResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<CreateShopOrderRequest> requestEntity = new HttpEntity<CreateShopOrderRequest>(json, requestHeaders);
            final HttpMethod m = HttpMethod.POST;
            final Class<CreateShopOrderResponse> returnType = CreateShopOrderResponse.class;
            ResponseEntity<CreateShopOrderResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/shop/orders"), m, requestEntity, returnType);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * POSTs a UserIdRequest to /groups/{id}/users.json, with groupId filling {id}. leaveGroup
     * reverses it by DELETEing /groups/{groupId}/users/{userId}.json.
     */
    @Override
    public BaseResponse joinGroup(int groupId, UserIdRequest json) {
        BaseResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<UserIdRequest> requestEntity = new HttpEntity<UserIdRequest>(json, requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", groupId);
            final HttpMethod m = HttpMethod.POST;
            final Class<BaseResponse> returnType = BaseResponse.class;
            ResponseEntity<BaseResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/groups/{id}/users.json"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * POSTs with no body to /messages/markRead.json. The id list is the only variable.
     */
    @Override
    public BaseResponse markReadMessage(List<Integer> id) {
        BaseResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            // A List goes where other methods put a number. The map overload expands it into the
            // single Id placeholder, so all ids travel in one query value rather than as repeated
            // Id keys.
            uriVariables.put("id", id);
            final HttpMethod m = HttpMethod.POST;
            final Class<BaseResponse> returnType = BaseResponse.class;
            ResponseEntity<BaseResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/messages/markRead.json?Id={id}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * POSTs any BaseRequest to /test. No HttpHeaders are built, so the entity holds only the body
     * and no Cookie header goes out.
     */
    @Override
    public BaseResponse post(BaseRequest json) {
        BaseResponse _result = null;
        try {
            final HttpEntity<BaseRequest> requestEntity = new HttpEntity<BaseRequest>(json);
            final HttpMethod m = HttpMethod.POST;
            final Class<BaseResponse> returnType = BaseResponse.class;
            ResponseEntity<BaseResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/test"), m, requestEntity, returnType);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * POSTs a MultiValueMap to /eventImages.json. FormHttpMessageConverter writes
     * multipart/form-data when any value is not a String, such as a file resource, and a
     * URL-encoded form otherwise. What the caller puts in the map therefore decides the encoding.
     */
    @Override
    public EventImageResponse createEventImage(MultiValueMap<String, Object> requestData) {
        EventImageResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            // The form map goes in as the body together with the cookie headers. No Content-Type
            // is set here, so the form converter picks it.
            final HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(requestData, requestHeaders);
            final HttpMethod m = HttpMethod.POST;
            final Class<EventImageResponse> returnType = EventImageResponse.class;
            ResponseEntity<EventImageResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/eventImages.json"), m, requestEntity, returnType);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * POSTs a ChangePasswordRequest to /password.json. No headers are built, so unlike
     * changeUserInfo this call sends no Cookie header.
     */
    @Override
    public BaseResponse changePassword(ChangePasswordRequest json) {
        BaseResponse _result = null;
        try {
            final HttpEntity<ChangePasswordRequest> requestEntity = new HttpEntity<ChangePasswordRequest>(json);
            final HttpMethod m = HttpMethod.POST;
            final Class<BaseResponse> returnType = BaseResponse.class;
            ResponseEntity<BaseResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/password.json"), m, requestEntity, returnType);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * POSTs a ChangeUserInfoRequest to /users/{id}.json, the path getUserInfo reads with GET. The
     * id is a path segment and the body is the converted request object.
     */
    @Override
    public BaseResponse changeUserInfo(int id, ChangeUserInfoRequest json) {
        BaseResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<ChangeUserInfoRequest> requestEntity = new HttpEntity<ChangeUserInfoRequest>(json, requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", id);
            final HttpMethod m = HttpMethod.POST;
            final Class<BaseResponse> returnType = BaseResponse.class;
            ResponseEntity<BaseResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/users/{id}.json"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * POSTs with no body. The star id and group name travel only as query values, so the name is
     * URL-encoded into the URL. Example: star 3 and name fans give
     * /groups.json?StarId=3&GroupName=fans.
     */
    @Override
    public CreateGroupResponse createGroup(int starId, String name) {
        CreateGroupResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("groupName", name);
            uriVariables.put("starId", starId);
            final HttpMethod m = HttpMethod.POST;
            final Class<CreateGroupResponse> returnType = CreateGroupResponse.class;
            ResponseEntity<CreateGroupResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/groups.json?StarId={starId}&GroupName={groupName}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * POSTs a LoginRequest to /login.json without a Cookie header. On success it copies the ss-id
     * value from the reply's Set-Cookie headers into availableCookies. Every later call that sends
     * a Cookie header relies on this step, or on a register or third-party login method. If
     * exchange throws, the cookie map stays as it was.
     */
    @Override
    public LoginResponse login(LoginRequest json) {
        LoginResponse _result = null;
        try {
            // The entity holds the body only, so no Cookie header is sent and any earlier ss-id
            // value stays out of the login request.
            final HttpEntity<LoginRequest> requestEntity = new HttpEntity<LoginRequest>(json);
            final HttpMethod m = HttpMethod.POST;
            final Class<LoginResponse> returnType = LoginResponse.class;
            ResponseEntity<LoginResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/login.json"), m, requestEntity, returnType);
            // Only this cookie name is captured; any other cookies in the reply are ignored.
            String[] cookieNames = { "ss-id" };
            // Null when the reply has no Set-Cookie header; the loop is then skipped and any
            // earlier ss-id value is kept.
            List<String> cookieStrings = _responseEntity.getHeaders().get("Set-Cookie");
            if (cookieStrings != null) {
                // Each Set-Cookie header line is checked separately. If several carry ss-id, the
                // last one processed wins, because each put overwrites.
                for (final String s : cookieStrings) {
                    for (final String c : cookieNames) {
                        // A prefix test on the raw header line, so the name must sit at the very
                        // start of the value.
                        if (s.startsWith(c)) {
                            // The value ends at the first semicolon, where the attributes begin,
                            // or at the end of the string when there are none. Example: in
                            // ss-id=abc123; path=/, '=' is at 5 and ';' at 12, so substring(6, 12)
                            // is abc123. In ss-id=xyz there is no ';', so the end is the length 9
                            // and the value is xyz.
                            int jSessionIdEndIndex = s.indexOf(';');
                            if (jSessionIdEndIndex == -1) {
                                jSessionIdEndIndex = s.length();
                            }
                            // Stores only the bare value; each request re-adds the ss-id= prefix
                            // when it builds the Cookie header.
                            availableCookies.put(c, s.substring(s.indexOf("=") + 1, jSessionIdEndIndex));
                            // Leaves only the name loop; the outer loop still examines the
                            // remaining header lines.
                            break;
                        }
                    }
                }
            }
            // The cookie is captured before the body is taken, and both come from the same
            // successful exchange.
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * POSTs a GiftExchangeRequest body to /gift/exchange.json with the session cookie. getGiftInfo
     * reads a code's details by GET instead.
     */
    @Override
    public BaseResponse exchangeGift(GiftExchangeRequest json) {
        BaseResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<GiftExchangeRequest> requestEntity = new HttpEntity<GiftExchangeRequest>(json, requestHeaders);
            final HttpMethod m = HttpMethod.POST;
            final Class<BaseResponse> returnType = BaseResponse.class;
            ResponseEntity<BaseResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/gift/exchange.json"), m, requestEntity, returnType);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * POSTs a comment with no body. The text travels as the Content query value, URL-encoded on
     * expansion. The parameters come as content first, then eventId. Example: event 7 and content
     * nice give /events/7/comments.json?Content=nice.
     */
    @Override
    public BaseResponse commentEvent(String content, int eventId) {
        BaseResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("content", content);
            uriVariables.put("eventId", eventId);
            final HttpMethod m = HttpMethod.POST;
            final Class<BaseResponse> returnType = BaseResponse.class;
            ResponseEntity<BaseResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/events/{eventId}/comments.json?Content={content}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * Same flow as login for a ThirdPartyLoginRequest posted to /wechatLogin.json. No Cookie
     * header goes out, ss-id is taken from Set-Cookie on the way back, and the LoginResponse body
     * is returned.
     */
    @Override
    public LoginResponse wechatLogin(ThirdPartyLoginRequest json) {
        LoginResponse _result = null;
        try {
            final HttpEntity<ThirdPartyLoginRequest> requestEntity = new HttpEntity<ThirdPartyLoginRequest>(json);
            final HttpMethod m = HttpMethod.POST;
            final Class<LoginResponse> returnType = LoginResponse.class;
            ResponseEntity<LoginResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/wechatLogin.json"), m, requestEntity, returnType);
            String[] cookieNames = { "ss-id" };
            // Parsed exactly as in login. Each login and register method carries its own copy of
            // this loop, so a change to cookie parsing has to be repeated in all of them.
            List<String> cookieStrings = _responseEntity.getHeaders().get("Set-Cookie");
            if (cookieStrings != null) {
                for (final String s : cookieStrings) {
                    for (final String c : cookieNames) {
                        if (s.startsWith(c)) {
                            int jSessionIdEndIndex = s.indexOf(';');
                            if (jSessionIdEndIndex == -1) {
                                jSessionIdEndIndex = s.length();
                            }
                            availableCookies.put(c, s.substring(s.indexOf("=") + 1, jSessionIdEndIndex));
                            break;
                        }
                    }
                }
            }
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * POSTs a RegisterRequest to /register.json and captures ss-id from the reply the same way
     * login does. When the reply sets it, a registration also stores a session value for later
     * calls.
     */
    @Override
    public RegisterResponse register(RegisterRequest json) {
        RegisterResponse _result = null;
        try {
            final HttpEntity<RegisterRequest> requestEntity = new HttpEntity<RegisterRequest>(json);
            final HttpMethod m = HttpMethod.POST;
            final Class<RegisterResponse> returnType = RegisterResponse.class;
            ResponseEntity<RegisterResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/register.json"), m, requestEntity, returnType);
            String[] cookieNames = { "ss-id" };
            List<String> cookieStrings = _responseEntity.getHeaders().get("Set-Cookie");
            if (cookieStrings != null) {
                for (final String s : cookieStrings) {
                    for (final String c : cookieNames) {
                        if (s.startsWith(c)) {
                            int jSessionIdEndIndex = s.indexOf(';');
                            if (jSessionIdEndIndex == -1) {
                                jSessionIdEndIndex = s.length();
                            }
                            availableCookies.put(c, s.substring(s.indexOf("=") + 1, jSessionIdEndIndex));
                            break;
                        }
                    }
                }
            }
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * Same body type and cookie capture as register, posted to /emailRegister.json instead.
     */
    @Override
    public RegisterResponse emailRegister(RegisterRequest json) {
        RegisterResponse _result = null;
        try {
            final HttpEntity<RegisterRequest> requestEntity = new HttpEntity<RegisterRequest>(json);
            final HttpMethod m = HttpMethod.POST;
            final Class<RegisterResponse> returnType = RegisterResponse.class;
            ResponseEntity<RegisterResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/emailRegister.json"), m, requestEntity, returnType);
            String[] cookieNames = { "ss-id" };
            List<String> cookieStrings = _responseEntity.getHeaders().get("Set-Cookie");
            if (cookieStrings != null) {
                for (final String s : cookieStrings) {
                    for (final String c : cookieNames) {
                        if (s.startsWith(c)) {
                            int jSessionIdEndIndex = s.indexOf(';');
                            if (jSessionIdEndIndex == -1) {
                                jSessionIdEndIndex = s.length();
                            }
                            availableCookies.put(c, s.substring(s.indexOf("=") + 1, jSessionIdEndIndex));
                            break;
                        }
                    }
                }
            }
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * POSTs to /shop/shake.json with no body and no variables. The request carries nothing but the
     * session cookie.
     */
    @Override
    public ShakeResponse shake() {
        ShakeResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HttpMethod m = HttpMethod.POST;
            final Class<ShakeResponse> returnType = ShakeResponse.class;
            ResponseEntity<ShakeResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/shop/shake.json"), m, requestEntity, returnType);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * POSTs to /events/{id}/pluses.json with no body. cancelLoveEvent undoes it by DELETEing
     * /events/{msgId}/pluses/{userId}.
     */
    @Override
    public BaseResponse loveEvent(int id) {
        BaseResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", id);
            final HttpMethod m = HttpMethod.POST;
            final Class<BaseResponse> returnType = BaseResponse.class;
            ResponseEntity<BaseResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/events/{id}/pluses.json"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * Third-party login posted to /qqLogin.json, with the same cookie capture as login and
     * wechatLogin.
     */
    @Override
    public LoginResponse qqLogin(ThirdPartyLoginRequest json) {
        LoginResponse _result = null;
        try {
            final HttpEntity<ThirdPartyLoginRequest> requestEntity = new HttpEntity<ThirdPartyLoginRequest>(json);
            final HttpMethod m = HttpMethod.POST;
            final Class<LoginResponse> returnType = LoginResponse.class;
            ResponseEntity<LoginResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/qqLogin.json"), m, requestEntity, returnType);
            String[] cookieNames = { "ss-id" };
            List<String> cookieStrings = _responseEntity.getHeaders().get("Set-Cookie");
            if (cookieStrings != null) {
                for (final String s : cookieStrings) {
                    for (final String c : cookieNames) {
                        if (s.startsWith(c)) {
                            int jSessionIdEndIndex = s.indexOf(';');
                            if (jSessionIdEndIndex == -1) {
                                jSessionIdEndIndex = s.length();
                            }
                            availableCookies.put(c, s.substring(s.indexOf("=") + 1, jSessionIdEndIndex));
                            break;
                        }
                    }
                }
            }
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * POSTs to /checkin.json, the path getCheckInStatues reads with GET, with no body and no
     * variables.
     */
    @Override
    public CheckInResponse checkIn() {
        CheckInResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HttpMethod m = HttpMethod.POST;
            final Class<CheckInResponse> returnType = CheckInResponse.class;
            ResponseEntity<CheckInResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/checkin.json"), m, requestEntity, returnType);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * POSTs with no body; the text, image id list, visibility and referenced event all go in the
     * query. The image list fills the single Images placeholder, so all ids share one query value.
     * A RefEventId is always sent. forwardEvent posts to the same path but leaves out Images.
     */
    @Override
    public EventImageResponse createEvent(String content, List<Integer> imgIds, boolean isPublic, int refEventId) {
        EventImageResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("content", content);
            uriVariables.put("refEventId", refEventId);
            uriVariables.put("images", imgIds);
            uriVariables.put("isPublic", isPublic);
            final HttpMethod m = HttpMethod.POST;
            final Class<EventImageResponse> returnType = EventImageResponse.class;
            ResponseEntity<EventImageResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/events.json?Content={content}&Images={images}&IsPublic={isPublic}&RefEventId={refEventId}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * POSTs a message with no body. The userId argument is stored under receiverId to fill
     * ReceiverId, and the text fills Content. Example: user 12 and text hi give
     * /messages.json?ReceiverId=12&Content=hi.
     */
    @Override
    public CreateMessageResponse createMessage(int userId, String content) {
        CreateMessageResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("content", content);
            uriVariables.put("receiverId", userId);
            final HttpMethod m = HttpMethod.POST;
            final Class<CreateMessageResponse> returnType = CreateMessageResponse.class;
            ResponseEntity<CreateMessageResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/messages.json?ReceiverId={receiverId}&Content={content}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * Third-party login to /weiboLogin.json, handled exactly like qqLogin and wechatLogin apart
     * from the path.
     */
    @Override
    public LoginResponse weiboLogin(ThirdPartyLoginRequest json) {
        LoginResponse _result = null;
        try {
            final HttpEntity<ThirdPartyLoginRequest> requestEntity = new HttpEntity<ThirdPartyLoginRequest>(json);
            final HttpMethod m = HttpMethod.POST;
            final Class<LoginResponse> returnType = LoginResponse.class;
            ResponseEntity<LoginResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/weiboLogin.json"), m, requestEntity, returnType);
            String[] cookieNames = { "ss-id" };
            List<String> cookieStrings = _responseEntity.getHeaders().get("Set-Cookie");
            if (cookieStrings != null) {
                for (final String s : cookieStrings) {
                    for (final String c : cookieNames) {
                        if (s.startsWith(c)) {
                            int jSessionIdEndIndex = s.indexOf(';');
                            if (jSessionIdEndIndex == -1) {
                                jSessionIdEndIndex = s.length();
                            }
                            availableCookies.put(c, s.substring(s.indexOf("=") + 1, jSessionIdEndIndex));
                            break;
                        }
                    }
                }
            }
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * POSTs to /events.json like createEvent, but without Images. refEventId is stored under the
     * key eventId because the template's placeholder is {eventId}, while the query key it fills is
     * RefEventId. Example: content look, public true and event 5 give
     * ?Content=look&IsPublic=true&RefEventId=5.
     */
    @Override
    public BaseResponse forwardEvent(String content, boolean isPublic, int refEventId) {
        BaseResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("content", content);
            uriVariables.put("eventId", refEventId);
            uriVariables.put("isPublic", isPublic);
            final HttpMethod m = HttpMethod.POST;
            final Class<BaseResponse> returnType = BaseResponse.class;
            ResponseEntity<BaseResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/events.json?Content={content}&IsPublic={isPublic}&RefEventId={eventId}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * POSTs a ConcernStarRequest to /users/{id}/starattentions.json, with userId filling {id}. The
     * star is named only inside the body object, whereas cancelStarAttention puts the star id in
     * the path.
     */
    @Override
    public BaseResponse takeStarAttention(int userId, ConcernStarRequest json) {
        BaseResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<ConcernStarRequest> requestEntity = new HttpEntity<ConcernStarRequest>(json, requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", userId);
            final HttpMethod m = HttpMethod.POST;
            final Class<BaseResponse> returnType = BaseResponse.class;
            ResponseEntity<BaseResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/users/{id}/starattentions.json"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * POSTs (not GETs) a GetVerificationCodeRequest to /emailVerify.json. No headers are built, so
     * no Cookie header is sent.
     */
    @Override
    public BaseResponse getVerificationCode(GetVerificationCodeRequest json) {
        BaseResponse _result = null;
        try {
            final HttpEntity<GetVerificationCodeRequest> requestEntity = new HttpEntity<GetVerificationCodeRequest>(json);
            final HttpMethod m = HttpMethod.POST;
            final Class<BaseResponse> returnType = BaseResponse.class;
            ResponseEntity<BaseResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/emailVerify.json"), m, requestEntity, returnType);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * PUTs a MultiValueMap to /users/{id}/headimage.json. As with createEventImage, the form
     * converter writes multipart when any part is a non-String value such as a file resource.
     */
    @Override
    public BaseResponse updateHead(int userId, MultiValueMap<String, Object> requestData) {
        BaseResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(requestData, requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", userId);
            // PUT rather than POST; the form body and the cookie travel the same way as in a POST.
            final HttpMethod m = HttpMethod.PUT;
            final Class<BaseResponse> returnType = BaseResponse.class;
            ResponseEntity<BaseResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/users/{id}/headimage.json"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * PUTs a form map to /users/{id}/background.json, with the same encoding rules as updateHead.
     */
    @Override
    public BaseResponse updateBackground(int id, MultiValueMap<String, Object> requestData) {
        BaseResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(requestData, requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", id);
            final HttpMethod m = HttpMethod.PUT;
            final Class<BaseResponse> returnType = BaseResponse.class;
            ResponseEntity<BaseResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/users/{id}/background.json"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * DELETEs /comments/{id}.json with the session cookie. The comment is addressed by its own id,
     * not under its event.
     */
    @Override
    public BaseResponse deleteComment(int id) {
        BaseResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", id);
            // A DELETE with a headers-only entity; exchange still sends the Cookie header.
            final HttpMethod m = HttpMethod.DELETE;
            final Class<BaseResponse> returnType = BaseResponse.class;
            ResponseEntity<BaseResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/comments/{id}.json"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * DELETEs /events/{id}.json, the single event that getEvents and the event lists return, with
     * the session cookie.
     */
    @Override
    public BaseResponse deleteEvent(int id) {
        BaseResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", id);
            final HttpMethod m = HttpMethod.DELETE;
            final Class<BaseResponse> returnType = BaseResponse.class;
            ResponseEntity<BaseResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/events/{id}.json"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * DELETEs /users/{id}/starattentions/{starId}.json with both ids as path segments. Example:
     * user 2 and star 30 give /users/2/starattentions/30.json.
     */
    @Override
    public BaseResponse cancelStarAttention(int userId, int starId) {
        BaseResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", userId);
            uriVariables.put("starId", starId);
            final HttpMethod m = HttpMethod.DELETE;
            final Class<BaseResponse> returnType = BaseResponse.class;
            ResponseEntity<BaseResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/users/{id}/starattentions/{starId}.json"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * DELETEs /messages.json with the id list filling one Id query value, the same shape that
     * markReadMessage POSTs.
     */
    @Override
    public BaseResponse deleteMessage(List<Integer> messageId) {
        BaseResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", messageId);
            final HttpMethod m = HttpMethod.DELETE;
            final Class<BaseResponse> returnType = BaseResponse.class;
            ResponseEntity<BaseResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/messages.json?Id={id}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * DELETEs /groups/{groupId}/users/{userId}.json. The arguments come group first, then user:
     * group 4 and user 9 give /groups/4/users/9.json.
     */
    @Override
    public BaseResponse leaveGroup(int groupId, int userId) {
        BaseResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("groupId", groupId);
            uriVariables.put("userId", userId);
            final HttpMethod m = HttpMethod.DELETE;
            final Class<BaseResponse> returnType = BaseResponse.class;
            ResponseEntity<BaseResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/groups/{groupId}/users/{userId}.json"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * DELETEs /events/{msgId}/pluses/{userId}. The first argument fills {msgId} and the second
     * {userId}, so swapping them addresses a different resource. Example: 11 and 2 give
     * /events/11/pluses/2.
     */
    @Override
    public BaseResponse cancelLoveEvent(int messageId, int userId) {
        BaseResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("userId", userId);
            uriVariables.put("msgId", messageId);
            final HttpMethod m = HttpMethod.DELETE;
            final Class<BaseResponse> returnType = BaseResponse.class;
            ResponseEntity<BaseResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/events/{msgId}/pluses/{userId}"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }

    /**
     * DELETEs /users/{userId}/attentions/{attentionUserId}.json, removing one followed user from
     * the list getConcerns reads. Example: 1 and 8 give /users/1/attentions/8.json.
     */
    @Override
    public BaseResponse cancelConcernFan(int userId, int attentionUserId) {
        BaseResponse _result = null;
        try {
            final HttpHeaders requestHeaders = new HttpHeaders();
            final String _cookies = "" + String.format("ss-id=%s;", availableCookies.get("ss-id"));
            requestHeaders.set("Cookie", _cookies);
            final HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            final HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("userId", userId);
            uriVariables.put("attentionUserId", attentionUserId);
            final HttpMethod m = HttpMethod.DELETE;
            final Class<BaseResponse> returnType = BaseResponse.class;
            ResponseEntity<BaseResponse> _responseEntity = restTemplate.exchange(this.rootUrl.concat("/users/{userId}/attentions/{attentionUserId}.json"), m, requestEntity, returnType, uriVariables);
            _result = _responseEntity.getBody();
        } catch (final org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return _result;
    }
}
