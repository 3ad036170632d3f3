/* Stand-in for the app's server (its real server can't be had): the stub server's table of
 * (method, path) -> handler, one row per call of rest/MyRestClient plus the picture paths the
 * screens build from the root URL. Paths match case-insensitively, with or without ".json". */
package com.ralledex.stubserver;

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
import com.ralledex.fansv5.message.response.BaseResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Router {
	/** One request: path groups, query, body and the session's user (0 when none). */
	static final class Req {
		Matcher path;
		Map<String, String> query;
		byte[] body;
		String contentType;
		int me;
		/** Set by log-in and register: the new session id for the ss-id cookie. */
		String newSession;

		int id(int group) {
			return Integer.parseInt(path.group(group));
		}

		String q(String name) {
			return query.get(name.toLowerCase());
		}

		int qi(String name) {
			String v = q(name);
			try {
				return v == null || v.isEmpty() || v.equals("null") ? 0 : Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				throw Http.bad("参数错误: " + name);
			}
		}

		boolean qb(String name) {
			return "true".equalsIgnoreCase(q(name));
		}

		/** A list parameter as Spring expands a List: "[1, 2, 3]" (a plain "1,2,3" too). */
		List<Integer> ids(String name) {
			List<Integer> ids = new ArrayList<Integer>();
			String v = q(name) == null ? "" : q(name).replaceAll("[\\[\\]\\s]", "");
			for (String s : v.split(",")) {
				if (!s.isEmpty())
					ids.add(Integer.parseInt(s));
			}
			return ids;
		}

		<T> T json(Class<T> type) throws IOException {
			if (body.length == 0)
				throw Http.bad("请求内容为空");
			return Http.JSON.readValue(body, type);
		}

		byte[] file() {
			return Http.multipartFile(contentType, body);
		}
	}

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	static final class Route {
		final String method;
		final Pattern pattern;
		final boolean auth;
		final Handler handler;

		Route(String method, String regex, boolean auth, Handler handler) {
			this.method = method;
			this.pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			this.auth = auth;
			this.handler = handler;
		}
	}

	final List<Route> routes = new ArrayList<Route>();
	final Store s;

	void open(String method, String regex, Handler h) {
		routes.add(new Route(method, "^" + regex + "$", false, h));
	}

	/** A call the client sends with @RequiresCookie("ss-id"): 401 without a valid session. */
	void auth(String method, String regex, Handler h) {
		routes.add(new Route(method, "^" + regex + "$", true, h));
	}

	Router(final Store s) {
		this.s = s;
		// accounts
		open("POST", "/register", r -> login(r, s.register(r.json(RegisterRequest.class), false)));
		open("POST", "/emailRegister", r -> login(r, s.register(r.json(RegisterRequest.class), true)));
		open("POST", "/login", r -> login(r, s.login(r.json(LoginRequest.class))));
		open("POST", "/qqLogin", r -> login(r, s.thirdPartyLogin("QQ", r.json(ThirdPartyLoginRequest.class))));
		open("POST", "/weiboLogin", r -> login(r, s.thirdPartyLogin("微博", r.json(ThirdPartyLoginRequest.class))));
		open("POST", "/wechatLogin", r -> login(r, s.thirdPartyLogin("微信", r.json(ThirdPartyLoginRequest.class))));
		open("POST", "/emailVerify", r -> s.sendEmailCode(r.json(GetVerificationCodeRequest.class).UserName));
		open("POST", "/password", r -> s.changePassword(r.json(ChangePasswordRequest.class)));
		open("POST", "/test", r -> Store.ok(new BaseResponse()));
		open("GET", "/latestversion", r -> latestVersion());
		// users and follows
		auth("GET", "/users", r -> s.searchFans(r.me, r.qi("Offset"), r.qi("Limit"), r.q("NameFilter"),
				r.qi("CityIdFilter"), r.qi("GroupIdFilter")));
		auth("GET", "/users/(\\d+)", r -> s.userInfo(r.me, r.id(1)));
		auth("POST", "/users/(\\d+)", r -> s.changeUserInfo(r.me, r.id(1), r.json(ChangeUserInfoRequest.class)));
		auth("PUT", "/users/(\\d+)/(headimage|background)", r -> s.upload(r.me, r.id(1), r.path.group(2).toLowerCase(), r.file()));
		auth("GET", "/users/(\\d+)/attentions", r -> s.attentions(r.me, r.id(1), r.qi("Offset"), r.qi("Limit")));
		auth("POST", "/users/(\\d+)/attentions", r -> s.follow(r.me, r.id(1), r.json(ConcernFanRequest.class).AttentionUserId, true));
		auth("DELETE", "/users/(\\d+)/attentions/(\\d+)", r -> s.follow(r.me, r.id(1), r.id(2), false));
		auth("GET", "/users/(\\d+)/fans", r -> s.followersOf(r.me, r.id(1), r.qi("Offset"), r.qi("Limit")));
		auth("GET", "/users/(\\d+)/starattentions", r -> s.followedStars(r.me, r.id(1)));
		auth("POST", "/users/(\\d+)/starattentions", r -> s.followStar(r.me, r.id(1), r.json(ConcernStarRequest.class).StarId, true));
		auth("DELETE", "/users/(\\d+)/starattentions/(\\d+)", r -> s.followStar(r.me, r.id(1), r.id(2), false));
		auth("GET", "/users/(\\d+)/events", r -> s.userFeed(r.me, r.id(1), r.qi("Offset"), r.qi("Limit")));
		auth("GET", "/leaderboard/fans/attentioncount", r -> s.leaderboard(r.me, false, r.qi("Offset"), r.qi("Limit")));
		auth("GET", "/leaderboard/fans/hot", r -> s.leaderboard(r.me, true, r.qi("Offset"), r.qi("Limit")));
		// stars, cities, groups
		auth("GET", "/stars", r -> s.starList(r.me, r.qi("Offset"), r.qi("Limit"), r.q("NameFilter")));
		auth("GET", "/stars/(\\d+)", r -> s.starDetail(r.me, r.id(1)));
		auth("GET", "/cities", r -> s.cityList(r.qi("Offset"), r.qi("Limit"), r.q("NameFilter")));
		auth("GET", "/groups", r -> s.groupList(r.qi("Offset"), r.qi("Limit"), r.qi("StarId"), r.q("NameFilter")));
		auth("POST", "/groups", r -> s.createGroup(r.me, r.qi("StarId"), r.q("GroupName")));
		auth("POST", "/groups/(\\d+)/users", r -> s.joinGroup(r.me, r.id(1), r.json(UserIdRequest.class).UserId));
		auth("DELETE", "/groups/(\\d+)/users/(\\d+)", r -> s.leaveGroup(r.me, r.id(1), r.id(2)));
		// events and comments
		auth("GET", "/attention/events", r -> s.attentionFeed(r.me, r.qi("Offset"), r.qi("Limit")));
		auth("GET", "/group/events", r -> s.groupFeed(r.me, r.qi("Offset"), r.qi("Limit")));
		auth("POST", "/eventImages", r -> s.addEventImage(r.file()));
		auth("POST", "/events", r -> s.createEvent(r.me, r.q("Content"), r.ids("Images"), r.qb("IsPublic"), r.qi("RefEventId")));
		auth("DELETE", "/events/(\\d+)", r -> s.deleteEvent(r.me, r.id(1)));
		auth("POST", "/events/(\\d+)/pluses", r -> s.plus(r.me, r.id(1), r.me, true));
		auth("DELETE", "/events/(\\d+)/pluses/(\\d+)", r -> s.plus(r.me, r.id(1), r.id(2), false));
		auth("GET", "/events/(\\d+)/comments", r -> s.commentList(r.id(1), r.qi("Offset"), r.qi("Limit")));
		auth("POST", "/events/(\\d+)/comments", r -> s.comment(r.me, r.id(1), r.q("Content")));
		auth("DELETE", "/comments/(\\d+)", r -> s.deleteComment(r.me, r.id(1)));
		// messages
		auth("GET", "/messages", r -> s.messageList(r.me, false, r.qb("UnReadOnly"), r.qi("Offset"), r.qi("Limit")));
		auth("GET", "/system/messages", r -> s.messageList(r.me, true, r.qb("UnReadOnly"), r.qi("Offset"), r.qi("Limit")));
		auth("GET", "/messages/unreadCount", r -> s.unreadCount(r.me));
		auth("POST", "/messages", r -> s.sendMessage(r.me, r.qi("ReceiverId"), r.q("Content")));
		auth("DELETE", "/messages", r -> s.markOrDelete(r.me, r.ids("Id"), true));
		auth("POST", "/messages/markRead", r -> s.markOrDelete(r.me, r.ids("Id"), false));
		// check-in and shop
		auth("GET", "/checkin", r -> s.checkInStatus(r.me));
		auth("POST", "/checkin", r -> s.checkIn(r.me));
		auth("GET", "/shop/products", r -> s.productList(r.me, r.qi("Offset"), r.qi("Limit"), r.qb("CanExchangeOnly")));
		auth("GET", "/shop/products/(\\d+)", r -> s.productDetail(r.id(1)));
		auth("GET", "/shop/orders", r -> s.orderList(r.me, r.qi("Offset"), r.qi("Limit"), r.qi("Type")));
		auth("GET", "/shop/orders/(\\d+)", r -> s.orderDetail(r.me, r.id(1)));
		auth("POST", "/shop/orders", r -> s.createOrder(r.me, r.json(CreateShopOrderRequest.class)));
		auth("GET", "/shop/orders/(\\d+)/alipay", r -> s.alipay(r.me, r.id(1)));
		auth("GET", "/shop/address", r -> s.address(r.me));
		auth("POST", "/shop/shake", r -> s.shake(r.me));
		auth("GET", "/gift/info", r -> s.giftInfo(r.q("ExchangeCode")));
		auth("POST", "/gift/exchange", r -> s.exchangeGift(r.me, r.json(GiftExchangeRequest.class)));
		// topics, films, news, traces, ads, activities
		auth("GET", "/topics", r -> s.topicList(r.qi("Offset"), r.qi("Limit")));
		auth("GET", "/topics/(\\d+)/products", r -> s.topicItems(r.id(1), false, r.qi("Offset"), r.qi("Limit")));
		auth("GET", "/topics/(\\d+)/related", r -> s.topicItems(r.id(1), true, r.qi("Offset"), r.qi("Limit")));
		auth("GET", "/films", r -> s.filmList(r.qi("Category"), r.qi("Offset"), r.qi("Limit")));
		auth("GET", "/films/recent", r -> s.recentFilms());
		auth("GET", "/films/(\\d+)", r -> s.filmDetail(r.id(1)));
		// news is open to visitors too: the log-in screen lets them look around
		open("GET", "/news", r -> s.newsList(r.qi("Offset"), r.qi("Limit")));
		open("GET", "/news/(\\d+)", r -> s.newsDetail(r.id(1)));
		auth("GET", "/trace", r -> s.traceList(r.me, r.q("StartDate"), r.q("EndDate"), r.qb("AttentionOnly"),
				r.qi("Offset"), r.qi("Limit")));
		auth("GET", "/trace/(\\d+)", r -> s.traceDetail(r.id(1)));
		auth("GET", "/imageAds", r -> s.adsList(r.qi("TypeId")));
		auth("GET", "/fansActivity", r -> s.activityList(r.qi("Offset"), r.qi("Limit")));
		// pictures: uploaded or generated PNGs
		open("GET", "/eventImages/\\d+", r -> image(r));
		open("GET", "/(users|stars|imageAds|fansActivity|topics|external/products|films|news|trace|shop/products|shop/orders)"
				+ "/\\d+/(headimage|background|image|images/\\d+)", r -> image(r));
	}

	Object login(Req r, BaseResponse resp) throws NoSuchFieldException, IllegalAccessException {
		r.newSession = s.newSession(resp.getClass().getField("UserId").getInt(resp));
		return resp;
	}

	Map<String, Object> latestVersion() {
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		v.put("Version", s.latestVersion);
		v.put("VersionCode", s.latestVersionCode);
		v.put("DownloadUrl", s.rootUrl + "/download/app.apk");
		return v;
	}

	/** Thumbnail=true gives at most 200 pixels wide; Width/Height scale to that size. */
	Object image(Req r) {
		String key = s.imageKey(r.path.group(0));
		byte[] data = key == null ? null : s.image(key);
		if (data == null)
			throw new Http.ApiError(404, "NotFound", "图片不存在");
		if (r.qb("Thumbnail")) {
			int[] size = Http.size(data);
			if (size != null && size[0] > 200)
				data = Http.scale(data, 200, 0);
		} else if (r.qi("Width") > 0 || r.qi("Height") > 0) {
			data = Http.scale(data, r.qi("Width"), r.qi("Height"));
		}
		return data;
	}
}
