/* Stand-in for the app's server (its real server can't be had): the in-memory data and the rules
 * of the stub server. Public fields let tests read what the app changed. Answers are the app's own
 * message classes, so their JSON names are exactly the ones the client reads. */
package com.ralledex.stubserver;

import static com.ralledex.stubserver.Http.bad;
import static com.ralledex.stubserver.Http.forbidden;

import com.ralledex.fansv5.message.Ads;
import com.ralledex.fansv5.message.City;
import com.ralledex.fansv5.message.Event;
import com.ralledex.fansv5.message.EventComment;
import com.ralledex.fansv5.message.Fan;
import com.ralledex.fansv5.message.FansActivity;
import com.ralledex.fansv5.message.FansRank;
import com.ralledex.fansv5.message.Group;
import com.ralledex.fansv5.message.ImageSize;
import com.ralledex.fansv5.message.ListShopOrderInfo;
import com.ralledex.fansv5.message.ListShopProductInfo;
import com.ralledex.fansv5.message.MovieProduct;
import com.ralledex.fansv5.message.MovieProductRecommended;
import com.ralledex.fansv5.message.News;
import com.ralledex.fansv5.message.Star;
import com.ralledex.fansv5.message.Trace;
import com.ralledex.fansv5.message.Video;
import com.ralledex.fansv5.message.VideoRecommended;
import com.ralledex.fansv5.message.request.ChangePasswordRequest;
import com.ralledex.fansv5.message.request.ChangeUserInfoRequest;
import com.ralledex.fansv5.message.request.CreateShopOrderRequest;
import com.ralledex.fansv5.message.request.GiftExchangeRequest;
import com.ralledex.fansv5.message.request.LoginRequest;
import com.ralledex.fansv5.message.request.RegisterRequest;
import com.ralledex.fansv5.message.request.ThirdPartyLoginRequest;
import com.ralledex.fansv5.message.response.*;
import com.ralledex.fansv5.utils.Consts;
import com.ralledex.fansv5.utils.EncodeHandler;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import cn.smssdk.SMSSDK;

public final class Store {
	public static class User {
		public int id, gender, constellation, cityId, groupId, vip, checkInDays;
		public String userName, password, nickName, birthday, sign, platform, platformUserId;
		public String lastCheckIn, lastShake;
		public long coin;
		public boolean hasBackground;
		public final Set<Integer> follows = new LinkedHashSet<Integer>();
		public final Set<Integer> stars = new LinkedHashSet<Integer>();
		public AddressResponse.AddressInfo address;
	}

	public static class StarItem {
		public int id, gender, constellation;
		public String name, birthday, introduction;
		public List<Integer> images = Arrays.asList(1, 2, 3);
	}

	public static class EventItem {
		public int id, userId, refId;
		public long time;
		public String content;
		public boolean isPublic = true;
		public List<Integer> images = new ArrayList<Integer>();
		public final Set<Integer> pluses = new LinkedHashSet<Integer>();
	}

	public static class Comment {
		public int id, eventId, userId;
		public long time;
		public String content;
	}

	public static class Message {
		public int id, senderId, receiverId;
		public boolean system, read;
		public long time;
		public String content;
	}

	public static class Product {
		public int id, priceType, soldCount, repoCount;
		public long price;
		public boolean isReal;
		public String name, description;
		public List<Integer> images = Arrays.asList(1, 2);
	}

	public static class Order {
		public int id, userId, productId, priceType, status;
		public long price, time;
		public boolean gift;
		public String exchangeCode, recipient, contact, zipcode, address, userComment;
	}

	public static class GiftCode {
		public String code, rank;
		public int productId;
		public boolean used;
	}

	public static class Topic {
		public int id;
		public String name;
		public List<Integer> productIds = new ArrayList<Integer>();
		public List<MovieProduct> related = new ArrayList<MovieProduct>();
	}

	/** A film, news article or trace: they share their shape. */
	public static class Article {
		public int id, category, starId, urlType;
		public long time;
		public String title, tag, summary, author, content, url;
		public List<Integer> images = Arrays.asList(1, 2);
	}

	static final int[] CHECKIN_BONUS = { 5, 10, 15, 20, 25, 30, 50 };
	static final int VIP_CHECKIN_BONUS = 10;
	static final String[] FILM_CATEGORIES = { "", "电影", "电视剧", "综艺" };

	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	public final Map<Integer, StarItem> stars = new LinkedHashMap<Integer, StarItem>();
	public final Map<Integer, City> cities = new LinkedHashMap<Integer, City>();
	public final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
	public final Map<Integer, EventItem> events = new LinkedHashMap<Integer, EventItem>();
	public final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
	public final Map<Integer, Message> messages = new LinkedHashMap<Integer, Message>();
	public final Map<Integer, Product> products = new LinkedHashMap<Integer, Product>();
	public final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
	public final Map<String, GiftCode> giftCodes = new LinkedHashMap<String, GiftCode>();
	public final Map<Integer, Topic> topics = new LinkedHashMap<Integer, Topic>();
	public final Map<Integer, Article> films = new LinkedHashMap<Integer, Article>();
	public final Map<Integer, Article> news = new LinkedHashMap<Integer, Article>();
	public final Map<Integer, Article> traces = new LinkedHashMap<Integer, Article>();
	public final Map<Integer, List<Ads>> adsByType = new LinkedHashMap<Integer, List<Ads>>();
	public final List<FansActivity> activities = new ArrayList<FansActivity>();
	/** Event image id -> {width, height}. */
	public final Map<Integer, int[]> eventImages = new LinkedHashMap<Integer, int[]>();
	/** Uploaded pictures by image path, e.g. "users/1/headimage", "eventimages/7". */
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** Session id (the ss-id cookie) -> user id. */
	public final Map<String, Integer> sessions = new HashMap<String, Integer>();
	/** The server's own e-mail verification codes, by lower-cased address. */
	public final Map<String, String> emailCodes = new HashMap<String, String>();

	/** What GET /latestversion answers; newer than the app's versionCode 1 means an update. */
	public int latestVersionCode = 1;
	public String latestVersion = "1.0";

	public String rootUrl = "";
	int nextId = 1000;
	final Random random = new Random();

	int id() {
		return nextId++;
	}

	/** Wall-clock time. Not System.currentTimeMillis(): under Robolectric that reads the paused
	 * SystemClock (near 1970) in code it loads, while java.util.Date keeps the real clock, as the
	 * app's Calendar does. */
	static long now() {
		return new Date().getTime();
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(ms);
	}

	static String day(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(ms);
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** Name filters: "" and the "null" an unset filter expands to match everything. */
	static boolean matches(String value, String filter) {
		return empty(filter) || "null".equals(filter) || (value != null && value.contains(filter.trim()));
	}

	// region paging
	static <T> List<T> page(List<T> all, int offset, int limit) {
		int from = Math.min(Math.max(offset, 0), all.size());
		int to = limit <= 0 ? all.size() : (int) Math.min((long) from + limit, all.size());
		return new ArrayList<T>(all.subList(from, to));
	}

	static <R extends BaseResponse> R ok(R r) {
		r.ResponseStatus = new ResponseStatus();
		return r;
	}

	/** Fills a list response's DataList, Count (all matches), Offset and Limit, as it has them. */
	static <R extends BaseResponse> R list(R r, List<?> all, int offset, int limit) {
		set(r, "DataList", offset < 0 ? all : page(all, offset, limit));
		set(r, "Count", all.size());
		set(r, "Offset", Math.max(offset, 0));
		set(r, "Limit", limit);
		return ok(r);
	}

	/** Copies the fields two message classes share (by their JSON names). */
	static <T> T convert(Object from, Class<T> to) {
		return Http.JSON.convertValue(from, to);
	}

	private static void set(Object o, String name, Object value) {
		try {
			Field f = o.getClass().getField(name);
			f.set(o, value);
		} catch (NoSuchFieldException e) {
			// this response has no such field
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
	// endregion

	// region accounts
	User user(int id) {
		return found(users, id, "用户不存在");
	}

	User findAccount(String userName) {
		for (User u : users.values()) {
			if (u.userName != null && userName != null && u.userName.equalsIgnoreCase(userName.trim()))
				return u;
		}
		return null;
	}

	public String newSession(int userId) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, userId);
		return sid;
	}

	User newUser(String userName, String password, String nickName) {
		User u = new User();
		u.id = id();
		u.userName = userName;
		u.password = password;
		u.nickName = nickName;
		users.put(u.id, u);
		return u;
	}

	RegisterResponse register(RegisterRequest r, boolean byEmail) {
		String name = r.UserName == null ? "" : r.UserName.trim();
		if (byEmail ? !name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : !name.matches("[0-9-+]{9,15}"))
			throw bad(byEmail ? "邮箱格式错误" : "手机号格式错误");
		if (empty(r.Password))
			throw bad("密码不能为空");
		if (findAccount(name) != null)
			throw bad("该账号已注册");
		if (!byEmail && (r.VerifyCode == null || !SMSSDK.verify("86", name, r.VerifyCode.trim())))
			throw bad("验证码错误");
		String nick = byEmail ? name.substring(0, name.indexOf('@')) : "粉丝" + name.substring(name.length() - 4);
		User u = newUser(name, r.Password, nick);
		RegisterResponse resp = ok(new RegisterResponse());
		resp.UserId = u.id;
		resp.Nickname = u.nickName;
		return resp;
	}

	LoginResponse login(LoginRequest r) {
		User u = findAccount(r.UserName);
		if (u == null || u.password == null || !u.password.equals(r.Password))
			throw bad("账号或密码错误");
		return loginResponse(u, null);
	}

	LoginResponse thirdPartyLogin(String platform, ThirdPartyLoginRequest r) {
		if (empty(r.UserId))
			throw bad("第三方账号无效");
		User found = null;
		for (User u : users.values()) {
			if (platform.equals(u.platform) && r.UserId.equals(u.platformUserId))
				found = u;
		}
		if (found == null) {
			String tail = r.UserId.length() > 4 ? r.UserId.substring(r.UserId.length() - 4) : r.UserId;
			found = newUser(null, null, platform + "用户" + tail);
			found.platform = platform;
			found.platformUserId = r.UserId;
		}
		return loginResponse(found, empty(r.Token) ? UUID.randomUUID().toString() : r.Token);
	}

	LoginResponse loginResponse(User u, String token) {
		LoginResponse resp = ok(new LoginResponse());
		resp.UserId = u.id;
		resp.Token = token;
		resp.Nickname = u.nickName;
		resp.HeadImage = headImage(u.id);
		resp.Vip = u.vip;
		return resp;
	}

	String headImage(int userId) {
		return String.format(Consts.USER_HEAD_IMAGE_FORMATTER, rootUrl, userId);
	}

	BaseResponse sendEmailCode(String email) {
		User u = findAccount(email);
		if (u == null || !u.userName.contains("@"))
			throw bad("账号不存在");
		String code = String.format("%06d", random.nextInt(1000000));
		emailCodes.put(u.userName.toLowerCase(), code);
		StubServer.log("e-mail verification code for " + u.userName + ": " + code);
		return ok(new BaseResponse());
	}

	BaseResponse changePassword(ChangePasswordRequest r) {
		User u = findAccount(r.UserName);
		if (u == null)
			throw bad("账号不存在");
		if (empty(r.NewPassword))
			throw bad("新密码不能为空");
		String code = r.VerifyCode == null ? "" : r.VerifyCode.trim();
		boolean valid = u.userName.contains("@") ? code.equals(emailCodes.get(u.userName.toLowerCase()))
				: SMSSDK.verify("86", u.userName, code);
		if (!valid)
			throw bad("验证码错误");
		emailCodes.remove(u.userName.toLowerCase());
		u.password = r.NewPassword;
		return ok(new BaseResponse());
	}
	// endregion

	// region users
	static void self(int me, int id) {
		if (me != id)
			throw forbidden("只能修改自己的信息");
	}

	UserInfoResponse userInfo(int me, int id) {
		User u = user(id);
		UserInfoResponse r = ok(new UserInfoResponse());
		r.Id = u.id;
		r.HeadImage = headImage(u.id);
		r.Background = u.hasBackground ? String.format(Consts.USER_BG_IMAGE_FORMATTER, rootUrl, u.id) : null;
		r.UserName = u.userName;
		r.NickName = u.nickName;
		r.Gender = u.gender;
		r.FansCount = followers(u.id).size();
		r.AttentionCount = u.follows.size();
		r.Vip = u.vip;
		r.Coin = u.coin;
		r.Birthday = u.birthday;
		r.Constellation = u.constellation;
		r.City = cities.get(u.cityId);
		r.Sign = u.sign;
		r.Group = groups.get(u.groupId);
		r.IsAttention = users.get(me) != null && users.get(me).follows.contains(u.id);
		return r;
	}

	BaseResponse changeUserInfo(int me, int id, ChangeUserInfoRequest r) {
		self(me, id);
		User u = user(id);
		if ((r.Mask & Consts.MASK_NICKNAME) != 0 && empty(r.NickName))
			throw bad("昵称不能为空");
		if ((r.Mask & Consts.MASK_BIRTHDAY) != 0 && (r.Birthday == null || !r.Birthday.matches("\\d{4}-\\d{2}-\\d{2}")))
			throw bad("生日格式错误");
		if ((r.Mask & Consts.MASK_GENDER) != 0 && (r.Gender < Consts.GENDER_UNKNOWN || r.Gender > Consts.GENDER_FEMALE))
			throw bad("性别无效");
		if ((r.Mask & Consts.MASK_CITY) != 0 && !cities.containsKey(r.CityId))
			throw bad("城市不存在");
		if ((r.Mask & Consts.MASK_CONSTELLATION) != 0 && (r.Constellation < 0 || r.Constellation > 12))
			throw bad("星座无效");
		if ((r.Mask & Consts.MASK_NICKNAME) != 0)
			u.nickName = r.NickName.trim();
		if ((r.Mask & Consts.MASK_SIGN) != 0)
			u.sign = r.Sign;
		if ((r.Mask & Consts.MASK_BIRTHDAY) != 0)
			u.birthday = r.Birthday;
		if ((r.Mask & Consts.MASK_GENDER) != 0)
			u.gender = r.Gender;
		if ((r.Mask & Consts.MASK_CITY) != 0)
			u.cityId = r.CityId;
		if ((r.Mask & Consts.MASK_CONSTELLATION) != 0)
			u.constellation = r.Constellation;
		return ok(new BaseResponse());
	}

	BaseResponse upload(int me, int id, String kind, byte[] data) {
		self(me, id);
		user(id);
		uploads.put("users/" + id + "/" + kind, data);
		if (kind.equals("background"))
			users.get(id).hasBackground = true;
		return ok(new BaseResponse());
	}

	List<Integer> followers(int id) {
		List<Integer> ids = new ArrayList<Integer>();
		for (User u : users.values()) {
			if (u.follows.contains(id))
				ids.add(u.id);
		}
		return ids;
	}

	Fan fan(int me, User u) {
		Fan f = new Fan();
		f.Id = u.id;
		f.NickName = u.nickName;
		f.HeadImage = headImage(u.id);
		f.Gender = u.gender;
		f.Constellation = u.constellation;
		f.Birthday = u.birthday;
		f.IsAttention = users.get(me) != null && users.get(me).follows.contains(u.id);
		return f;
	}

	List<Fan> fans(int me, Iterable<Integer> ids) {
		List<Fan> list = new ArrayList<Fan>();
		for (Integer id : ids) {
			if (users.containsKey(id))
				list.add(fan(me, users.get(id)));
		}
		return list;
	}

	FanListResponse attentions(int me, int id, int offset, int limit) {
		return list(new FanListResponse(), fans(me, user(id).follows), offset, limit);
	}

	FanListResponse followersOf(int me, int id, int offset, int limit) {
		user(id);
		return list(new FanListResponse(), fans(me, followers(id)), offset, limit);
	}

	BaseResponse follow(int me, int id, int target, boolean on) {
		self(me, id);
		if (target == me)
			throw bad("不能关注自己");
		user(target);
		if (on)
			user(me).follows.add(target);
		else
			user(me).follows.remove(target);
		return ok(new BaseResponse());
	}

	FanListResponse searchFans(int me, int offset, int limit, String name, int cityId, int groupId) {
		List<Fan> list = new ArrayList<Fan>();
		for (User u : users.values()) {
			if (u.id != me && matches(u.nickName, name) && (cityId <= 0 || u.cityId == cityId)
					&& (groupId <= 0 || u.groupId == groupId))
				list.add(fan(me, u));
		}
		return list(new FanListResponse(), list, offset, limit);
	}

	int hotValue(User u) {
		int hot = 0;
		for (EventItem e : events.values()) {
			if (e.userId == u.id)
				hot += 10 + 5 * e.pluses.size() + 3 * commentCount(e.id);
		}
		return hot;
	}

	FansRankResponse leaderboard(int me, boolean hot, int offset, int limit) {
		List<FansRank> list = new ArrayList<FansRank>();
		for (User u : users.values()) {
			FansRank r = convert(fan(me, u), FansRank.class);
			r.Value = hot ? hotValue(u) : followers(u.id).size();
			list.add(r);
		}
		Collections.sort(list, new Comparator<FansRank>() {
			@Override
			public int compare(FansRank a, FansRank b) {
				return a.Value != b.Value ? b.Value - a.Value : a.Id - b.Id;
			}
		});
		return list(new FansRankResponse(), list, offset, limit);
	}
	// endregion

	// region stars, cities, groups
	StarItem star(int id) {
		return found(stars, id, "明星不存在");
	}

	Star starInfo(int me, StarItem s) {
		Star r = convert(starDetail(me, s.id), Star.class);
		r.ImageHref = String.format(Consts.STAR_HEAD_IMAGE_FORMATTER, rootUrl, s.id);
		return r;
	}

	StarListResponse starList(int me, int offset, int limit, String name) {
		List<Star> list = new ArrayList<Star>();
		for (StarItem s : stars.values()) {
			if (matches(s.name, name))
				list.add(starInfo(me, s));
		}
		return list(new StarListResponse(), list, offset, limit);
	}

	StarListResponse followedStars(int me, int userId) {
		List<Star> list = new ArrayList<Star>();
		for (Integer id : user(userId).stars) {
			list.add(starInfo(me, star(id)));
		}
		return list(new StarListResponse(), list, 0, 0);
	}

	StarDetailResponse starDetail(int me, int id) {
		StarItem s = star(id);
		StarDetailResponse r = ok(new StarDetailResponse());
		r.Id = s.id;
		r.Name = s.name;
		r.Introduction = s.introduction;
		r.Birthday = s.birthday;
		r.Gender = s.gender;
		r.Images = s.images;
		r.IsAttention = user(me).stars.contains(s.id);
		r.Constellation = s.constellation;
		return r;
	}

	BaseResponse followStar(int me, int id, int starId, boolean on) {
		self(me, id);
		star(starId);
		if (on)
			user(me).stars.add(starId);
		else
			user(me).stars.remove(starId);
		return ok(new BaseResponse());
	}

	CityListResponse cityList(int offset, int limit, String name) {
		List<City> list = new ArrayList<City>();
		for (City c : cities.values()) {
			if (matches(c.Name, name))
				list.add(c);
		}
		return list(new CityListResponse(), list, offset, limit);
	}

	GroupListResponse groupList(int offset, int limit, int starId, String name) {
		List<Group> list = new ArrayList<Group>();
		for (Group g : groups.values()) {
			if ((starId <= 0 || g.StarId == starId) && matches(g.Name, name))
				list.add(g);
		}
		return list(new GroupListResponse(), list, offset, limit);
	}

	BaseResponse joinGroup(int me, int groupId, int userId) {
		self(me, userId);
		if (!groups.containsKey(groupId))
			throw bad("群组不存在");
		user(me).groupId = groupId;
		return ok(new BaseResponse());
	}

	BaseResponse leaveGroup(int me, int groupId, int userId) {
		self(me, userId);
		if (user(me).groupId != groupId)
			throw bad("你不在该群组中");
		user(me).groupId = 0;
		return ok(new BaseResponse());
	}

	CreateGroupResponse createGroup(int me, int starId, String name) {
		if (empty(name))
			throw bad("群组名称不能为空");
		for (Group g : groups.values()) {
			if (g.Name.equals(name.trim()))
				throw bad("群组名称已存在");
		}
		Group g = addGroup(starId > 0 ? star(starId) : null, name.trim(), me, now());
		user(me).groupId = g.Id;
		CreateGroupResponse r = ok(new CreateGroupResponse());
		r.Id = g.Id;
		return r;
	}

	Group addGroup(StarItem s, String name, int creator, long time) {
		Group g = new Group();
		g.Id = id();
		g.StarId = s == null ? 0 : s.id;
		g.StarName = s == null ? null : s.name;
		g.Name = name;
		g.CreateTime = time(time);
		g.CreateUserId = creator;
		groups.put(g.Id, g);
		return g;
	}
	// endregion

	// region events
	EventItem event(int id) {
		return found(events, id, "动态不存在或已删除");
	}

	int commentCount(int eventId) {
		int n = 0;
		for (Comment c : comments.values()) {
			if (c.eventId == eventId)
				n++;
		}
		return n;
	}

	Event eventInfo(int me, EventItem e, boolean withRef) {
		Event r = new Event();
		User u = users.get(e.userId);
		r.Id = e.id;
		r.UserId = e.userId;
		r.CreateTime = time(e.time);
		r.NickName = u.nickName;
		r.Vip = u.vip > 0;
		r.CommentCount = commentCount(e.id);
		r.PlusCount = e.pluses.size();
		r.IsPublic = e.isPublic;
		r.IsPlus = e.pluses.contains(me);
		r.Content = e.content;
		r.Images = new ArrayList<Integer>(e.images);
		r.ImageSizes = new ArrayList<ImageSize>();
		for (Integer img : e.images) {
			ImageSize size = new ImageSize();
			size.Width = eventImages.get(img)[0];
			size.Height = eventImages.get(img)[1];
			r.ImageSizes.add(size);
		}
		for (EventItem other : events.values()) {
			if (other.refId == e.id)
				r.RefCount++;
		}
		r.RefId = e.refId;
		if (withRef && events.containsKey(e.refId))
			r.RefEvent = eventInfo(me, events.get(e.refId), false);
		return r;
	}

	/** Events the viewer may see whose author is in authors (null: anyone), newest first. */
	EventListResponse feed(int me, Set<Integer> authors, int offset, int limit) {
		List<Event> list = new ArrayList<Event>();
		List<EventItem> items = new ArrayList<EventItem>(events.values());
		Collections.sort(items, new Comparator<EventItem>() {
			@Override
			public int compare(EventItem a, EventItem b) {
				return a.time != b.time ? Long.compare(b.time, a.time) : b.id - a.id;
			}
		});
		for (EventItem e : items) {
			if ((authors == null || authors.contains(e.userId)) && (e.isPublic || e.userId == me))
				list.add(eventInfo(me, e, true));
		}
		return list(new EventListResponse(), list, offset, limit);
	}

	EventListResponse attentionFeed(int me, int offset, int limit) {
		Set<Integer> authors = new LinkedHashSet<Integer>(user(me).follows);
		authors.add(me);
		return feed(me, authors, offset, limit);
	}

	EventListResponse groupFeed(int me, int offset, int limit) {
		Set<Integer> authors = new LinkedHashSet<Integer>();
		int group = user(me).groupId;
		for (User u : users.values()) {
			if (group != 0 && u.groupId == group)
				authors.add(u.id);
		}
		return feed(me, authors, offset, limit);
	}

	EventListResponse userFeed(int me, int userId, int offset, int limit) {
		user(userId);
		return feed(me, Collections.singleton(userId), offset, limit);
	}

	EventImageResponse addEventImage(byte[] data) {
		int[] size = Http.size(data);
		int id = id();
		eventImages.put(id, size == null ? new int[] { 640, 480 } : size);
		uploads.put("eventimages/" + id, data);
		EventImageResponse r = ok(new EventImageResponse());
		r.Id = id;
		return r;
	}

	EventImageResponse createEvent(int me, String content, List<Integer> images, boolean isPublic, int refId) {
		content = content == null ? "" : content.trim();
		for (Integer img : images) {
			if (!eventImages.containsKey(img))
				throw bad("图片不存在");
		}
		if (refId > 0) {
			EventItem ref = event(refId);
			refId = events.containsKey(ref.refId) ? ref.refId : ref.id;
		} else if (content.isEmpty() && images.isEmpty()) {
			throw bad("内容不能为空");
		}
		EventItem e = addEvent(me, now(), content, images, refId);
		e.isPublic = isPublic;
		EventImageResponse r = ok(new EventImageResponse());
		r.Id = e.id;
		return r;
	}

	EventItem addEvent(int userId, long time, String content, List<Integer> images, int refId) {
		EventItem e = new EventItem();
		e.id = id();
		e.userId = userId;
		e.time = time;
		e.content = content;
		e.images = new ArrayList<Integer>(images);
		e.refId = refId;
		events.put(e.id, e);
		return e;
	}

	BaseResponse deleteEvent(int me, int id) {
		if (event(id).userId != me)
			throw forbidden("只能删除自己的动态");
		events.remove(id);
		for (Comment c : new ArrayList<Comment>(comments.values())) {
			if (c.eventId == id)
				comments.remove(c.id);
		}
		return ok(new BaseResponse());
	}

	BaseResponse plus(int me, int id, int userId, boolean on) {
		self(me, userId);
		if (on)
			event(id).pluses.add(me);
		else
			event(id).pluses.remove(me);
		return ok(new BaseResponse());
	}

	EventCommentListResponse commentList(int eventId, int offset, int limit) {
		event(eventId);
		List<EventComment> list = new ArrayList<EventComment>();
		for (Comment c : comments.values()) {
			if (c.eventId != eventId)
				continue;
			EventComment r = new EventComment();
			r.Id = c.id;
			r.EventId = c.eventId;
			r.UserId = c.userId;
			r.NickName = users.get(c.userId).nickName;
			r.Content = c.content;
			r.CreateTime = time(c.time);
			list.add(0, r);
		}
		return list(new EventCommentListResponse(), list, offset, limit);
	}

	BaseResponse comment(int me, int eventId, String content) {
		if (empty(content))
			throw bad("评论内容不能为空");
		event(eventId);
		addComment(eventId, me, content.trim(), now());
		return ok(new BaseResponse());
	}

	Comment addComment(int eventId, int userId, String content, long time) {
		Comment c = new Comment();
		c.id = id();
		c.eventId = eventId;
		c.userId = userId;
		c.content = content;
		c.time = time;
		comments.put(c.id, c);
		return c;
	}

	BaseResponse deleteComment(int me, int id) {
		Comment c = found(comments, id, "评论不存在");
		EventItem e = events.get(c.eventId);
		if (c.userId != me && (e == null || e.userId != me))
			throw forbidden("只能删除自己的评论");
		comments.remove(id);
		return ok(new BaseResponse());
	}
	// endregion

	// region messages
	GetMessagesResponse messageList(int me, boolean system, boolean unreadOnly, int offset, int limit) {
		List<GetMessagesResponse.MessageInfo> list = new ArrayList<GetMessagesResponse.MessageInfo>();
		for (Message m : messages.values()) {
			if (m.receiverId != me || m.system != system || (unreadOnly && m.read))
				continue;
			GetMessagesResponse.MessageInfo r = new GetMessagesResponse.MessageInfo();
			r.Id = m.id;
			r.SenderId = m.senderId;
			r.ReceiverId = m.receiverId;
			r.SenderName = m.system ? "系统消息" : users.get(m.senderId).nickName;
			r.ReceiverName = users.get(m.receiverId).nickName;
			r.IsRead = m.read;
			r.Content = m.content;
			r.CreateTime = time(m.time);
			list.add(0, r);
		}
		return list(new GetMessagesResponse(), list, offset, limit);
	}

	GetMsgUnReadCountResponse unreadCount(int me) {
		GetMsgUnReadCountResponse r = ok(new GetMsgUnReadCountResponse());
		for (Message m : messages.values()) {
			if (m.receiverId == me && !m.read) {
				if (m.system)
					r.SystemCount++;
				else
					r.Count++;
			}
		}
		return r;
	}

	CreateMessageResponse sendMessage(int me, int receiverId, String content) {
		if (empty(content))
			throw bad("消息内容不能为空");
		if (receiverId == me)
			throw bad("不能给自己发消息");
		user(receiverId);
		CreateMessageResponse r = ok(new CreateMessageResponse());
		r.Id = addMessage(me, receiverId, content.trim(), now(), false).id;
		return r;
	}

	Message addMessage(int senderId, int receiverId, String content, long time, boolean read) {
		Message m = new Message();
		m.id = id();
		m.senderId = senderId;
		m.receiverId = receiverId;
		m.system = senderId == 0;
		m.content = content;
		m.time = time;
		m.read = read;
		messages.put(m.id, m);
		return m;
	}

	/** Marks read (or deletes) the listed messages the viewer received; others are left alone. */
	BaseResponse markOrDelete(int me, List<Integer> ids, boolean delete) {
		for (Integer id : ids) {
			Message m = messages.get(id);
			if (m == null || m.receiverId != me)
				continue;
			if (delete)
				messages.remove(id);
			else
				m.read = true;
		}
		return ok(new BaseResponse());
	}
	// endregion

	// region check-in and shake
	CheckInStatusResponse checkInStatus(int me) {
		User u = user(me);
		String today = day(now());
		boolean checked = today.equals(u.lastCheckIn);
		int days = streak(u);
		CheckInStatusResponse r = ok(new CheckInStatusResponse());
		r.Days = days;
		r.IsCheckIn = checked;
		r.Bonus = CHECKIN_BONUS[Math.min(checked ? days : days + 1, 7) - 1];
		r.IsVip = u.vip > 0;
		r.VipBonus = u.vip > 0 ? VIP_CHECKIN_BONUS : 0;
		r.Vip = u.vip;
		r.BonusList = new ArrayList<Integer>();
		for (int b : CHECKIN_BONUS)
			r.BonusList.add(b);
		return r;
	}

	/** Days in a row up to today or yesterday; 0 when the row is broken. */
	int streak(User u) {
		long now = now();
		boolean recent = day(now).equals(u.lastCheckIn) || day(now - 24L * 3600 * 1000).equals(u.lastCheckIn);
		return recent ? u.checkInDays : 0;
	}

	CheckInResponse checkIn(int me) {
		User u = user(me);
		String today = day(now());
		if (today.equals(u.lastCheckIn))
			throw bad("今天已经签到过了");
		u.checkInDays = streak(u) + 1;
		u.lastCheckIn = today;
		CheckInResponse r = ok(new CheckInResponse());
		r.Days = u.checkInDays;
		r.Bonus = CHECKIN_BONUS[Math.min(u.checkInDays, 7) - 1];
		r.VipBonus = u.vip > 0 ? VIP_CHECKIN_BONUS : 0;
		u.coin += r.Bonus + r.VipBonus;
		return r;
	}

	ShakeResponse shake(int me) {
		User u = user(me);
		String today = day(now());
		if (today.equals(u.lastShake))
			throw bad("今天已经摇过了，明天再来吧");
		u.lastShake = today;
		ShakeResponse r = ok(new ShakeResponse());
		r.ShakeResultCoin = 1 + random.nextInt(20);
		u.coin += r.ShakeResultCoin;
		r.LeftCoin = u.coin;
		return r;
	}
	// endregion

	// region shop
	Product product(int id) {
		return found(products, id, "商品不存在");
	}

	/** canExchangeOnly: star-coin products in stock that the viewer's coins pay for. */
	GetShopProductListResponse productList(int me, int offset, int limit, boolean canExchangeOnly) {
		List<ListShopProductInfo> list = new ArrayList<ListShopProductInfo>();
		for (Product p : products.values()) {
			if (!canExchangeOnly || (p.priceType == Consts.PRICTTYPE_STARCOIN && p.repoCount > 0 && p.price <= user(me).coin))
				list.add(convert(productDetail(p.id), ListShopProductInfo.class));
		}
		return list(new GetShopProductListResponse(), list, offset, limit);
	}

	GetShopProductResponse productDetail(int id) {
		Product p = product(id);
		GetShopProductResponse r = ok(new GetShopProductResponse());
		r.Id = p.id;
		r.Name = p.name;
		r.Description = p.description;
		r.Price = p.price;
		r.PriceType = p.priceType;
		r.Images = p.images;
		r.IsReal = p.isReal;
		r.SoldCount = p.soldCount;
		r.RepoCount = p.repoCount;
		return r;
	}

	AddressResponse address(int me) {
		List<AddressResponse.AddressInfo> list = new ArrayList<AddressResponse.AddressInfo>();
		if (user(me).address != null)
			list.add(user(me).address);
		return list(new AddressResponse(), list, -1, 0);
	}

	/** Real goods need the whole address, which becomes the user's default address. */
	Order newOrder(int me, Product p, String recipient, String contact, String zipcode, String address, String comment) {
		if (p.repoCount <= 0)
			throw bad("库存不足");
		if (p.isReal && (empty(recipient) || empty(contact) || empty(zipcode) || empty(address)))
			throw bad("请填写完整的收货地址");
		Order o = new Order();
		o.id = id();
		o.userId = me;
		o.productId = p.id;
		o.time = now();
		if (p.isReal) {
			o.recipient = recipient;
			o.contact = contact;
			o.zipcode = zipcode;
			o.address = address;
			AddressResponse.AddressInfo a = new AddressResponse.AddressInfo();
			a.Id = me;
			a.IsDefault = true;
			a.Recipient = recipient;
			a.Contact = contact;
			a.Zipcode = zipcode;
			a.Address = address;
			user(me).address = a;
		}
		o.userComment = comment;
		return o;
	}

	CreateShopOrderResponse createOrder(int me, CreateShopOrderRequest r) {
		Product p = product(r.ProductId);
		Order o = newOrder(me, p, r.Recipient, r.Contact, r.Zipcode, r.Address, r.UserComment);
		o.price = p.price;
		o.priceType = p.priceType;
		if (p.priceType == Consts.PRICTTYPE_STARCOIN) {
			User u = user(me);
			if (u.coin < p.price)
				throw bad(String.format("星币不足，需要%d星币，你只有%d星币", p.price, u.coin));
			u.coin -= p.price;
			o.status = ListShopOrderInfo.ShopOrderStatus.Finish.mValue;
			p.soldCount++;
			p.repoCount--;
		} else {
			o.status = ListShopOrderInfo.ShopOrderStatus.New.mValue;
		}
		orders.put(o.id, o);
		CreateShopOrderResponse resp = ok(new CreateShopOrderResponse());
		resp.Id = o.id;
		return resp;
	}

	Order order(int me, int id) {
		Order o = orders.get(id);
		if (o == null || o.userId != me)
			throw bad("订单不存在");
		return o;
	}

	GetShopOrderListResponse orderList(int me, int offset, int limit, int type) {
		List<ListShopOrderInfo> list = new ArrayList<ListShopOrderInfo>();
		for (Order o : orders.values()) {
			boolean all = type == GetShopOrderListResponse.OrderListType.All.mValue;
			boolean coin = type == GetShopOrderListResponse.OrderListType.Coin.mValue
					&& o.priceType == Consts.PRICTTYPE_STARCOIN;
			boolean exchange = type == GetShopOrderListResponse.OrderListType.Exchange.mValue && o.gift;
			boolean yuan = type == GetShopOrderListResponse.OrderListType.Yuan.mValue
					&& !o.gift && o.priceType == Consts.PRICTTYPE_ALIPAY;
			if (o.userId != me || !(all || coin || exchange || yuan))
				continue;
			list.add(0, convert(orderDetail(me, o.id), ListShopOrderInfo.class));
		}
		return list(new GetShopOrderListResponse(), list, offset, limit);
	}

	GetShopOrderResponse orderDetail(int me, int id) {
		Order o = order(me, id);
		Product p = products.get(o.productId);
		GetShopOrderResponse r = ok(new GetShopOrderResponse());
		r.Id = o.id;
		r.ProductId = o.productId;
		r.Name = p.name;
		r.CreateTime = time(o.time);
		r.PriceType = o.priceType;
		r.Price = o.price;
		r.Description = p.description;
		r.IsReal = p.isReal;
		r.Images = p.images;
		r.Recipient = o.recipient;
		r.Contact = o.contact;
		r.Zipcode = o.zipcode;
		r.Address = o.address;
		r.UserComment = o.userComment;
		r.ExchangeCode = o.exchangeCode;
		r.Status = o.status;
		return r;
	}

	GetAlipayResponse alipay(int me, int id) {
		Order o = order(me, id);
		if (o.priceType != Consts.PRICTTYPE_ALIPAY)
			throw bad("该订单不需要支付宝支付");
		if (o.status != ListShopOrderInfo.ShopOrderStatus.New.mValue)
			throw bad("该订单已支付或已取消");
		Product p = products.get(o.productId);
		GetAlipayResponse r = ok(new GetAlipayResponse());
		r.PayInfo = String.format("partner=\"2088000000000000\"&seller_id=\"shop@example.com\"&out_trade_no=\"%d\""
				+ "&subject=\"%s\"&body=\"%s\"&total_fee=\"%.2f\"&notify_url=\"%s/alipay/notify\""
				+ "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"",
				o.id, p.name, p.name, o.price / 100.0, rootUrl);
		return r;
	}

	GiftCode giftCode(String code) {
		GiftCode g = code == null ? null : giftCodes.get(code.trim());
		if (g == null)
			throw bad("兑换码无效");
		if (g.used)
			throw bad("该兑换码已经使用过了");
		return g;
	}

	GiftInfoResponse giftInfo(String code) {
		GiftCode g = giftCode(code);
		GiftInfoResponse r = convert(productDetail(g.productId), GiftInfoResponse.class);
		r.Rank = g.rank;
		return r;
	}

	BaseResponse exchangeGift(int me, GiftExchangeRequest r) {
		GiftCode g = giftCode(r.ExchangeCode);
		Product p = product(g.productId);
		Order o = newOrder(me, p, r.Recipient, r.Contact, r.Zipcode, r.Address, r.Comments);
		o.gift = true;
		o.exchangeCode = g.code;
		o.priceType = Consts.PRICTTYPE_STARCOIN;
		o.status = ListShopOrderInfo.ShopOrderStatus.Finish.mValue;
		g.used = true;
		p.soldCount++;
		p.repoCount--;
		orders.put(o.id, o);
		return ok(new BaseResponse());
	}
	// endregion

	// region topics, films, news, traces, ads, activities
	Topic topic(int id) {
		return found(topics, id, "专题不存在");
	}

	List<MovieProduct> topicProducts(Topic t) {
		List<MovieProduct> list = new ArrayList<MovieProduct>();
		for (Integer id : t.productIds) {
			list.add(convert(productDetail(id), MovieProduct.class));
		}
		return list;
	}

	MovieProductRecommendedResponse topicList(int offset, int limit) {
		List<MovieProductRecommended> list = new ArrayList<MovieProductRecommended>();
		for (Topic t : topics.values()) {
			MovieProductRecommended r = new MovieProductRecommended();
			r.Id = t.id;
			r.Name = t.name;
			r.ProductList = page(topicProducts(t), 0, 4);
			r.RelatedList = page(t.related, 0, 4);
			list.add(r);
		}
		return list(new MovieProductRecommendedResponse(), list, offset, limit);
	}

	MovieProductListResponse topicItems(int id, boolean related, int offset, int limit) {
		Topic t = topic(id);
		return list(new MovieProductListResponse(), related ? t.related : topicProducts(t), offset, limit);
	}

	/** The item with this id; 400 with the message when there is none. */
	static <T> T found(Map<Integer, T> all, int id, String missing) {
		T item = all.get(id);
		if (item == null)
			throw bad(missing);
		return item;
	}

	static List<Article> newestFirst(Iterable<Article> all) {
		List<Article> list = new ArrayList<Article>();
		for (Article a : all)
			list.add(a);
		Collections.sort(list, new Comparator<Article>() {
			@Override
			public int compare(Article a, Article b) {
				return Long.compare(b.time, a.time);
			}
		});
		return list;
	}

	VideoListResponse filmList(int category, int offset, int limit) {
		List<Video> list = new ArrayList<Video>();
		for (Article a : newestFirst(films.values())) {
			if (category <= 0 || a.category == category)
				list.add(convert(filmDetail(a.id), Video.class));
		}
		return list(new VideoListResponse(), list, offset, limit);
	}

	VideoRecommendedResponse recentFilms() {
		List<VideoRecommended> list = new ArrayList<VideoRecommended>();
		for (int c = 1; c < FILM_CATEGORIES.length; c++) {
			VideoRecommended r = new VideoRecommended();
			r.Category = c;
			r.Name = FILM_CATEGORIES[c];
			r.DataList = page(filmList(c, 0, 4).DataList, 0, 4);
			list.add(r);
		}
		return list(new VideoRecommendedResponse(), list, -1, 0);
	}

	VideoDetailResponse filmDetail(int id) {
		Article a = found(films, id, "影片不存在");
		VideoDetailResponse r = ok(new VideoDetailResponse());
		r.Id = a.id;
		r.Title = a.title;
		r.Tag = a.tag;
		r.Summury = a.summary;
		r.CreateTime = time(a.time);
		r.Content = a.content;
		r.Images = a.images;
		r.UrlType = a.urlType;
		r.Type = a.category;
		r.Url = a.url;
		return r;
	}

	NewsListResponse newsList(int offset, int limit) {
		List<News> list = new ArrayList<News>();
		for (Article a : newestFirst(news.values())) {
			list.add(convert(newsDetail(a.id), News.class));
		}
		return list(new NewsListResponse(), list, offset, limit);
	}

	NewDetailResponse newsDetail(int id) {
		Article a = found(news, id, "新闻不存在");
		NewDetailResponse r = ok(new NewDetailResponse());
		r.Id = a.id;
		r.Title = a.title;
		r.Tag = a.tag;
		r.Summury = a.summary;
		r.Author = a.author;
		r.CreateTime = time(a.time);
		r.Content = a.content;
		r.Images = a.images;
		return r;
	}

	/** Traces from start (inclusive) to end (exclusive), "yyyy-MM-dd", by time. */
	TraceListResponse traceList(int me, String start, String end, boolean attentionOnly, int offset, int limit) {
		long from = parseDay(start, Long.MIN_VALUE), to = parseDay(end, Long.MAX_VALUE);
		List<Article> items = newestFirst(traces.values());
		Collections.reverse(items);
		List<Trace> list = new ArrayList<Trace>();
		for (Article a : items) {
			if (a.time < from || a.time >= to || (attentionOnly && !user(me).stars.contains(a.starId)))
				continue;
			list.add(convert(traceDetail(a.id), Trace.class));
		}
		return list(new TraceListResponse(), list, offset, limit);
	}

	static long parseDay(String s, long otherwise) {
		try {
			return empty(s) ? otherwise : new SimpleDateFormat("yyyy-MM-dd").parse(s.trim()).getTime();
		} catch (ParseException e) {
			throw bad("日期格式错误: " + s);
		}
	}

	TraceDetailResponse traceDetail(int id) {
		Article a = found(traces, id, "行程不存在");
		TraceDetailResponse r = ok(new TraceDetailResponse());
		r.Id = a.id;
		r.Title = a.title;
		r.StarName = stars.get(a.starId).name;
		r.Tag = a.tag;
		r.Content = a.content;
		r.EventTime = time(a.time);
		r.StarId = a.starId;
		r.Images = a.images;
		return r;
	}

	AdsListResponse adsList(int type) {
		List<Ads> list = adsByType.get(type);
		return list(new AdsListResponse(), list == null ? new ArrayList<Ads>() : list, -1, 0);
	}

	ActivityListResponse activityList(int offset, int limit) {
		return list(new ActivityListResponse(), activities, offset, limit);
	}
	// endregion

	// region images
	/** The picture at an image path such as "users/3/headimage": uploaded, else generated. */
	byte[] image(String key) {
		byte[] data = uploads.get(key);
		if (data != null)
			return data;
		if (key.startsWith("eventimages/")) {
			int[] size = eventImages.get(Integer.parseInt(key.substring("eventimages/".length())));
			return size == null ? null : Http.png(key, size[0], size[1]);
		}
		if (key.endsWith("/headimage"))
			return Http.png(key, 200, 200);
		if (key.endsWith("/background"))
			return Http.png(key, 720, 400);
		return Http.png(key, 640, 400);
	}

	/** Order pictures are their product's. */
	String imageKey(String path) {
		String key = path.toLowerCase().replaceFirst("^/", "");
		if (key.startsWith("shop/orders/")) {
			String[] parts = key.split("/");
			Order o = orders.get(Integer.parseInt(parts[2]));
			if (o == null)
				return null;
			key = key.replaceFirst("^shop/orders/\\d+", "shop/products/" + o.productId);
		}
		return key;
	}
	// endregion

	// region seed
	static final String[] SURNAMES = { "李", "王", "张", "刘", "陈", "杨", "赵", "黄", "周", "吴", "徐", "孙" };
	static final String[] GIVEN = { "晓雨", "子涵", "浩然", "思琪", "一鸣", "雨桐", "俊杰", "梦瑶", "天宇", "欣怡",
			"嘉怡", "明轩" };
	static final String[] CITY_NAMES = { "鞍山", "北京", "长沙", "成都", "重庆", "大连", "东莞", "佛山", "福州", "广州",
			"贵阳", "哈尔滨", "杭州", "合肥", "济南", "昆明", "兰州", "南昌", "南京", "南宁", "宁波", "青岛", "厦门", "上海",
			"深圳", "沈阳", "石家庄", "苏州", "太原", "天津", "温州", "武汉", "西安", "郑州" };

	void seed() {
		long now = now();
		long hour = 3600L * 1000, dayMs = 24 * hour;
		for (String name : CITY_NAMES) {
			City c = new City();
			c.Id = cities.size() + 1;
			c.Name = name;
			cities.put(c.Id, c);
		}
		Calendar cal = Calendar.getInstance();
		int month = cal.get(Calendar.MONTH);
		for (int i = 1; i <= 36; i++) {
			StarItem s = new StarItem();
			s.id = i;
			s.name = SURNAMES[i % SURNAMES.length] + GIVEN[(i * 5) % GIVEN.length] + (i > 12 ? String.valueOf(i) : "");
			s.gender = i % 2 == 0 ? Consts.GENDER_FEMALE : Consts.GENDER_MALE;
			// stars 1..6 have their birthdays in the current month, so the trace calendar shows cakes
			int m = i <= 6 ? month : (i * 7) % 12;
			s.birthday = String.format("%d-%02d-%02d", 1980 + i % 15, m + 1, 1 + (i * 4) % 28);
			s.constellation = 1 + (i * 7) % 12;
			s.introduction = s.name + "，歌手、演员。出道以来发行多张专辑并参演多部影视作品，深受粉丝喜爱。";
			stars.put(i, s);
		}
		String encoded = EncodeHandler.encode(StubServer.PASSWORD);
		for (int i = 1; i <= 32; i++) {
			User u = new User();
			u.id = i;
			u.userName = i == StubServer.EMAIL_USER_ID ? StubServer.EMAIL_ACCOUNT : String.format("138000000%02d", i);
			u.password = encoded;
			u.nickName = i == StubServer.PHONE_USER_ID ? "测试粉丝" : i == StubServer.EMAIL_USER_ID ? "邮箱粉丝"
					: SURNAMES[i % SURNAMES.length] + GIVEN[(i * 7) % GIVEN.length];
			u.gender = i % 3;
			u.constellation = i % 13;
			u.birthday = String.format("%d-%02d-%02d", 1990 + i % 10, 1 + i % 12, 1 + (i * 3) % 28);
			u.sign = "追星使我快乐 #" + i;
			u.cityId = 1 + i % cities.size();
			u.coin = 100 + 10 * i;
			u.vip = i % 4 == 0 ? 1 : 0;
			users.put(i, u);
		}
		User me = users.get(StubServer.PHONE_USER_ID);
		me.coin = 500;
		me.vip = 1;
		me.hasBackground = true;
		me.checkInDays = 2;
		me.lastCheckIn = day(now - dayMs);
		AddressResponse.AddressInfo address = new AddressResponse.AddressInfo();
		address.Id = me.id;
		address.IsDefault = true;
		address.Recipient = "测试粉丝";
		address.Contact = "13800000001";
		address.Zipcode = "100000";
		address.Address = "北京市朝阳区示例路1号";
		me.address = address;
		for (int i = 3; i <= 27; i++)
			me.follows.add(i);
		for (int i = 1; i <= 5; i++)
			me.stars.add(i);
		for (User u : users.values()) {
			if (u.id >= 4 && u.id <= 30)
				u.follows.add(StubServer.PHONE_USER_ID);
			for (int k = 1; k <= u.id % 5; k++)
				u.follows.add(1 + (u.id + k * 3) % 32);
			u.follows.remove(u.id);
			u.stars.add(1 + u.id % 36);
		}
		users.get(StubServer.EMAIL_USER_ID).follows.add(StubServer.PHONE_USER_ID);
		for (int i = 1; i <= 26; i++) {
			StarItem s = stars.get(1 + (i - 1) % 8);
			addGroup(s, s.name + (i <= 8 ? "后援会" : "粉丝团" + i), 1 + i % 32, now - (60 - i) * dayMs);
		}
		int firstGroup = groups.keySet().iterator().next();
		for (int i = 1; i <= 20; i++)
			users.get(i).groupId = firstGroup;
		users.get(StubServer.EMAIL_USER_ID).groupId = 0;
		int[] authors = { 1, 3, 4, 5, 6 };
		String[] texts = { "今天去看了演唱会，太棒了！", "新专辑单曲循环中", "偶遇明星行程，合影留念", "打卡应援，一起加油",
				"分享几张今天拍的照片", "期待新剧上映！" };
		EventItem[] seeded = new EventItem[60];
		for (int i = 59; i >= 0; i--) {
			List<Integer> imgs = new ArrayList<Integer>();
			for (int k = 0; k < i % 4; k++) {
				int img = id();
				eventImages.put(img, k % 2 == 0 ? new int[] { 640, 480 } : new int[] { 480, 640 });
				imgs.add(img);
			}
			// some events forward an older one
			int ref = i % 9 == 8 && i + 7 < 60 ? seeded[i + 7].id : 0;
			EventItem e = addEvent(authors[i % authors.length], now - (i + 1) * 2 * hour - 5 * 60 * 1000,
					texts[i % texts.length], ref == 0 ? imgs : new ArrayList<Integer>(), ref);
			for (int k = 0; k < i % 6; k++)
				e.pluses.add(3 + (i + k) % 29);
			seeded[i] = e;
		}
		EventItem newest = seeded[0];
		for (int i = 0; i < 25; i++)
			addComment(newest.id, 1 + i % 12, "评论第" + (i + 1) + "条：支持！", newest.time + (i + 1) * 60 * 1000);
		for (EventItem e : new ArrayList<EventItem>(events.values())) {
			if (e.id % 3 == 0)
				addComment(e.id, 3 + e.id % 20, "好棒！", e.time + 30 * 60 * 1000);
		}
		for (int i = 0; i < 22; i++)
			addMessage(3 + i % 10, StubServer.PHONE_USER_ID, "你好，我是" + users.get(3 + i % 10).nickName + "，交个朋友吧 #" + (i + 1),
					now - (22 - i) * 3 * hour, i < 16);
		for (int i = 0; i < 20; i++)
			addMessage(0, StubServer.PHONE_USER_ID, "系统通知 #" + (i + 1) + "：欢迎参加本周粉丝活动，签到可领取星币。",
					now - (20 - i) * 5 * hour, i < 16);
		addMessage(StubServer.PHONE_USER_ID, StubServer.EMAIL_USER_ID, "欢迎加入！", now - hour, false);
		addMessage(0, StubServer.EMAIL_USER_ID, "系统通知：欢迎注册。", now - 2 * hour, false);
		for (int i = 1; i <= 24; i++) {
			Product p = new Product();
			p.id = i;
			p.priceType = i % 2 == 1 ? Consts.PRICTTYPE_STARCOIN : Consts.PRICTTYPE_ALIPAY;
			p.isReal = i % 4 < 2;
			p.name = (p.isReal ? new String[] { "签名海报", "应援手环", "限量T恤", "定制抱枕" }[i % 4]
					: new String[] { "演唱会电子票", "会员月卡", "专属头像框", "数字专辑" }[i % 4]) + " " + i + "号";
			p.price = p.priceType == Consts.PRICTTYPE_STARCOIN ? 50L * i : 990L + 500L * i;
			p.description = p.name + "，" + (p.isReal ? "实物商品，包邮寄送。" : "虚拟商品，兑换后即时到账。");
			p.soldCount = 3 * i;
			p.repoCount = i == 24 ? 0 : 100;
			products.put(i, p);
		}
		products.get(23).price = 99999;
		for (int i = 0; i < 40; i++) {
			Product p = products.get(i < 17 ? 1 + (i % 11) * 2 : i < 34 ? 2 + (i % 11) * 2 : 1 + (i % 11) * 2);
			Order o = new Order();
			o.id = id();
			o.userId = StubServer.PHONE_USER_ID;
			o.productId = p.id;
			o.price = p.price;
			o.priceType = p.priceType;
			o.time = now - (40 - i) * 7 * hour;
			o.status = p.priceType == Consts.PRICTTYPE_ALIPAY && i % 3 == 0 ? ListShopOrderInfo.ShopOrderStatus.New.mValue
					: i % 7 == 0 ? ListShopOrderInfo.ShopOrderStatus.Cancel.mValue : ListShopOrderInfo.ShopOrderStatus.Finish.mValue;
			if (p.isReal) {
				o.recipient = address.Recipient;
				o.contact = address.Contact;
				o.zipcode = address.Zipcode;
				o.address = address.Address;
			}
			if (i >= 34) {
				o.gift = true;
				o.priceType = Consts.PRICTTYPE_STARCOIN;
				o.price = 0;
				o.exchangeCode = String.format("FANS-USED-%04d", i);
				o.status = ListShopOrderInfo.ShopOrderStatus.Finish.mValue;
			}
			orders.put(o.id, o);
		}
		String[][] codes = { { StubServer.VALID_GIFT_CODE, "1", "一等奖" }, { "FANS-GIFT-0002", "3", "二等奖" },
				{ "FANS-GIFT-0003", "2", "三等奖" }, { StubServer.USED_GIFT_CODE, "1", "一等奖" } };
		for (String[] c : codes) {
			GiftCode g = new GiftCode();
			g.code = c[0];
			g.productId = Integer.parseInt(c[1]);
			g.rank = c[2];
			g.used = c[0].equals(StubServer.USED_GIFT_CODE);
			giftCodes.put(g.code, g);
		}
		for (int t = 1; t <= 14; t++) {
			Topic topic = new Topic();
			topic.id = t;
			topic.name = "电影专题 " + t + "：" + new String[] { "星际穿越", "青春物语", "江湖夜雨", "城市之光" }[t % 4];
			for (int k = 0; k < 18; k++)
				topic.productIds.add(1 + (t + k) % 24);
			for (int k = 1; k <= 18; k++) {
				MovieProduct m = new MovieProduct();
				m.Id = t * 100 + k;
				m.Name = topic.name.substring(topic.name.indexOf('：') + 1) + "周边 " + k;
				m.Url = "http://shop.example.com/item/" + m.Id;
				topic.related.add(m);
			}
			topics.put(t, topic);
		}
		String[] tags = { "热门", "独家", "", "新片" };
		for (int i = 1; i <= 66; i++) {
			Article a = new Article();
			a.id = i;
			a.category = 1 + (i - 1) % 3;
			a.title = FILM_CATEGORIES[a.category] + "：精彩片段 " + i;
			a.tag = tags[i % tags.length];
			a.summary = i % 5 == 0 ? null : "明星主演的" + FILM_CATEGORIES[a.category] + "，第" + i + "期精彩看点。";
			a.content = a.title + "\n\n" + "本期内容带你走进拍摄现场，独家花絮抢先看。";
			a.time = now - i * 9 * hour;
			a.urlType = 1;
			a.url = rootUrl + "/films/" + i + "/video.mp4";
			films.put(i, a);
		}
		for (int i = 1; i <= 24; i++) {
			Article a = new Article();
			a.id = i;
			a.title = "娱乐新闻 " + i + "：" + stars.get(1 + i % 36).name + "新动态";
			a.tag = tags[i % tags.length];
			a.summary = stars.get(1 + i % 36).name + "近日现身活动现场，与粉丝热情互动。";
			a.author = "娱乐记者" + SURNAMES[i % SURNAMES.length];
			a.content = a.summary + "\n\n据现场粉丝介绍，活动持续了两个小时，气氛非常热烈。" + "后续行程将陆续公布，敬请期待。";
			a.time = now - i * 11 * hour;
			a.images = i % 3 == 0 ? Arrays.asList(1) : Arrays.asList(1, 2, 3);
			news.put(i, a);
		}
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		first.set(Calendar.HOUR_OF_DAY, 0);
		first.set(Calendar.MINUTE, 0);
		first.set(Calendar.SECOND, 0);
		first.set(Calendar.MILLISECOND, 0);
		int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 1; i <= 24; i++) {
			Article a = new Article();
			a.id = i;
			a.starId = 1 + i % 10;
			a.title = stars.get(a.starId).name + new String[] { "出席发布会", "录制综艺节目", "机场出发", "粉丝见面会" }[i % 4];
			a.tag = "行程";
			a.content = a.title + "，具体时间地点以官方公布为准。";
			Calendar c = (Calendar) first.clone();
			c.add(Calendar.DAY_OF_MONTH, i <= 18 ? (i * 5) % days : i <= 21 ? -i : days + i - 21);
			c.set(Calendar.HOUR_OF_DAY, 9 + i % 10);
			a.time = c.getTimeInMillis();
			traces.put(i, a);
		}
		for (int s = 1; s <= 6; s++) {
			StarItem star = stars.get(s);
			Calendar c = (Calendar) first.clone();
			c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(star.birthday.substring(8)));
			Article a = new Article();
			a.id = 100 + s;
			a.starId = s;
			a.title = star.name + "生日";
			a.tag = "birthday";
			a.content = "今天是" + star.name + "的生日，一起送上祝福吧！";
			a.time = c.getTimeInMillis();
			traces.put(a.id, a);
		}
		String[] links = { "app://shake", "app://award", "app://news/1", "app://star/1", "app://trace/1",
				"app://fans/3", "app://shopproduct/1" };
		for (int type = 1; type <= 7; type++) {
			List<Ads> list = new ArrayList<Ads>();
			for (int k = 0; k < 3; k++) {
				Ads ad = new Ads();
				ad.Id = type * 10 + k;
				ad.Url = links[(type + k) % links.length];
				ad.Content = "广告 " + type + "-" + (k + 1) + "：精彩活动火热进行中";
				list.add(ad);
			}
			adsByType.put(type, list);
		}
		for (int i = 1; i <= 8; i++) {
			FansActivity a = new FansActivity();
			a.Id = i;
			a.Time = time(now - i * 20 * hour);
			a.Url = "http://www.example.com/activities/" + i;
			a.Description = "粉丝活动 " + i + "：" + stars.get(i).name + "应援会";
			a.Address = CITY_NAMES[i] + "市体育中心";
			activities.add(a);
		}
	}
	// endregion
}
