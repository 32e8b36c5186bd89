package com.pelvelin.minjian.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelvelin.minjian.message.request.AddNewAddressRequest;
import com.pelvelin.minjian.message.request.CreateOrderRequest;
import com.pelvelin.minjian.message.request.CreateProductRequest;
import com.pelvelin.minjian.message.request.LoginRequest;
import com.pelvelin.minjian.message.request.RegisterRequest;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.LoginResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import backend.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The stand-in backend's own rules that jobs rest on, called through the app's RestApiService
 * (plain JUnit: RestApiService does not use its Context).
 */
public class BackendRulesTest {

    private static StubServer server;
    private static String previousBaseUrl;

    @BeforeClass
    public static void startBackend() {
        server = StubServer.start(0);
        previousBaseUrl = System.getProperty("minjian.baseUrl");
        System.setProperty("minjian.baseUrl", "http://127.0.0.1:" + server.port() + "/");
    }

    @AfterClass
    public static void stopBackend() {
        if (previousBaseUrl == null) System.clearProperty("minjian.baseUrl");
        else System.setProperty("minjian.baseUrl", previousBaseUrl);
        server.stop();
    }

    @Test
    public void loginWithWrongPasswordIsRefused() {
        registered("13900000001");

        LoginResponse wrong = new RestApiService(null).login(login("13900000001", "wrong"));
        assertTrue(BaseResponse.hasError(wrong));
        assertEquals("用户名或密码错误", BaseResponse.getErrorMessage(wrong));

        LoginResponse right = new RestApiService(null).login(login("13900000001", "secret"));
        assertFalse(BaseResponse.hasError(right));
    }

    @Test
    public void orderStatusMovesFromCreateToComment() throws Exception {
        RestApiService seller = registered("13900000002");
        RestApiService buyer = registered("13900000003");
        int order = newOrder(seller, buyer);
        assertEquals(0, buyer.getOrder(order).Status);

        assertTrue(BaseResponse.hasError(seller.performAction(order))); // no shipping before payment
        String payInfo = buyer.getAlipayOrder(order).PayInfo;
        notifyPaid(payInfo);
        assertEquals(1, buyer.getOrder(order).Status);

        assertFalse(BaseResponse.hasError(seller.performAction(order)));
        assertEquals(2, buyer.getOrder(order).Status);
        assertFalse(BaseResponse.hasError(buyer.shipOrder(order))); // /order/sign: receipt confirmed
        assertEquals(3, buyer.getOrder(order).Status);
        assertFalse(BaseResponse.hasError(buyer.renameItem(order, "很好")));
        assertEquals(100, buyer.getOrder(order).Status);
    }

    @Test
    public void orderCanBeCancelledOnlyBeforeShipping() {
        RestApiService seller = registered("13900000004");
        RestApiService buyer = registered("13900000005");
        int order = newOrder(seller, buyer);

        assertFalse(BaseResponse.hasError(buyer.receiveOrder(order))); // /order/cancel
        assertEquals(101, buyer.getOrder(order).Status);
        assertTrue(BaseResponse.hasError(buyer.receiveOrder(order)));
        assertTrue(BaseResponse.hasError(buyer.getAlipayOrder(order)));
    }

    private static RestApiService registered(String phone) {
        RestApiService api = new RestApiService(null);
        RegisterRequest request = new RegisterRequest();
        request.Phone = phone;
        request.Password = "secret";
        request.VerifyCode = smsCode(phone);
        assertFalse(BaseResponse.hasError(api.register(request)));
        return api;
    }

    /** Asks the stand-in SMS service for a code, as the SMSSDK stand-in does, and reads the code it sends. */
    private static String smsCode(String phone) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("minjian.baseUrl")
                    + "sms/code?Zone=86&Phone=" + phone).openConnection();
            c.setRequestMethod("POST");
            return new ObjectMapper().readTree(c.getInputStream()).get("Code").asText();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static LoginRequest login(String phone, String password) {
        LoginRequest request = new LoginRequest();
        request.UserName = phone;
        request.Password = password;
        return request;
    }

    private static int newOrder(RestApiService seller, RestApiService buyer) {
        CreateProductRequest product = new CreateProductRequest();
        product.Name = "木雕";
        product.Price = 1250;
        product.Catagory = 1;
        product.Stock = 5;
        int productId = seller.createProduct(product).Id;

        AddNewAddressRequest address = new AddNewAddressRequest();
        address.Recipient = "张三";
        address.Contact = "13900000000";
        address.Address = "北京";
        buyer.addNewAddress(address);

        CreateOrderRequest order = new CreateOrderRequest();
        order.ProductId = productId;
        order.AddressId = buyer.getAddresses().DataList.get(0).Id;
        order.Quantity = 2;
        return buyer.createOrder(order).Id;
    }

    /** What the payment provider does once paid: post out_trade_no to the notify_url of PayInfo. */
    private static void notifyPaid(String payInfo) throws Exception {
        String url = payInfo.split("notify_url=\"")[1].split("\"")[0];
        String number = payInfo.split("out_trade_no=\"")[1].split("\"")[0];
        HttpURLConnection c = (HttpURLConnection) new URL(url + "?out_trade_no=" + number).openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
    }
}
