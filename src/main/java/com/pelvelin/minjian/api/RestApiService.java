/*
 * Wraps one Spring RestTemplate in a blocking method for each server endpoint the app calls. Each
 * method appends a path to baseUrl and fills {name} placeholders from a map. It then adds a Cookie
 * header built from the session map, runs exchange with a fixed HTTP method and returns the
 * decoded response body. The cookies map is the shared state: login, the two third-party logins
 * and register fill its ss-id, ss-opt and ss-pid entries from Set-Cookie headers, and every later
 * request sends those three entries back, so one of those calls has to run first for the rest to
 * carry a session. A NestedRuntimeException goes to the installed RestErrorHandler and the method
 * returns null; with no handler installed it is rethrown to the caller.
 */
package com.pelvelin.minjian.api;

import android.content.Context;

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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public final class RestApiService implements ApiService {
    /**
     * Shared by every request method. The constructor replaces its message converters and
     * setHeader adds interceptors to it, so both kinds of setup stay with this object and are not
     * carried over if setRestTemplate swaps in another one.
     */
    private RestTemplate restTemplate = new RestTemplate();
    /**
     * Session store keyed by cookie name. Only the entries ss-id, ss-opt and ss-pid are put into
     * request headers; other keys are kept and can be read back through getCookie or resolveUrl,
     * but they are never sent.
     */
    private HashMap<String, String> cookies = new HashMap<String, String>();
    private HashMap<String, String> extraCookies = new HashMap<>();
    /**
     * Read once, when the object is built, from the system property minjian.baseUrl, falling back
     * to the literal address. Changing the property afterwards does not affect an existing
     * instance. Every endpoint path is joined to it with String.concat, so the final URL is the
     * plain text of both strings run together.
     */
    private String baseUrl = System.getProperty("minjian.baseUrl", "http://203.0.113.1:8180/");
    /**
     * Stays null until setRestErrorHandler is called; while it is null, every request failure is
     * rethrown to the caller instead of being turned into a null result.
     */
    private RestErrorHandler errorHandler;

    /**
     * Drops the template's default converters and installs four in a fixed order. When
     * RestTemplate reads or writes a body it uses the first converter in the list that accepts
     * both the Java type and the media type, so Jackson JSON is tried before byte arrays, form
     * data and plain strings. Every response class named in the methods below is decoded through
     * that first converter.
     */
    public RestApiService(Context context) {
        // Clearing first leaves only the four converters added below. A response whose media type
        // none of them reads makes exchange throw a RestClientException, and the catch blocks in
        // each method handle that exception like any other request failure.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        restTemplate.getMessageConverters().add(new ByteArrayHttpMessageConverter());
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
    }

    /**
     * Returns the live template, not a copy, so a caller that changes its converters or
     * interceptors through this reference changes them for every later request made by this
     * object.
     */
    @Override
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    /**
     * Replaces the template wholesale. The new one keeps none of the converters installed by the
     * constructor and none of the header interceptors added by earlier setHeader calls, so a
     * caller that needs them must set them up again on the object it passes in.
     */
    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    /**
     * Returns the value fixed at construction. Nothing in the class assigns the field again, so it
     * is the same string for the life of the instance.
     */
    @Override
    public String getBaseUrl() {
        return this.baseUrl;
    }

    /**
     * Looks the argument up as a key in the cookies map, exactly as getCookie does. It returns
     * null for any key that was never stored, and it neither builds nor changes a URL.
     */
    @Override
    public String resolveUrl(String url) {
        return cookies.get(url);
    }

    /**
     * Stores or overwrites one entry in the shared map. Setting ss-id, ss-opt or ss-pid here
     * changes the Cookie header of every later request, until a later login, third-party login or
     * register response overwrites it again.
     */
    @Override
    public void setCookie(String key, String value) {
        cookies.put(key, value);
    }

    /**
     * Each call appends another interceptor that sets this header on every outgoing request, and
     * nothing removes it. Calling twice with the same name leaves two interceptors; they run in
     * list order, so the later value is the one sent. Interceptors run when the request executes,
     * after the method's own headers are copied in, so setHeader("Cookie", ...) would replace the
     * cookie header that each method builds.
     */
    @Override
    public void setHeader(final String name, final String value) {
        restTemplate.getInterceptors().add((request, body, execution) -> {
            // HttpHeaders.set replaces any value already held under that name rather than adding a
            // second line, which is why the last interceptor to run decides the value.
            request.getHeaders().set(name, value);
            return execution.execute(request, body);
        });
    }

    /**
     * Reads from the same map the requests use. After login it returns the values parsed from the
     * server's Set-Cookie headers, which hold only the text between the first equals sign and the
     * first semicolon, without attributes such as path.
     */
    @Override
    public String getCookie(String key) {
        return cookies.get(key);
    }

    /**
     * Once a handler is set, every failing call reports to it and returns null instead of
     * throwing, so callers must check results for null from then on. Passing null switches back to
     * rethrowing.
     */
    @Override
    public void setRestErrorHandler(RestErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    /**
     * GETs one page of comments for an event; the three arguments only fill the query string. For
     * example, id 12, offset 20 and limit 10 give a path part of
     * /event/comments.json?EventId=12&Offset=20&Limit=10 after the base URL.
     */
    @Override
    public ResponseChatComment getChatComments(int id, int offset, int limit) {
        ResponseChatComment response;
        try {
            String url = baseUrl.concat("/event/comments.json?EventId={id}&Offset={offset}&Limit={limit}");

            HttpHeaders requestHeaders = new HttpHeaders();
            // Built on each call from the current map, so a login that finished since the last
            // request is picked up by the next one. An entry that was never stored formats as the
            // text null, so before any session exists the header reads
            // ss-id=null;ss-opt=null;ss-pid=null;.
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            // The raw HttpEntity carries headers only; a GET built this way sends no body.
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            // The keys must match the placeholder names in the URL exactly, case included: {id},
            // {offset} and {limit}. RestTemplate fills each placeholder from the map and
            // URI-encodes the value. The order of insertion does not matter, because the lookup is
            // by name.
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("offset", offset);
            uriVariables.put("limit", limit);
            uriVariables.put("id", id);

            // exchange, unlike getForObject, lets the method attach the Cookie header through
            // requestEntity; the response class tells the Jackson converter which type to build.
            ResponseEntity<ResponseChatComment> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    ResponseChatComment.class, uriVariables);
            // getBody returns null when the server sends no body, so null can come back here even
            // when no error occurred.
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            // With a handler installed, the exception is handed over and the method returns null;
            // without one it propagates unchanged to the caller. The same branch closes every
            // request method below.
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs the ad list. It takes no arguments, but the session cookies are still attached.
     */
    @Override
    public AdsListResponse getAds() {
        AdsListResponse response;
        try {
            String url = baseUrl.concat("/imageAds.json");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            // The URL has no placeholders, so exchange is called without a variables map.
            ResponseEntity<AdsListResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    AdsListResponse.class);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs one page of dialogs. No user id goes out; only the session cookies and the paging
     * values are sent. For example, offset 0 and limit 20 give Offset=0&Limit=20, which is the
     * first twenty entries.
     */
    @Override
    public ResponseDialog getDialog(int offset, int limit) {
        ResponseDialog response;
        try {
            String url = baseUrl.concat("/dialog.json?Offset={offset}&Limit={limit}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            // Both values are ints, so they are always present in the query; a negative or zero
            // value is sent as written without any check on this side.
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("offset", offset);
            uriVariables.put("limit", limit);

            ResponseEntity<ResponseDialog> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    ResponseDialog.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs one page of messages for a member. The query name is MemberId, but the placeholder and
     * its map key are the lower-case memberid; for example memberId 8, offset 0 and limit 15 give
     * MemberId=8&Offset=0&Limit=15.
     */
    @Override
    public ResponseMessage getMessage(int memberId, int offset, int limit) {
        ResponseMessage response;
        try {
            String url = baseUrl.concat("/message.json?MemberId={memberid}&Offset={offset}&Limit={limit}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("offset", offset);
            uriVariables.put("limit", limit);
            // The key matches {memberid}, not the MemberId query name; using the query name as the
            // key would leave the placeholder unfilled.
            uriVariables.put("memberid", memberId);

            ResponseEntity<ResponseMessage> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    ResponseMessage.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs one filtered page of products, with all seven filters in the query string of a single
     * request. For example offset 0, limit 10, ownerId 5, name tea, favorite false, labels a and
     * catagory b give
     * ...FilterOwnerId=5&FilterName=tea&FilterFavorite=false&FilterLabel=a&FilterCatagory=b, each
     * value URI-encoded. favorite is a primitive boolean, so it is always sent as true or false.
     * ownerId is an Integer, so callers can pass null for it.
     */
    @Override
    public ProductListResponse getProductList(int offset, int limit, Integer ownerId, String name, boolean favorite, String labels, String catagory) {
        ProductListResponse response;
        try {
            // The placeholder for labels is spelled {Labels} with a capital L, and the map key
            // below uses the same spelling.
            String url = baseUrl.concat("/products.json?Offset={offset}&Limit={limit}&FilterOwnerId={ownerId}&FilterName={name}&FilterFavorite={favorite}&FilterLabel={Labels}&FilterCatagory={catagory}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            // Seven keys for seven placeholders; renaming a placeholder in the URL requires the
            // same change to its key here.
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("catagory", catagory);
            uriVariables.put("offset", offset);
            uriVariables.put("limit", limit);
            uriVariables.put("name", name);
            uriVariables.put("Labels", labels);
            uriVariables.put("ownerId", ownerId);
            // A boolean expands through its string form, so the query carries the literal true or
            // false.
            uriVariables.put("favorite", favorite);

            ResponseEntity<ProductListResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    ProductListResponse.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs one product by id. The id is a String and is URI-encoded into the path, so "42" gives
     * /products/42.json. deleteProduct uses the same URL with DELETE, so the HTTP method alone
     * separates reading from deleting.
     */
    @Override
    public ProductDetailResponse getProductDetail(String id) {
        ProductDetailResponse response;
        try {
            String url = baseUrl.concat("/products/{Id}.json");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            // The key Id, capital I, matches the {Id} placeholder in the path.
            uriVariables.put("Id", id);

            ResponseEntity<ProductDetailResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    ProductDetailResponse.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs event data for one user, with the id placed in the path as /users/{UserId}/event. For
     * example userId 31 gives /users/31/event, and no paging values are sent.
     */
    @Override
    public MyChatInfo getChatInfo(int userId) {
        MyChatInfo response;
        try {
            String url = baseUrl.concat("/users/{UserId}/event");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("UserId", userId);

            ResponseEntity<MyChatInfo> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    MyChatInfo.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs the profile of one user at /users/{UserId}/info. updateMyInfo sends PUT to this same
     * path with a body, so the verb decides whether the profile is read or written.
     */
    @Override
    public MyInfo getMyInfo(int userId) {
        MyInfo response;
        try {
            String url = baseUrl.concat("/users/{UserId}/info");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("UserId", userId);

            ResponseEntity<MyInfo> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    MyInfo.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs one page of recommended events. getOfficialEvents and getEventPage decode into the same
     * ResponseEvent type, so one parsing path serves all three lists; only the URL differs.
     */
    @Override
    public ResponseEvent getRecommendedEvents(int offset, int limit) {
        ResponseEvent response;
        try {
            // The path is sent exactly as written; changing any part of it sends the request to a
            // different endpoint.
            String url = baseUrl.concat("/events/recommend.json?Offset={offset}&Limit={limit}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("offset", offset);
            uriVariables.put("limit", limit);

            ResponseEntity<ResponseEvent> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    ResponseEvent.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs one page of official events. The path segment offical is spelled as shown, and the
     * request goes to that path, so the spelling cannot change here on its own without the request
     * going somewhere else.
     */
    @Override
    public ResponseEvent getOfficialEvents(int offset, int limit) {
        ResponseEvent response;
        try {
            String url = baseUrl.concat("/events/offical.json?Offset={offset}&Limit={limit}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("offset", offset);
            uriVariables.put("limit", limit);
            ResponseEntity<ResponseEvent> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    ResponseEvent.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs one page of events for a given user. The query name is UserId while the placeholder and
     * key are lower-case userid; for example userId 4, offset 10 and limit 10 give
     * UserId=4&Offset=10&Limit=10.
     */
    @Override
    public ResponseEvent getEventPage(int userId, int offset, int limit) {
        ResponseEvent response;
        try {
            String url = baseUrl.concat("/events/user.json?UserId={userid}&Offset={offset}&Limit={limit}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("offset", offset);
            uriVariables.put("limit", limit);
            uriVariables.put("userid", userId);

            ResponseEntity<ResponseEvent> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    ResponseEvent.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs one page of fans for a user from /fansList.json. getFollowers below differs only in the
     * path, so both lists decode into FansListResponse with the same fields.
     */
    @Override
    public FansListResponse getFans(int userId, int offset, int limit) {
        FansListResponse response;
        try {
            String url = baseUrl.concat("/fansList.json?UserId={userid}&Offset={offset}&Limit={limit}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("offset", offset);
            uriVariables.put("limit", limit);
            uriVariables.put("userid", userId);

            ResponseEntity<FansListResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    FansListResponse.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs one page of the users that a user follows, from /followList.json, with the same query
     * names and paging as getFans.
     */
    @Override
    public FansListResponse getFollowers(int userId, int offset, int limit) {
        FansListResponse response;
        try {
            String url = baseUrl.concat("/followList.json?UserId={userid}&Offset={offset}&Limit={limit}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("offset", offset);
            uriVariables.put("limit", limit);
            uriVariables.put("userid", userId);

            ResponseEntity<FansListResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    FansListResponse.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs the master request data with no parameters. applyMaster POSTs to this same path with a
     * body, so the verb separates reading the current state from submitting an application.
     */
    @Override
    public MasterResponse getMaster() {
        MasterResponse response;
        try {
            String url = baseUrl.concat("/masterRequest.json");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            ResponseEntity<MasterResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    MasterResponse.class);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs the bank card list for the session user; no id is passed. The same collection is
     * written by addBank (PUT on the list path) and changed by updateBankCard and deleteBankCard
     * on /myBankCardList/{bankId}.
     */
    @Override
    public ResponseBank getBanks() {
        ResponseBank response;
        try {
            String url = baseUrl.concat("/myBankCardList.json");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);
            // No uri variables are needed, so the four-argument exchange overload is used.
            ResponseEntity<ResponseBank> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, ResponseBank.class);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs the address list for the session user. addNewAddress PUTs to this same path, while
     * addAddress and deleteAddress use /address.json instead.
     */
    @Override
    public AddressListResponse getAddresses() {
        AddressListResponse response;
        try {
            String url = baseUrl.concat("/myAddressList.json");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);
            ResponseEntity<AddressListResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, AddressListResponse.class);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    @Override
    public GetMasterListResponse getMasters(int offset, int limit) {
        GetMasterListResponse response;
        try {
            // GETs one page of masters from the path /masterList/random.json, with offset and
            // limit in the query as in the other list calls.
            String url = baseUrl.concat("/masterList/random.json?Offset={offset}&Limit={limit}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("offset", offset);
            uriVariables.put("limit", limit);

            ResponseEntity<GetMasterListResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    GetMasterListResponse.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs one page of videos; getVideoDetail fetches a single entry by id from /videos/{id}.
     */
    @Override
    public GetVideoListResponse getVideos(int offset, int limit) {
        GetVideoListResponse response;
        try {
            String url = baseUrl.concat("/videos.json?Offset={offset}&Limit={limit}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("offset", offset);
            uriVariables.put("limit", limit);

            ResponseEntity<GetVideoListResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    GetVideoListResponse.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs one video by id, placed in the path with no .json suffix; for example videoId 9 gives
     * /videos/9.
     */
    @Override
    public VideoDetailResponse getVideoDetail(int videoId) {
        VideoDetailResponse response;
        try {
            String url = baseUrl.concat("/videos/{id}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", videoId);

            ResponseEntity<VideoDetailResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    VideoDetailResponse.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs one page of courses. getCourseDetail reads a single course at /courseList/{id}, and
     * updateCourse PUTs to /courseList/{courseId}/request under the same collection.
     */
    @Override
    public GetCourseListResponse getCourses(int offset, int limit) {
        GetCourseListResponse response;
        try {
            String url = baseUrl.concat("/courseList.json?Offset={offset}&Limit={limit}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("offset", offset);
            uriVariables.put("limit", limit);

            ResponseEntity<GetCourseListResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    GetCourseListResponse.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs one course by id, placed in the path; for example courseId 2 gives /courseList/2.
     */
    @Override
    public GetCourseDetailResponse getCourseDetail(int courseId) {
        GetCourseDetailResponse response;
        try {
            String url = baseUrl.concat("/courseList/{id}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", courseId);

            ResponseEntity<GetCourseDetailResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    GetCourseDetailResponse.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs one page of the session user's orders. getOrders uses the same path and adds a TypeList
     * value, so this call is the same request without that filter.
     */
    @Override
    public GetOrdersResponse getOrderPage(int offset, int limit) {
        GetOrdersResponse response;
        try {
            String url = baseUrl.concat("/orders/user?Offset={offset}&Limit={limit}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("offset", offset);
            uriVariables.put("limit", limit);

            ResponseEntity<GetOrdersResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    GetOrdersResponse.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs one page of the session user's orders with a TypeList filter. The int is sent as
     * written, for example typeList 1, offset 0 and limit 10 give TypeList=1&Offset=0&Limit=10.
     */
    @Override
    public GetOrdersResponse getOrders(int typeList, int offset, int limit) {
        GetOrdersResponse response;
        try {
            String url = baseUrl.concat("/orders/user?TypeList={TypeList}&Offset={offset}&Limit={limit}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("offset", offset);
            uriVariables.put("limit", limit);
            uriVariables.put("TypeList", typeList);

            ResponseEntity<GetOrdersResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    GetOrdersResponse.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs one page of orders from /orders/owner rather than /orders/user, with the same paging
     * and the same response type as getOrderPage.
     */
    @Override
    public GetOrdersResponse getOwnerOrders(int offset, int limit) {
        GetOrdersResponse response;
        try {
            String url = baseUrl.concat("/orders/owner?Offset={offset}&Limit={limit}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("offset", offset);
            uriVariables.put("limit", limit);
            ResponseEntity<GetOrdersResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    GetOrdersResponse.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs one page of cash withdrawal records with offset and limit in the query; the path has no
     * .json suffix.
     */
    @Override
    public WithdrawRecordResponse getWithdrawRecords(int offset, int limit) {
        WithdrawRecordResponse response;
        try {
            String url = baseUrl.concat("/cashRequestList?Offset={offset}&Limit={limit}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("offset", offset);
            uriVariables.put("limit", limit);
            ResponseEntity<WithdrawRecordResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    WithdrawRecordResponse.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs a single order. The id goes into the query as OrderId instead of the path, for example
     * orderId 77 gives /order/get?OrderId=77.
     */
    @Override
    public GetOrderResponse getOrder(int orderId) {
        GetOrderResponse response;
        try {
            String url = baseUrl.concat("/order/get?OrderId={orderId}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("orderId", orderId);
            ResponseEntity<GetOrderResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    GetOrderResponse.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs the wallet for the session user with no parameters.
     */
    @Override
    public WalletResponse getWallet() {
        WalletResponse response;
        try {
            String url = baseUrl.concat("/wallet");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);
            ResponseEntity<WalletResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    WalletResponse.class);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs the category list with no parameters; the path and response class keep the catagory
     * spelling used throughout the file.
     */
    @Override
    public CatagoryListResponse getCategories() {
        CatagoryListResponse response;
        try {
            String url = baseUrl.concat("/catagoryList");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);
            ResponseEntity<CatagoryListResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
                    CatagoryListResponse.class);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs one page of comments for a product. Two separate arguments feed two placeholders:
     * productId fills the path and product fills the ProductId query value. For example productId
     * 3, product 3, offset 0 and limit 5 give /products/3/comments?ProductId=3&Offset=0&Limit=5.
     * Passing different numbers sends different values in the path and the query, since nothing
     * here ties them together.
     */
    @Override
    public ProductCommentResponse getProductComments(int productId, int product, int offset, int limit) {
        ProductCommentResponse response;
        try {
            String url = baseUrl.concat("/products/{ProductId}/comments?ProductId={product}&Offset={offset}&Limit={limit}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);

            // The key product fills {product} in the query, and ProductId fills {ProductId} in the
            // path; swapping them swaps where each number appears.
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("product", product);
            uriVariables.put("offset", offset);
            uriVariables.put("limit", limit);
            uriVariables.put("ProductId", productId);

            ResponseEntity<ProductCommentResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET,
                    requestEntity, ProductCommentResponse.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs version information from the fixed path /version/android; it takes no arguments.
     */
    @Override
    public VersionResponse getVersion() {
        VersionResponse response;
        try {
            String url = baseUrl.concat("/version/android");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);
            ResponseEntity<VersionResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET,
                    requestEntity, VersionResponse.class);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * GETs the label list with no parameters.
     */
    @Override
    public LabelResponse getLabels() {
        LabelResponse response;
        try {
            String url = baseUrl.concat("/labelList");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);
            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);
            ResponseEntity<LabelResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET,
                    requestEntity, LabelResponse.class);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }


    /**
     * POSTs the login request as the body, then stores the three session cookies from the
     * response's Set-Cookie headers into the shared map, where every later request picks them up.
     * If exchange throws, nothing is stored and the previous values, if any, stay in place.
     */
    @Override
    public LoginResponse login(LoginRequest request) {
        LoginResponse response;
        try {
            String url = baseUrl.concat("/login.json");

            HttpHeaders headers = new HttpHeaders();
            // Whatever session values are already stored are sent with the login request too;
            // before the first login each one formats as the text null.
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            headers.set("Cookie", cookie);

            // A typed entity carrying the request object. Jackson is the first converter and
            // accepts plain objects, so the body goes out as JSON.
            HttpEntity<?> requestEntity = new HttpEntity<LoginRequest>(request, headers);

            ResponseEntity<LoginResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, LoginResponse.class);

            // Only these three names are captured; any other cookie the server sets is ignored.
            String[] cookieNames = {"ss-id", "ss-opt", "ss-pid"};
            // A local list, separate from the field with the same name. HttpHeaders.get returns
            // null when the response has no Set-Cookie header at all, which the null check covers.
            List<String> extraCookies = responseEntity.getHeaders().get("Set-Cookie");
            if (extraCookies != null) {
                for (String extraCookie : extraCookies) {
                    for (String cookieName : cookieNames) {
                        // A prefix test on the whole header value. After the first matching name
                        // the inner loop breaks, so each header updates at most one entry.
                        if (extraCookie.startsWith(cookieName)) {
                            // The value runs from just after the first equals sign to the first
                            // semicolon, or to the end when there are no attributes. For example
                            // ss-id=abc123; path=/ has its equals sign at index 5 and its
                            // semicolon at index 12, giving substring(6, 12) = abc123; ss-opt=x
                            // has no semicolon, so the end is its length 8 and the value is x.
                            int end = extraCookie.indexOf(';');
                            if (end == -1) {
                                end = extraCookie.length();
                            }
                            // Overwrites any earlier value. If the response sets the same name in
                            // two headers, the later header wins.
                            cookies.put(cookieName, extraCookie.substring(extraCookie.indexOf("=") + 1, end));
                            break;
                        }
                    }
                }
            }
            // The body is read after the cookies are stored, so the session is updated even when
            // the body is null.
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs a third-party login request to /weiboLogin.json and captures the session cookies
     * exactly as login does. The parsing loop is repeated in login, loginWechat and register, so a
     * change to how cookies are read has to be made in all four places to keep them consistent.
     */
    @Override
    public LoginResponse loginWeibo(ThirdPartyLoginRequest request) {
        LoginResponse response;
        try {
            String url = baseUrl.concat("/weiboLogin.json");

            HttpHeaders headers = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            headers.set("Cookie", cookie);

            // The request type is ThirdPartyLoginRequest, shared with loginWechat; it is written
            // as JSON by the first converter.
            HttpEntity<?> requestEntity = new HttpEntity<ThirdPartyLoginRequest>(request, headers);

            ResponseEntity<LoginResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, LoginResponse.class);

            // Same three names and same parsing as login; each matched header replaces the stored
            // value under that name.
            String[] cookieNames = {"ss-id", "ss-opt", "ss-pid"};
            List<String> extraCookies = responseEntity.getHeaders().get("Set-Cookie");
            if (extraCookies != null) {
                for (String extraCookie : extraCookies) {
                    for (String cookieName : cookieNames) {
                        if (extraCookie.startsWith(cookieName)) {
                            int end = extraCookie.indexOf(';');
                            if (end == -1) {
                                end = extraCookie.length();
                            }
                            cookies.put(cookieName, extraCookie.substring(extraCookie.indexOf("=") + 1, end));
                            break;
                        }
                    }
                }
            }
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs a third-party login request to /wechatLogin.json and stores ss-id, ss-opt and ss-pid
     * from the response, following the same steps as loginWeibo with only the path changed.
     */
    @Override
    public LoginResponse loginWechat(ThirdPartyLoginRequest request) {
        LoginResponse response;
        try {
            String url = baseUrl.concat("/wechatLogin.json");

            HttpHeaders headers = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            headers.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity<ThirdPartyLoginRequest>(request, headers);

            ResponseEntity<LoginResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, LoginResponse.class);

            // As in the other login calls, cookies are stored only after exchange returns
            // normally, before the body is read.
            String[] cookieNames = {"ss-id", "ss-opt", "ss-pid"};
            List<String> extraCookies = responseEntity.getHeaders().get("Set-Cookie");
            if (extraCookies != null) {
                for (String extraCookie : extraCookies) {
                    for (String cookieName : cookieNames) {
                        if (extraCookie.startsWith(cookieName)) {
                            int end = extraCookie.indexOf(';');
                            if (end == -1) {
                                end = extraCookie.length();
                            }
                            cookies.put(cookieName, extraCookie.substring(extraCookie.indexOf("=") + 1, end));
                            break;
                        }
                    }
                }
            }
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs an empty map to /logout.json with the current cookies. The cookies map is left as it
     * is, so the stored values keep being sent by later calls until setCookie or another login or
     * register overwrites them.
     */
    @Override
    public BaseResponse logout() {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/logout.json");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            // Empty body: logout sends no fields, only the Cookie header.
            MultiValueMap<String, String> postParameters = new LinkedMultiValueMap<String, String>();

            HttpEntity<?> requestEntity = new HttpEntity<Object>(postParameters, requestHeaders);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, BaseResponse.class);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs the registration request and, like login, copies ss-id, ss-opt and ss-pid from the
     * response into the shared map. After a successful register, later calls therefore send
     * whatever session the server set on that response.
     */
    @Override
    public RegisterResponse register(RegisterRequest request) {
        RegisterResponse response;
        try {
            String url = baseUrl.concat("/register.json");

            HttpHeaders headers = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            headers.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity<RegisterRequest>(request, headers);

            ResponseEntity<RegisterResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, RegisterResponse.class);

            // The same capture loop as the login methods; without it, calls after register would
            // keep sending the previous or null values.
            String[] cookieNames = {"ss-id", "ss-opt", "ss-pid"};
            List<String> extraCookies = responseEntity.getHeaders().get("Set-Cookie");
            if (extraCookies != null) {
                for (String extraCookie : extraCookies) {
                    for (String cookieName : cookieNames) {
                        if (extraCookie.startsWith(cookieName)) {
                            int end = extraCookie.indexOf(';');
                            if (end == -1) {
                                end = extraCookie.length();
                            }
                            cookies.put(cookieName, extraCookie.substring(extraCookie.indexOf("=") + 1, end));
                            break;
                        }
                    }
                }
            }
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs the password change request as JSON. The response's cookies are not read, so the
     * stored session values are left unchanged.
     */
    @Override
    public BaseResponse changePassword(ChangePasswordRequest request) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/password.json");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<ChangePasswordRequest> requestEntity =
                    new HttpEntity<ChangePasswordRequest>(request, requestHeaders);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, BaseResponse.class);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs a multipart upload to /event/image.json. Each key in parts becomes a part name and
     * each value is written by the form converter according to its own type.
     */
    @Override
    public EventImageResponse uploadEventImage(MultiValueMap<String, Object> parts) {
        EventImageResponse response;
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            // The explicit multipart type keeps the Jackson converter from taking the map and
            // steers the body to FormHttpMessageConverter, which writes the parts with a boundary.
            requestHeaders.set("Content-Type", "multipart/form-data");
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            // The caller owns the parts map; it is passed through as the request body.
            HttpEntity<?> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(parts, requestHeaders);

            ResponseEntity<EventImageResponse> responseEntity = restTemplate.exchange(baseUrl.concat("/event/image.json?"),
                    HttpMethod.POST, requestEntity, EventImageResponse.class);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs a new event with every input in the query string and an empty map as the body. The
     * images list expands through List.toString, so images [4, 9] with content hi, isPublic true
     * and refEventId 0 give Content=hi&Images=[4, 9]&IsPublic=true&RefEventId=0 before URI
     * encoding. refEventId is a primitive int, so a value is always sent.
     */
    @Override
    public EventImageResponse publishEvent(String content, List<Integer> images, boolean isPublic, int refEventId) {
        EventImageResponse response;
        try {
            String url = baseUrl.concat("/event.json?Content={content}&Images={images}&IsPublic={isPublic}&RefEventId={refEventId}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            MultiValueMap<String, String> postParameters = new LinkedMultiValueMap<String, String>();

            HttpEntity<?> requestEntity = new HttpEntity<Object>(postParameters, requestHeaders);

            // Four keys match the four lower-case placeholders; content is URI-encoded along with
            // the rest when the template expands.
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("images", images);
            uriVariables.put("isPublic", isPublic);
            uriVariables.put("refEventId", refEventId);
            uriVariables.put("content", content);

            ResponseEntity<EventImageResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, EventImageResponse.class, uriVariables);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * Sends the same request as publishEvent: the same URL, HTTP method, empty body and variables,
     * and the same response type. A call here therefore has the same effect on the server as
     * publishEvent.
     */
    @Override
    public EventImageResponse listEventImages(String content, List<Integer> images, boolean isPublic, int refEventId) {
        EventImageResponse response;
        try {
            String url = baseUrl.concat("/event.json?Content={content}&Images={images}&IsPublic={isPublic}&RefEventId={refEventId}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            MultiValueMap<String, String> postParameters = new LinkedMultiValueMap<String, String>();

            HttpEntity<?> requestEntity = new HttpEntity<Object>(postParameters, requestHeaders);

            // Same variables as publishEvent; images again expands through the list's string form.
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("images", images);
            uriVariables.put("isPublic", isPublic);
            uriVariables.put("refEventId", refEventId);
            uriVariables.put("content", content);

            ResponseEntity<EventImageResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, EventImageResponse.class, uriVariables);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs to /event/plus.json with the event id in the query and an empty body. unplusEvent
     * sends DELETE to the same URL, so the verb alone separates adding from removing.
     */
    @Override
    public BaseResponse plusEvent(int eventId) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/event/plus.json?EventId={id}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            MultiValueMap<String, String> postParameters = new LinkedMultiValueMap<String, String>();

            HttpEntity<?> requestEntity = new HttpEntity<Object>(postParameters, requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", eventId);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, BaseResponse.class, uriVariables);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs a comment on an event. The text travels in the query string, not the body, so
     * characters such as spaces or ampersands are URI-encoded during expansion, for example
     * eventId 6 with content a b gives EventId=6&Content=a%20b.
     */
    @Override
    public BaseResponse commentEvent(int eventId, String content) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/event/comment.json?EventId={id}&Content={comment}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            MultiValueMap<String, String> postParameters = new LinkedMultiValueMap<String, String>();

            HttpEntity<?> requestEntity = new HttpEntity<Object>(postParameters, requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            // The key comment fills {comment}; the method argument is named content, but the
            // placeholder uses the other name.
            uriVariables.put("comment", content);
            uriVariables.put("id", eventId);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, BaseResponse.class, uriVariables);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs a SendRequest as the JSON body to /sendMessage.json; there are no uri variables.
     */
    @Override
    public BaseResponse sendMessage(SendRequest request) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/sendMessage.json");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity<SendRequest>(request, requestHeaders);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, BaseResponse.class);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs to /follow.json with StarId in the query and an empty body. unfollowUser sends DELETE
     * to the same URL.
     */
    @Override
    public BaseResponse followUser(int starId) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/follow.json?StarId={id}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            MultiValueMap<String, String> postParameters = new LinkedMultiValueMap<String, String>();

            HttpEntity<?> requestEntity = new HttpEntity<Object>(postParameters, requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", starId);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, BaseResponse.class, uriVariables);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs the master application as JSON to /masterRequest.json, the path getMaster reads with
     * GET.
     */
    @Override
    public BaseResponse applyMaster(MasterRequest request) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/masterRequest.json");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity<MasterRequest>(request, requestHeaders);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, BaseResponse.class);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs BankData as JSON to /myBankCardList/{bankId}. The id goes in the path and the new card
     * data in the body; deleteBankCard uses the same URL with DELETE.
     */
    @Override
    public BaseResponse updateBankCard(int bankId, BankData data) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/myBankCardList/{bankId}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity<BankData>(data, requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("bankId", bankId);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, BaseResponse.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs a RecipientAddress as JSON to /address.json. addNewAddress writes to
     * /myAddressList.json with PUT instead, and deleteAddress uses /address.json with an Id query
     * value.
     */
    @Override
    public BaseResponse addAddress(RecipientAddress address) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/address.json");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity<RecipientAddress>(address, requestHeaders);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, BaseResponse.class);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs the order request as JSON to /order/create and decodes a CreateOrderResponse; the body
     * type is the only input.
     */
    @Override
    public CreateOrderResponse createOrder(CreateOrderRequest request) {
        CreateOrderResponse response;
        try {
            String url = baseUrl.concat("/order/create");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity<CreateOrderRequest>(request, requestHeaders);

            ResponseEntity<CreateOrderResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, CreateOrderResponse.class);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs to /order/ship with OrderId in the query and an empty body. signOrder, cancelOrder,
     * getAlipayOrder and getWxPayOrder follow the same shape, with only the path and response type
     * changing.
     */
    @Override
    public BaseResponse shipOrder(int orderId) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/order/ship?OrderId={orderId}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            MultiValueMap<String, String> postParameters = new LinkedMultiValueMap<String, String>();

            HttpEntity<?> requestEntity = new HttpEntity<Object>(postParameters, requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("orderId", orderId);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, BaseResponse.class, uriVariables);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs to /order/pay/alipay with the order id in the query and returns the decoded
     * AlipayPayOrderResponse. The body is an empty map; the id is the only input.
     */
    @Override
    public AlipayPayOrderResponse getAlipayOrder(int orderId) {
        AlipayPayOrderResponse response;
        try {
            String url = baseUrl.concat("/order/pay/alipay?OrderId={orderId}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            MultiValueMap<String, String> postParameters = new LinkedMultiValueMap<String, String>();

            HttpEntity<?> requestEntity = new HttpEntity<Object>(postParameters, requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("orderId", orderId);

            ResponseEntity<AlipayPayOrderResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, AlipayPayOrderResponse.class, uriVariables);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs to /order/pay/wxpay with the order id in the query; apart from the path and response
     * class it is the same request as getAlipayOrder.
     */
    @Override
    public WxPayOrderResponse getWxPayOrder(int orderId) {
        WxPayOrderResponse response;
        try {
            String url = baseUrl.concat("/order/pay/wxpay?OrderId={orderId}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            MultiValueMap<String, String> postParameters = new LinkedMultiValueMap<String, String>();

            HttpEntity<?> requestEntity = new HttpEntity<Object>(postParameters, requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("orderId", orderId);

            ResponseEntity<WxPayOrderResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, WxPayOrderResponse.class, uriVariables);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs to /order/sign with OrderId in the query and an empty body, returning BaseResponse.
     */
    @Override
    public BaseResponse signOrder(int orderId) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/order/sign?OrderId={orderId}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            MultiValueMap<String, String> postParameters = new LinkedMultiValueMap<String, String>();

            HttpEntity<?> requestEntity = new HttpEntity<Object>(postParameters, requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("orderId", orderId);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, BaseResponse.class, uriVariables);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs to /order/cancel with OrderId in the query and an empty body, returning BaseResponse.
     */
    @Override
    public BaseResponse cancelOrder(int orderId) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/order/cancel?OrderId={orderId}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            MultiValueMap<String, String> postParameters = new LinkedMultiValueMap<String, String>();

            HttpEntity<?> requestEntity = new HttpEntity<Object>(postParameters, requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("orderId", orderId);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, BaseResponse.class, uriVariables);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs an order comment with both values in the query string. For example orderId 5 and
     * comment ok give /order/comment?OrderId=5&Body=ok; the comment text is URI-encoded during
     * expansion.
     */
    @Override
    public BaseResponse commentOrder(int orderId, String comment) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/order/comment?OrderId={orderId}&Body={body}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            MultiValueMap<String, String> postParameters = new LinkedMultiValueMap<String, String>();

            HttpEntity<?> requestEntity = new HttpEntity<Object>(postParameters, requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("orderId", orderId);
            // The key body fills the {body} placeholder, which appears in the query as Body; the
            // method argument is called comment.
            uriVariables.put("body", comment);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, BaseResponse.class, uriVariables);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs a CashingRequest as JSON to /cashRequest.json. getWithdrawRecords reads the records
     * from /cashRequestList.
     */
    @Override
    public BaseResponse requestCashing(CashingRequest request) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/cashRequest.json");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity<CashingRequest>(request, requestHeaders);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, BaseResponse.class);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs the product data as JSON to /products and decodes a createProductResponse, the class
     * name spelled as declared in the import.
     */
    @Override
    public createProductResponse createProduct(CreateProductRequest request) {
        createProductResponse response;
        try {
            String url = baseUrl.concat("/products");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity<CreateProductRequest>(request, requestHeaders);

            ResponseEntity<createProductResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, createProductResponse.class);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs a multipart image upload to /upload/image.json. Apart from the path it matches
     * uploadEventImage, including the explicit multipart content type and the EventImageResponse
     * result.
     */
    @Override
    public EventImageResponse uploadCover(MultiValueMap<String, Object> parts) {
        EventImageResponse response;
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            // Needed so that the parts map is written as multipart by the form converter rather
            // than by the first converter in the list.
            requestHeaders.set("Content-Type", "multipart/form-data");
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(parts, requestHeaders);

            ResponseEntity<EventImageResponse> responseEntity = restTemplate.exchange(baseUrl.concat("/upload/image.json?"),
                    HttpMethod.POST, requestEntity, EventImageResponse.class);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs a multipart upload to /users/{UserId}/background.json with the user id in the path;
     * for example userId 12 gives /users/12/background.json. It returns BaseResponse rather than
     * an image response.
     */
    @Override
    public BaseResponse uploadBackground(int userId, MultiValueMap<String, Object> parts) {
        BaseResponse response;
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            // Same multipart header as the other uploads; without it the map would not be written
            // as multipart parts.
            requestHeaders.set("Content-Type", "multipart/form-data");
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(parts, requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("UserId", userId);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(baseUrl.concat("/users/{UserId}/background.json?"),
                    HttpMethod.POST, requestEntity, BaseResponse.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs a multipart upload to /users/{UserId}/headimage.json, and the decoded result is a
     * HeadImageResponse. The path and result type are the only differences from uploadBackground.
     */
    @Override
    public HeadImageResponse uploadHeadImage(int userId, MultiValueMap<String, Object> parts) {
        HeadImageResponse response;
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.set("Content-Type", "multipart/form-data");
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(parts, requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("UserId", userId);

            ResponseEntity<HeadImageResponse> responseEntity = restTemplate.exchange(baseUrl.concat("/users/{UserId}/headimage.json?"),
                    HttpMethod.POST, requestEntity, HeadImageResponse.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * POSTs GratuityData as JSON to /order/gratuity.json and decodes a GratuityResponse.
     */
    @Override
    public GratuityResponse sendGratuity(GratuityData data) {
        GratuityResponse response;
        try {
            String url = baseUrl.concat("/order/gratuity.json");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity<GratuityData>(data, requestHeaders);

            ResponseEntity<GratuityResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, GratuityResponse.class);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * PUTs the profile update as JSON to /users/{UserId}/info, the path getMyInfo reads with GET.
     * For example userId 12 gives /users/12/info with the request object as the body.
     */
    @Override
    public BaseResponse updateMyInfo(int userId, SetMyInfoRequest request) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/users/{UserId}/info");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity<SetMyInfoRequest>(request, requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("UserId", userId);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.PUT, requestEntity, BaseResponse.class, uriVariables);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * PUTs a new bank card as JSON to the list path /myBankCardList.json, the path getBanks reads
     * with GET, and decodes a NewBankResponse.
     */
    @Override
    public NewBankResponse addBank(BankNewRequest request) {
        NewBankResponse response;
        try {
            String url = baseUrl.concat("/myBankCardList.json?");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity<BankNewRequest>(request, requestHeaders);

            ResponseEntity<NewBankResponse> responseEntity = restTemplate.exchange(url, HttpMethod.PUT, requestEntity, NewBankResponse.class);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * PUTs with the product id in the query string and an empty body. removeFavorite undoes it
     * with DELETE on /favorites/{productId}.json, a path form instead of a query, so the two calls
     * do not share a URL.
     */
    @Override
    public BaseResponse addFavorite(int productId) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/favorites.json?ProductId={productId}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            MultiValueMap<String, String> postParameters = new LinkedMultiValueMap<String, String>();

            HttpEntity<?> requestEntity = new HttpEntity<Object>(postParameters, requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("productId", productId);

            // The request goes out as PUT, unlike the follow and plus calls, which add with POST.
            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.PUT,
                    requestEntity, BaseResponse.class, uriVariables);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * PUTs an AddNewAddressRequest as JSON to /myAddressList.json, the list path that getAddresses
     * reads.
     */
    @Override
    public BaseResponse addNewAddress(AddNewAddressRequest request) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/myAddressList.json");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity<AddNewAddressRequest>(request, requestHeaders);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.PUT, requestEntity, BaseResponse.class);

            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * PUTs a CourseRequest as JSON to /courseList/{courseId}/request; for example courseId 2 gives
     * /courseList/2/request.
     */
    @Override
    public BaseResponse updateCourse(int courseId, CourseRequest request) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/courseList/{courseId}/request");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity<CourseRequest>(request, requestHeaders);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("courseId", courseId);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.PUT, requestEntity, BaseResponse.class, uriVariables);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * PUTs with an empty body; the same product id fills two placeholders and isValid fills a
     * third. For example productId 7 and isValid true give
     * /products/7/valid?ProductId=7&IsValid=true.
     */
    @Override
    public BaseResponse setProductValid(int productId, boolean isValid) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/products/{ProductId}/valid?ProductId={ProductId}&IsValid={IsValid}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            MultiValueMap<String, String> postParameters = new LinkedMultiValueMap<String, String>();

            HttpEntity<?> requestEntity = new HttpEntity<Object>(postParameters, requestHeaders);

            // One map entry serves both {ProductId} placeholders, so the path and the query always
            // carry the same number.
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("ProductId", productId);
            uriVariables.put("IsValid", isValid);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.PUT, requestEntity, BaseResponse.class, uriVariables);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * Sends DELETE to /event.json with EventId in the query and a headers-only entity, so the
     * request has no body.
     */
    @Override
    public BaseResponse deleteEvent(int eventId) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/event.json?EventId={id}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", eventId);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.DELETE, requestEntity, BaseResponse.class, uriVariables);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * Sends DELETE to /event/plus.json, the same URL plusEvent POSTs to; the event id fills {id}
     * in the query.
     */
    @Override
    public BaseResponse unplusEvent(int eventId) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/event/plus.json?EventId={id}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", eventId);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.DELETE, requestEntity, BaseResponse.class, uriVariables);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * Sends DELETE to /event/comment.json with the comment id as CommentId. commentEvent POSTs to
     * the same path with EventId and Content, so the query names differ between adding and
     * removing.
     */
    @Override
    public BaseResponse deleteEventComment(int commentId) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/event/comment.json?CommentId={id}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", commentId);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.DELETE, requestEntity, BaseResponse.class, uriVariables);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * Sends DELETE to /products/{Id}.json, the URL getProductDetail reads with GET. Here the id is
     * an int, whereas the GET variant takes a String.
     */
    @Override
    public BaseResponse deleteProduct(int productId) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/products/{Id}.json");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("Id", productId);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.DELETE, requestEntity, BaseResponse.class, uriVariables);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * Sends DELETE to /follow.json with StarId in the query, the URL followUser POSTs to.
     */
    @Override
    public BaseResponse unfollowUser(int starId) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/follow.json?StarId={id}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("id", starId);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.DELETE, requestEntity, BaseResponse.class, uriVariables);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * Sends DELETE to /myBankCardList/{bankId}, the same URL updateBankCard POSTs card data to; no
     * body is sent.
     */
    @Override
    public BaseResponse deleteBankCard(int bankId) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/myBankCardList/{bankId}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("bankId", bankId);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.DELETE, requestEntity, BaseResponse.class, uriVariables);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }

    /**
     * Sends DELETE to /favorites/{productId}.json with the id in the path; for example productId 3
     * gives /favorites/3.json.
     */
    @Override
    public BaseResponse removeFavorite(int productId) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/favorites/{productId}.json");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("productId", productId);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.DELETE, requestEntity, BaseResponse.class, uriVariables);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }


    /**
     * Sends DELETE to /address.json with the id in the query as Id. The placeholder and its key
     * are spelled addressID with a capital D, and must stay matched; for example addressId 14
     * gives /address.json?Id=14.
     */
    @Override
    public BaseResponse deleteAddress(int addressId) {
        BaseResponse response;
        try {
            String url = baseUrl.concat("/address.json?Id={addressID}");

            HttpHeaders requestHeaders = new HttpHeaders();
            String cookie = String.format("ss-id=%s;", cookies.get("ss-id")) + String.format("ss-opt=%s;", cookies.get("ss-opt")) + String.format("ss-pid=%s;", cookies.get("ss-pid"));
            requestHeaders.set("Cookie", cookie);

            HttpEntity<?> requestEntity = new HttpEntity(requestHeaders);
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("addressID", addressId);

            ResponseEntity<BaseResponse> responseEntity = restTemplate.exchange(url, HttpMethod.DELETE, requestEntity, BaseResponse.class, uriVariables);
            response = responseEntity.getBody();
        } catch (NestedRuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(ex);
                response = null;
            } else {
                throw ex;
            }
        }
        return response;
    }


}
