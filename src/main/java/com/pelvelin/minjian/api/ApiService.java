/*
 * Declares one method per server request, covering sign-in and registration, profiles and follows,
 * events and comments, products and favorites, orders, payments, wallet, bank cards, addresses,
 * messages, courses and videos. It also exposes the transport behind those calls: the
 * RestTemplate, the base URL, URL resolution, cookies and headers. CookieInterceptor reads the
 * session cookies back through this interface, and UrlBuilder reads the base URL through it.
 */
package com.pelvelin.minjian.api;

import com.pelvelin.minjian.message.BankData;
import com.pelvelin.minjian.message.GratuityData;
import com.pelvelin.minjian.message.RecipientAddress;
import com.pelvelin.minjian.message.request.AddNewAddressRequest;
import com.pelvelin.minjian.message.request.BankNewRequest;
import com.pelvelin.minjian.message.request.CashingRequest;
import com.pelvelin.minjian.message.request.ChangePasswordRequest;
import com.pelvelin.minjian.message.request.CourseRequest;
import com.pelvelin.minjian.message.request.CreateOrderRequest;
import com.pelvelin.minjian.message.request.CreateProductRequest;
import com.pelvelin.minjian.message.request.LoginRequest;
import com.pelvelin.minjian.message.request.MasterRequest;
import com.pelvelin.minjian.message.request.RegisterRequest;
import com.pelvelin.minjian.message.request.SendRequest;
import com.pelvelin.minjian.message.request.SetMyInfoRequest;
import com.pelvelin.minjian.message.request.ThirdPartyLoginRequest;
import com.pelvelin.minjian.message.response.AddressListResponse;
import com.pelvelin.minjian.message.response.AdsListResponse;
import com.pelvelin.minjian.message.response.AlipayPayOrderResponse;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.CatagoryListResponse;
import com.pelvelin.minjian.message.response.CreateOrderResponse;
import com.pelvelin.minjian.message.response.EventImageResponse;
import com.pelvelin.minjian.message.response.FansListResponse;
import com.pelvelin.minjian.message.response.GetCourseDetailResponse;
import com.pelvelin.minjian.message.response.GetCourseListResponse;
import com.pelvelin.minjian.message.response.GetMasterListResponse;
import com.pelvelin.minjian.message.response.GetOrderResponse;
import com.pelvelin.minjian.message.response.GetOrdersResponse;
import com.pelvelin.minjian.message.response.GetVideoListResponse;
import com.pelvelin.minjian.message.response.GratuityResponse;
import com.pelvelin.minjian.message.response.HeadImageResponse;
import com.pelvelin.minjian.message.response.LabelResponse;
import com.pelvelin.minjian.message.response.LoginResponse;
import com.pelvelin.minjian.message.response.MasterResponse;
import com.pelvelin.minjian.message.response.MyChatInfo;
import com.pelvelin.minjian.message.response.MyInfo;
import com.pelvelin.minjian.message.response.NewBankResponse;
import com.pelvelin.minjian.message.response.ProductCommentResponse;
import com.pelvelin.minjian.message.response.ProductDetailResponse;
import com.pelvelin.minjian.message.response.ProductListResponse;
import com.pelvelin.minjian.message.response.RegisterResponse;
import com.pelvelin.minjian.message.response.ResponseBank;
import com.pelvelin.minjian.message.response.ResponseChatComment;
import com.pelvelin.minjian.message.response.ResponseDialog;
import com.pelvelin.minjian.message.response.ResponseEvent;
import com.pelvelin.minjian.message.response.ResponseMessage;
import com.pelvelin.minjian.message.response.VersionResponse;
import com.pelvelin.minjian.message.response.VideoDetailResponse;
import com.pelvelin.minjian.message.response.WalletResponse;
import com.pelvelin.minjian.message.response.WithdrawRecordResponse;
import com.pelvelin.minjian.message.response.WxPayOrderResponse;
import com.pelvelin.minjian.message.response.createProductResponse;

import java.util.List;

import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Extending RestClientErrorHandling adds setRestErrorHandler, through which a handler such as
 * ExceptionLogger receives the exceptions the rest calls raise.
 */
public interface ApiService extends org.androidannotations.rest.spring.api.RestClientErrorHandling
{
	/**
	 * The card id goes separately from the card data in b. deleteBankCard takes the same id alone,
	 * and addBank returns a NewBankResponse for a new card.
	 */
	BaseResponse updateBankCard(int bankId, BankData b);

	BaseResponse updateCourse(int courseId,CourseRequest req);
	BaseResponse updateMyInfo(int userId, SetMyInfoRequest myInfoRequest);

	/**
	 * login, loginWeibo and loginWechat all return LoginResponse, so one handler can take the
	 * result of any of the three sign-in paths.
	 */
	LoginResponse login(LoginRequest req);

	BaseResponse followUser(int starId);

	/**
	 * This template sends the HTTP requests. setRestTemplate can replace it, for instance with a
	 * SafeRestTemplate whose error handler may be a StatusErrorHandler.
	 */
	RestTemplate getRestTemplate();

	String resolveUrl(String relativeUrl);

	/**
	 * UrlBuilder places this string in front of its paths. Most of those paths start with a slash
	 * but eventImageUrl's does not, so the ending of this value shapes every image address.
	 */
	String getBaseUrl();

	/**
	 * CookieInterceptor reads ss-id, ss-opt and ss-pid back through getCookie on each OkHttp
	 * request, so values stored here end up in that request's Cookie header.
	 */
	void setCookie(String key, String value);

	String getCookie(String key);

	void setHeader(String name, String value);

	BaseResponse addAddress(RecipientAddress address);

	BaseResponse requestCashing(CashingRequest cashingRequest);

	/**
	 * The map carries the multipart form parts. uploadHeadImage takes the same kind of map but
	 * returns a HeadImageResponse instead of a plain BaseResponse.
	 */
	BaseResponse uploadBackground(int userId, MultiValueMap<String, Object> map);

	HeadImageResponse uploadHeadImage(int userId, MultiValueMap<String, Object> map);

	BaseResponse commentEvent(int eventId, String content);

	void setRestTemplate(RestTemplate restTemplate);

    LoginResponse loginWeibo(ThirdPartyLoginRequest req);


    BaseResponse changePassword(ChangePasswordRequest changePasswordRequest);

	/**
	 * Paged lists take offset as the number of items to skip and limit as the number of items to
	 * return.
	 */
	GetMasterListResponse getMasters(int offset, int limit);

    /**
     * Returns EventImageResponse, the type that uploadCover, listEventImages and publishEvent also
     * return. publishEvent takes the uploaded images as a list of integer ids.
     */
    EventImageResponse uploadEventImage(MultiValueMap<String, Object> map);

    BaseResponse setProductValid(int productId, boolean isValid);

    BaseResponse addNewAddress(AddNewAddressRequest addNewAddressRequest);

	MasterResponse getMaster();

    WalletResponse getWallet();

    /**
     * offset and limit follow the paging rule given at getMasters: for example, offset 20 with
     * limit 10 asks for items 21 to 30.
     */
    WithdrawRecordResponse getWithdrawRecords(int offset, int limit);

    AdsListResponse getAds();

    GetVideoListResponse getVideos(int offset, int limit);

    GetCourseListResponse getCourses(int offset, int limit);

    BaseResponse applyMaster(MasterRequest masterRequest);

    LabelResponse getLabels();

    BaseResponse plusEvent(int eventId);

    BaseResponse commentOrder(int orderId, String comment);

    CatagoryListResponse getCategories();

    /**
     * getOrderPage, getOwnerOrders and getOrders all return GetOrdersResponse. Only getOrders adds
     * an order type ahead of the paging pair.
     */
    GetOrdersResponse getOrderPage(int offset, int limit);

    /**
     * Takes the same four arguments as publishEvent and returns the same type.
     */
    EventImageResponse listEventImages(String content, List<Integer> images, boolean isPublic, int refEventId);

    VideoDetailResponse getVideoDetail(int videoId);

	LoginResponse loginWechat(ThirdPartyLoginRequest req);

    BaseResponse logout();

	AddressListResponse getAddresses();

    GetCourseDetailResponse getCourseDetail(int courseId);

    BaseResponse deleteEventComment(int commentId);

	EventImageResponse uploadCover(MultiValueMap<String, Object> map);

	BaseResponse deleteProduct(int productId);

    BaseResponse signOrder(int orderId);

    /**
     * The event id selects whose comments are listed, and offset and limit page them as for
     * getMasters.
     */
    ResponseChatComment getChatComments(int eventId,int offset,int limit);

    /**
     * ownerId may be null to list the products of every owner; name, favorite, labels and catagory
     * are passed through to the server as given.
     */
    ProductListResponse getProductList(int offset, int limit, Integer ownerId, String name, boolean favorite, String labels, String catagory);

    GetOrdersResponse getOwnerOrders(int offset, int limit);

	createProductResponse createProduct(CreateProductRequest createProductRequest);

	BaseResponse sendMessage(SendRequest sendRequest);

	ProductCommentResponse getProductComments(int productId, int product, int offset, int limit);

    RegisterResponse register(RegisterRequest req);

    CreateOrderResponse createOrder(CreateOrderRequest req);

    /**
     * Unlike the other product calls, the id here is a String, so an int product id has to be
     * turned into text first.
     */
    ProductDetailResponse getProductDetail(String productId);

	BaseResponse deleteAddress(int addressId);

	BaseResponse unfollowUser(int starId);

	/**
	 * orderType is sent as TypeList, the kind of order (1 lists tips); it is not an OrderStatus
	 * code.
	 */
	GetOrdersResponse getOrders(int orderType, int offset, int limit);

    FansListResponse getFollowers(int userId,int offset,int limit);

    FansListResponse getFans(int userId,int offset,int limit);

    BaseResponse removeFavorite(int productId);

	BaseResponse deleteBankCard(int bankId);

    VersionResponse getVersion();

    /**
     * Lists one user's events by userId. getRecommendedEvents and getOfficialEvents page without a
     * user and return the same ResponseEvent type.
     */
    ResponseEvent getEventPage(int userId, int offset, int limit);

    ResponseEvent getRecommendedEvents(int offset, int limit);

    ResponseEvent getOfficialEvents(int offset, int limit);

    /**
     * Creates an event: content is its text, images the ids of uploaded images, isPublic its
     * visibility and refEventId the forwarded event (0 for none).
     */
    EventImageResponse publishEvent(String content, List<Integer> images, boolean isPublic, int refEventId);

    ResponseBank getBanks();

    NewBankResponse addBank(BankNewRequest bankNewRequest);

    GratuityResponse sendGratuity(GratuityData data);


    /**
     * Each payment call takes an order id and returns a response type of its own: Alipay here, and
     * WeChat Pay in getWxPayOrder.
     */
    AlipayPayOrderResponse getAlipayOrder(int orderId);

    WxPayOrderResponse getWxPayOrder(int orderId);

    ResponseMessage getMessage(int memberId, int offset, int limit);

    MyChatInfo getChatInfo(int userId);

	BaseResponse addFavorite(int productId);

	GetOrderResponse getOrder(int orderId);

	MyInfo getMyInfo(int userId);

	ResponseDialog getDialog(int offset,int limit);

    /**
     * unplusEvent takes back a plus; cancelOrder cancels one order; deleteEvent deletes one event.
     */
    BaseResponse unplusEvent(int eventId);

    BaseResponse cancelOrder(int orderId);

    BaseResponse deleteEvent(int eventId);

    BaseResponse shipOrder(int orderId);
}
