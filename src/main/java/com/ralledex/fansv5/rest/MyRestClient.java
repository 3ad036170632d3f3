/*
 * Declares the app's REST API for AndroidAnnotations. Each annotated method becomes an HTTP call
 * on the root URL: each {name} placeholder is filled from the parameter of that name, and any
 * parameter left over is sent as the request body through the listed converters. The login and
 * register calls store the ss-id cookie from the reply, and nearly every other call sends it back,
 * so one of them (or setCookie) must run before the rest. Replies are read into the declared
 * response types, and the client-settings methods let callers swap the root URL, RestTemplate and
 * cookies at run time.
 */
package com.ralledex.fansv5.rest;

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

import java.util.List;

import org.androidannotations.annotations.rest.Delete;
import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Put;
import org.androidannotations.annotations.rest.RequiresCookie;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.annotations.rest.SetsCookie;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Jackson is listed first, so request objects and JSON replies go through it, with the byte, form
 * and string converters behind it. Extending RestClientErrorHandling adds a setter for a
 * RestErrorHandler; once one is set, a failing call reports its exception there and returns null
 * instead of throwing, so callers must expect null replies.
 */
@Rest(rootUrl = "https://203.0.113.10:8180",
        converters = {MappingJackson2HttpMessageConverter.class,
                ByteArrayHttpMessageConverter.class,
                FormHttpMessageConverter.class,
                StringHttpMessageConverter.class})
public interface MyRestClient extends RestClientErrorHandling {

    // region client settings
    void setRootUrl(String rootUrl);

    // Every method below runs through this template, so any change to its error handler,
    // interceptors or request factory affects all calls at once.
    RestTemplate getRestTemplate();

    // The new template is used as given, so it has to carry its own converters and error handling
    // for the replies below to be read.
    void setRestTemplate(RestTemplate restTemplate);

    // setCookie writes into the same store that @SetsCookie fills and @RequiresCookie reads. For
    // example, setCookie("ss-id", saved) lets later calls send a session that was kept from an
    // earlier login.
    void setCookie(String cookiesKey, String cookiesValue);

    // Returns the value stored under the key, which after a login or register call holds the ss-id
    // taken from the reply.
    String getCookie(String cookiesKey);

    String getRootUrl();

    // endregion

    // region main page
    // TODO:get star list needs login
    @Get("/stars.json?Offset={offset}&Limit={limit}&NameFilter={nameFilter}")
    @RequiresCookie("ss-id")
    StarListResponse getStarList(int offset, int limit, String nameFilter);

    // getConcerns and getFans share the path shape, the arguments and FanListResponse, and differ
    // only in the last segment: attentions.json versus fans.json. getConcerns(5, 20, 10) requests
    // /users/5/attentions.json?Offset=20&Limit=10.
    @Get("/users/{userId}/attentions.json?Offset={offset}&Limit={limit}")
    @RequiresCookie("ss-id")
    FanListResponse getConcerns(int userId, int offset, int limit);

    // This three-argument getFans overloads the five-argument getFans further down, which queries
    // /users.json with name, city and group filters instead of a user id in the path.
    @Get("/users/{userId}/fans.json?Offset={offset}&Limit={limit}")
    @RequiresCookie("ss-id")
    FanListResponse getFans(int userId, int offset, int limit);

    @Get("/attention/events.json?Offset={offset}&Limit={limit}")
    @RequiresCookie("ss-id")
    EventListResponse getAttentionEvents(int offset, int limit);

    // The two leaderboard calls take the same paging arguments and return FansRankResponse,
    // differing only in attentioncount.json versus hot.json.
    @Get("/leaderboard/fans/attentioncount.json?Offset={offset}&Limit={limit}")
    @RequiresCookie("ss-id")
    FansRankResponse getFansAttentionLB(int offset, int limit);

    @Get("/leaderboard/fans/hot.json?Offset={offset}&Limit={limit}")
    @RequiresCookie("ss-id")
    FansRankResponse getFansHotLB(int offset, int limit);

    // endregion

    // region register & login
    @Post("/emailRegister.json")
    @SetsCookie("ss-id")
    RegisterResponse emailRegister(RegisterRequest request);

    // Each login and register call posts its request object as the body. Through @SetsCookie it
    // keeps the ss-id cookie from the reply, and a later login overwrites the value already
    // stored.
    @Post("/login.json")
    @SetsCookie("ss-id")
    LoginResponse login(LoginRequest request);

    // The three third-party logins share ThirdPartyLoginRequest and LoginResponse and differ only
    // in the endpoint they post to.
    @Post("/qqLogin.json")
    @SetsCookie("ss-id")
    LoginResponse qqLogin(ThirdPartyLoginRequest request);

    @Post("/wechatLogin.json")
    @SetsCookie("ss-id")
    LoginResponse wechatLogin(ThirdPartyLoginRequest request);

    @Post("/weiboLogin.json")
    @SetsCookie("ss-id")
    LoginResponse weiboLogin(ThirdPartyLoginRequest request);

    // register and emailRegister send the same RegisterRequest to different endpoints, and both
    // store the session cookie.
    @Post("/register.json")
    @SetsCookie("ss-id")
    RegisterResponse register(RegisterRequest request);
    // endregion

    // region discovery
    @Get("/films.json?Category={category}&Offset={offset}&Limit={limit}")
    @RequiresCookie("ss-id")
    VideoListResponse getVideoList(int category, int offset, int limit);

    // Path ids are plain ints expanded into the URL, so getVideoDetail(7) requests /films/7.json.
    @Get("/films/{id}.json")
    @RequiresCookie("ss-id")
    VideoDetailResponse getVideoDetail(int id);

    @Get("/news/{id}.json")
    @RequiresCookie("ss-id")
    NewDetailResponse getNewDetail(int id);

    @Get("/news.json?Offset={offset}&Limit={limit}")
    @RequiresCookie("ss-id")
    NewsListResponse getNewsList(int offset, int limit);

    // Takes no arguments, so the GET sends only the stored ss-id cookie.
    @Get("/films/recent.json")
    @RequiresCookie("ss-id")
    VideoRecommendedResponse getVideoRecommended();
    // endregion

    // region concern star
    @Get("/users/{userId}/starattentions.json")
    @RequiresCookie("ss-id")
    StarListResponse getConcernStarList(int userId);
    // endregion

    @Post("/eventImages.json")
    @RequiresCookie("ss-id")
    EventImageResponse createEventImage(MultiValueMap<String, Object> multiValueMap);

    // createEvent puts every argument in the query string and sends no body. The whole images list
    // fills the single Images placeholder as one value, and the reply type is the same
    // EventImageResponse that createEventImage returns.
    @Post("/events.json?Content={content}&Images={images}&IsPublic={isPublic}&RefEventId={refEventId}")
    @RequiresCookie("ss-id")
    EventImageResponse createEvent(String content, List<Integer> images, boolean isPublic, int refEventId);

    // region star detail
    @Get("/stars/{id}.json")
    @RequiresCookie("ss-id")
    StarDetailResponse getStarDetail(int id);

    // The ConcernStarRequest becomes the body, while id only fills the path.
    @Post("/users/{id}/starattentions.json")
    @RequiresCookie("ss-id")
    BaseResponse takeStarAttention(int id,ConcernStarRequest request);

    // Both values go into the path, user id first and star id second, and the DELETE carries no
    // body.
    @Delete("/users/{id}/starattentions/{starId}.json")
    @RequiresCookie("ss-id")
    BaseResponse cancelStarAttention(int id,int starId);
    // endregion

    // region change head src
    @Put("/users/{id}/background.json")
    @RequiresCookie("ss-id")
    BaseResponse updateBackground(int id, MultiValueMap<String, Object> multiValueMap);

    // updateBackground and updateHead PUT a caller-built MultiValueMap body to sibling paths under
    // the same user id.
    @Put("/users/{id}/headimage.json")
    @RequiresCookie("ss-id")
    BaseResponse updateHead(int id, MultiValueMap<String, Object> multiValueMap);
    // endregion

    // region user data
    @Get("/users/{id}.json")
    @RequiresCookie("ss-id")
    UserInfoResponse getUserInfo(int id);

    // changeUserInfo uses POST on the same path that getUserInfo reads with GET, and sends the
    // request object as the body.
    @Post("/users/{id}.json")
    @RequiresCookie("ss-id")
    BaseResponse changeUserInfo(int id, ChangeUserInfoRequest request);

    // changePassword and getVerificationCode have no @RequiresCookie, so the client does not
    // attach the stored ss-id to them.
    @Post("/password.json")
    BaseResponse changePassword(ChangePasswordRequest request);

    @Post("/emailVerify.json")
    BaseResponse getVerificationCode(GetVerificationCodeRequest request);
    // endregion

    // region gift
    @Get("/gift/info.json?ExchangeCode={code}")
    @RequiresCookie("ss-id")
    GiftInfoResponse getGiftInfo(String code);

    // The exchange code goes in the query for getGiftInfo, but it travels inside the
    // GiftExchangeRequest body for exchangeGift.
    @Post("/gift/exchange.json")
    @RequiresCookie("ss-id")
    BaseResponse exchangeGift(GiftExchangeRequest request);
    // endregion

    // region message
    @Get("/messages.json?Offset={offset}&Limit={limit}&UnReadOnly={unReadOnly}")
    @RequiresCookie("ss-id")
    GetMessagesResponse getMessages(int offset, int limit, boolean unReadOnly);

    @Get("/messages/unreadCount.json")
    @RequiresCookie("ss-id")
    GetMsgUnReadCountResponse getMsgUnReadCount();

    // getSystemMessages takes the same paging arguments and unread flag as getMessages and returns
    // the same type from /system/messages.json. Passing unReadOnly true sends UnReadOnly=true.
    @Get("/system/messages.json?Offset={offset}&Limit={limit}&UnReadOnly={unReadOnly}")
    @RequiresCookie("ss-id")
    GetMessagesResponse getSystemMessages(int offset, int limit, boolean unReadOnly);

    // receiverId and content fill the query placeholders and are encoded during template
    // expansion, so this POST sends no body.
    @Post("/messages.json?ReceiverId={receiverId}&Content={content}")
    @RequiresCookie("ss-id")
    CreateMessageResponse createMessage(int receiverId, String content);

    // deleteMessage and markReadMessage pass the whole id list to one Id placeholder rather than
    // one parameter per id.
    @Delete("/messages.json?Id={id}")
    @RequiresCookie("ss-id")
    BaseResponse deleteMessage(List<Integer> id);

    @Post("/messages/markRead.json?Id={id}")
    @RequiresCookie("ss-id")
    BaseResponse markReadMessage(List<Integer> id);

    // endregion

    // region checkin
    @Post("/checkin.json")
    @RequiresCookie("ss-id")
    CheckInResponse checkIn();

    // The POST to /checkin.json above checks in, while this GET of the same path only reads the
    // status.
    @Get("/checkin.json")
    @RequiresCookie("ss-id")
    CheckInStatusResponse getCheckInStatues();
    // endregion

    // region shop
    @Get("/shop/products.json?Offset={offset}&Limit={limit}&CanExchangeOnly={canExchange}")
    @RequiresCookie("ss-id")
    GetShopProductListResponse getShopProductList(int offset, int limit, boolean canExchange);

    @Get("/shop/products/{id}")
    @RequiresCookie("ss-id")
    GetShopProductResponse getShopProduct(int id);

    @Get("/shop/orders.json?Offset={offset}&Limit={limit}&Type={type}")
    @RequiresCookie("ss-id")
    GetShopOrderListResponse getShopOrderList(int offset, int limit, int type);

    @Get("/shop/orders/{id}.json")
    @RequiresCookie("ss-id")
    GetShopOrderResponse getShopOrder(int id);

    // createShopOrder posts CreateShopOrderRequest as the body, while getShopOrder and getAlipay
    // take an order id in the path.
    @Post("/shop/orders")
    @RequiresCookie("ss-id")
    CreateShopOrderResponse createShopOrder(CreateShopOrderRequest request);

    @Get("/shop/address.json")
    @RequiresCookie("ss-id")
    AddressResponse getAddress();

    @Get("/shop/orders/{id}/alipay.json")
    @RequiresCookie("ss-id")
    GetAlipayResponse getAlipay(int id);

    // shake takes no arguments and posts no body, so only the stored cookie goes with the request.
    @Post("/shop/shake.json")
    @RequiresCookie("ss-id")
    ShakeResponse shake();
    // endregion

    // region movie shop
    @Get("/topics.json?Offset={offset}&Limit={limit}")
    @RequiresCookie("ss-id")
    MovieProductRecommendedResponse getMovieShopThemeList(int offset, int limit);

    // getMovieRelativeProducts and getMovieProducts share their arguments and
    // MovieProductListResponse, and differ only in related.json versus products.json under the
    // theme id.
    @Get("/topics/{themeId}/related.json?Offset={offset}&Limit={limit}")
    @RequiresCookie("ss-id")
    MovieProductListResponse getMovieRelativeProducts(int themeId, int offset, int limit);

    @Get("/topics/{themeId}/products.json?Offset={offset}&Limit={limit}")
    @RequiresCookie("ss-id")
    MovieProductListResponse getMovieProducts(int themeId, int offset, int limit);
    // endregion

    // region ads
    @Get("/imageAds.json?TypeId={typeId}")
    @RequiresCookie("ss-id")
    AdsListResponse getAdsList(int typeId);

    // endregion

    // region comments
    @Get("/events/{eventId}/comments.json?Limit={limit}&Offset={offset}")
    @RequiresCookie("ss-id")
    EventCommentListResponse getEventComments(int eventId, int limit, int offset);

    // getEventComments above takes limit before offset, and commentEvent takes content before
    // eventId. Placeholders bind by parameter name, so mixing up values at the call site is what
    // sends wrong data.
    @Post("/events/{eventId}/comments.json?Content={content}")
    @RequiresCookie("ss-id")
    BaseResponse commentEvent(String content, int eventId);

    // forwardEvent posts to the same /events.json as createEvent, but without Images and with
    // eventId filling RefEventId.
    @Post("/events.json?Content={content}&IsPublic={isPublic}&RefEventId={eventId}")
    @RequiresCookie("ss-id")
    BaseResponse forwardEvent(String content, boolean isPublic, int eventId);

    @Delete("/comments/{id}.json")
    @RequiresCookie("ss-id")
    BaseResponse deleteComment(int id);
    // endregion

    // region group
    @Get("/groups.json?Offset={offset}&Limit={limit}&StarId={starId}&NameFilter={nameFilter}")
    @RequiresCookie("ss-id")
    GroupListResponse getGroups(int offset, int limit, int starId, String nameFilter);

    // joinGroup sends the UserIdRequest as the body, while leaveGroup below issues a DELETE with
    // both ids in the path.
    @Post("/groups/{id}/users.json")
    @RequiresCookie("ss-id")
    BaseResponse joinGroup(int id, UserIdRequest request);

    @Delete("/groups/{groupId}/users/{userId}.json")
    @RequiresCookie("ss-id")
    BaseResponse leaveGroup(int groupId, int userId);

    @Get("/group/events.json?Offset={offset}&Limit={limit}")
    @RequiresCookie("ss-id")
    EventListResponse getGroupEvents(int offset, int limit);

    // The group name fills a query placeholder and is encoded during expansion, so createGroup
    // posts no body.
    @Post("/groups.json?StarId={starId}&GroupName={groupName}")
    @RequiresCookie("ss-id")
    CreateGroupResponse createGroup(int starId, String groupName);
    // endregion

    // region concern fans
    @Post("/users/{userId}/attentions.json")
    @RequiresCookie("ss-id")
    BaseResponse concernFan(int userId, ConcernFanRequest request);

    // concernFan and cancelConcernFan follow the star-attention pair: a body object to add, and
    // two path ids for the DELETE.
    @Delete("/users/{userId}/attentions/{attentionUserId}.json")
    @RequiresCookie("ss-id")
    BaseResponse cancelConcernFan(int userId, int attentionUserId);
    // endregion

    // region top star
    @Get("/cities.json?Offset={offset}&Limit={limit}&NameFilter={nameFilter}")
    @RequiresCookie("ss-id")
    CityListResponse getCityList(int offset, int limit, String nameFilter);

    // Every parameter here is required, so all five placeholders always appear in the URL.
    // getFans(0, 20, "a", 3, 4) sends
    // Offset=0&Limit=20&NameFilter=a&CityIdFilter=3&GroupIdFilter=4.
    @Get("/users.json?Offset={offset}&Limit={limit}&NameFilter={nameFilter}&CityIdFilter={cityIdFilter}&GroupIdFilter={groupIdFilter}")
    @RequiresCookie("ss-id")
    FanListResponse getFans(int offset, int limit, String nameFilter, int cityIdFilter, int groupIdFilter);
    // endregion

    // region activity
    @Get("/fansActivity.json?Offset={offset}&Limit={limit}")
    @RequiresCookie("ss-id")
    ActivityListResponse getActivities(int offset, int limit);
    // endregion

    // region my
    @Post("/events/{id}/pluses.json")
    @RequiresCookie("ss-id")
    BaseResponse loveEvent(int id);

    // cancelLoveEvent puts msgId in the event position of the path, followed by the user id, while
    // loveEvent above posts to the pluses collection with no body.
    @Delete("/events/{msgId}/pluses/{userId}")
    @RequiresCookie("ss-id")
    BaseResponse cancelLoveEvent(int msgId, int userId);

    // getEvents takes limit before offset, as getEventComments does, unlike the offset-first list
    // calls.
    @Get("/users/{id}/events.json?Limit={limit}&Offset={offset}")
    @RequiresCookie("ss-id")
    EventListResponse getEvents(int id, int limit, int offset);

    @Delete("/events/{id}.json")
    @RequiresCookie("ss-id")
    BaseResponse deleteEvent(int id);

    // start and end are strings expanded as given, so the caller owns their format. The argument
    // order differs from the URL order, which works only because placeholders bind by name.
    @Get("/trace.json?Offset={offset}&Limit={limit}&AttentionOnly={attentionOnly}&StartDate={start}&EndDate={end}")
    @RequiresCookie("ss-id")
    TraceListResponse getTraceList(String start, String end, boolean attentionOnly, int offset, int limit);

    @Get("/trace/{id}.json")
    @RequiresCookie("ss-id")
    TraceDetailResponse getTraceDetail(int id);
    // endregion

    @Post("/test")
    BaseResponse post(BaseRequest request);
}
