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
 * Client for the app's REST backend; each method maps to one server call and returns the decoded
 * response type.
 */
public interface ApiService extends org.androidannotations.rest.spring.api.RestClientErrorHandling
{
	BaseResponse updateBankCard(int bankId, BankData b);

	BaseResponse updateCourse(int courseId,CourseRequest req);
	BaseResponse updateMyInfo(int infoId, SetMyInfoRequest myInfoRequest);

	LoginResponse login(LoginRequest req);

	BaseResponse removeAddress(int id);

	/**
	 * Exposes the underlying template so interceptors and error handlers can be set on it after
	 * creation.
	 */
	RestTemplate getRestTemplate();

	/**
	 * Builds an absolute URL from a path relative to getBaseUrl.
	 */
	String resolveUrl(String relativeUrl);

	String getBaseUrl();

	void setCookie(String key, String value);

	String getCookie(String key);

	/**
	 * Sets a header sent with every later request from this client.
	 */
	void setHeader(String name, String value);

	BaseResponse addAddress(RecipientAddress address);

	BaseResponse requestCashing(CashingRequest cashingRequest);

	/**
	 * The map is sent as a multipart form, so file parts and plain fields share one map.
	 */
	BaseResponse uploadFile(int userId, MultiValueMap<String, Object> map);

	HeadImageResponse uploadHeadImage(int userId, MultiValueMap<String, Object> map);

	BaseResponse setUserValue(int userId, String userValue);

	void setRestTemplate(RestTemplate restTemplate);

    LoginResponse loginThirdParty(ThirdPartyLoginRequest req);


    BaseResponse changePassword(ChangePasswordRequest changePasswordRequest);

	/**
	 * Paged lists take p as the page number and pagesize as the number of items per page.
	 */
	GetMasterListResponse getMasters(int p, int pagesize);

    EventImageResponse uploadEventImage(MultiValueMap<String, Object> map);

    BaseResponse updateSwitch(int propId, boolean state);

    BaseResponse addNewAddress(AddNewAddressRequest addNewAddressRequest);

	MasterResponse getMaster();

    WalletResponse getWallet();

    WithdrawRecordResponse getWithdrawRecords(int p, int pagesize);

    AdsListResponse getAds();

    GetVideoListResponse getVideos(int p, int pagesize);

    GetCourseListResponse getCourses(int p, int pagesize);

    BaseResponse applyMaster(MasterRequest masterRequest);

    LabelResponse getLabels();

    BaseResponse deleteItem(int i);

    BaseResponse renameItem(int i, String name);

    CatagoryListResponse getCategories();

    GetOrdersResponse getOrderPage(int p, int pagesize);

    EventImageResponse listEventImages(String eventId, List<Integer> ids, boolean includeCover, int height);

    VideoDetailResponse getVideoDetail(int videoId);

	LoginResponse bindThirdParty(ThirdPartyLoginRequest req);

    BaseResponse logout();

	AddressListResponse getAddresses();

    GetCourseDetailResponse getCourseDetail(int i);

    BaseResponse followUser(int profileId);

	EventImageResponse uploadCover(MultiValueMap<String, Object> map);

	BaseResponse unfollowUser(int profileId);

    BaseResponse shipOrder(int orderId);

    ResponseChatComment getChatComments(int dialogId,int p,int ps);

    /**
     * catagoryId may be null to list every category; forced, name and order are passed through to
     * the server as given.
     */
    ProductListResponse getProductList(int p, int pagesize, Integer catagoryId, String kw, boolean forced, String name, String order);

    GetOrdersResponse getOrdersPaged(int p, int pagesize);

	createProductResponse createProduct(CreateProductRequest createProductRequest);

	BaseResponse sendMessage(SendRequest sendRequest);

	ProductCommentResponse getProductComments(int id, int p, int ps, int type);

    RegisterResponse register(RegisterRequest req);

    CreateOrderResponse createOrder(CreateOrderRequest req);

    ProductDetailResponse getProductDetail(String productId);

	BaseResponse collectItem(int curId);

	BaseResponse removeCollection(int id);

	/**
	 * orderStatus uses the codes listed in OrderStatus, such as 0 for unpaid or 100 for completed.
	 */
	GetOrdersResponse getOrders(int orderStatus, int p, int pagesize);

    FansListResponse getFollowers(int userId,int p,int ps);

    FansListResponse getFans(int userId,int p,int ps);

    BaseResponse likeItem(int id);

	BaseResponse deleteProduct(int id);

    VersionResponse getVersion();

    ResponseEvent getEventPage(int page, int ps, int id);

    ResponseEvent getEvent(int page, int id);

    ResponseEvent getEventDetail(int eventId, int detailId);

    /**
     * pageList selects which images to return and ps sets their size; needFirst asks for the cover
     * as well.
     */
    EventImageResponse getEventImages(String id, List<Integer> pageList, boolean needFirst, int ps);

    ResponseBank getBanks();

    NewBankResponse addBank(BankNewRequest bankNewRequest);

    GratuityResponse sendGratuity(GratuityData data);


    /**
     * Both payment calls take the id of an existing order and return what that provider needs to
     * start payment.
     */
    AlipayPayOrderResponse getAlipayOrder(int orderId);

    WxPayOrderResponse getWxPayOrder(int orderId);

    ResponseMessage getMessage(int pageNo, int GetPage, int pagesize);

    MyChatInfo getChatInfo(int userId);

	BaseResponse removeComment(int commentId);

	GetOrderResponse getOrder(int orderId);

	MyInfo getMyInfo(int userId);

	ResponseDialog getDialog(int userId,int p);

    /**
     * confirmReceipt, receiveOrder and cancelOrder change the state of one order on the server.
     */
    BaseResponse confirmReceipt(int orderId);

    BaseResponse receiveOrder(int orderId);

    BaseResponse cancelOrder(int orderId);

    BaseResponse performAction(int id);
}
