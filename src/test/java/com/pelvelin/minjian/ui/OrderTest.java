/*
 * Drives the order screens under Robolectric against the app's API, mostly checking both what each
 * screen shows and the order state the API returns afterwards. Each test first builds its data
 * through API calls: seller() makes a user with one product, buyer() makes a second user,
 * address() adds delivery addresses, and order() places one-unit orders. seller() must run before
 * order(), because order() reads the productId field that seller() sets. register() records each
 * new user's phone so login(userId) can switch the acting user. The statuses checked are 0 when
 * placed, 2 once shipped, 3 once received, 100 after the comment and 101 after cancelling.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pelvelin.minjian.AppTest;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.UserOrder;
import com.pelvelin.minjian.message.request.AddNewAddressRequest;
import com.pelvelin.minjian.message.request.CreateOrderRequest;
import com.pelvelin.minjian.message.request.CreateProductRequest;
import com.pelvelin.minjian.utils.ObjectStore;
import com.pelvelin.minjian.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs D1-D5: place an order, order lists, the buyer's and the seller's order, pay. */
public class OrderTest extends AppTest {

    /**
     * Set by seller(); used to switch back to the seller and as the expected chat target on the
     * buyer's screens.
     */
    private int sellerId;
    /**
     * Id of the product created by seller(); order() and the new-order intent both depend on it.
     */
    private int productId;
    private int buyerId;

    @Test
    public void d1ConfirmOrderWithQuantityAndChosenAddress() {
        // The unit price 1000 is in cents, so the screen shows it as ¥10.00.
        seller(1000, 5);
        buyer();
        // Two addresses are added so a different one can be picked later; the screen first shows
        // the one added first.
        address("张三", "北京市东城区一号");
        address("李四", "上海市黄浦区二号");

        Intent intent = NewOrderActivity_.builder(app()).setProductId(productId).setPrice(1000).setProductDays(3)
                .setProductName("木雕小马").setOwnerId(sellerId).setOwnerName("卖家").get();
        ActivityController<NewOrderActivity_> controller = Robolectric.buildActivity(NewOrderActivity_.class, intent).setup();
        NewOrderActivity_ screen = controller.get();
        idle();
        assertEquals("张三", text(screen, R.id.tv_receiver));
        assertEquals("¥10.00", text(screen, R.id.order_price));
        // Three adds and one reduce leave 3, which means the count started at 1; 3 × 1000 cents =
        // 3000, shown as ¥30.00.
        click(screen, R.id.add);
        click(screen, R.id.add);
        click(screen, R.id.add);
        click(screen, R.id.reduce);
        assertEquals("3", text(screen, R.id.quantity));
        assertEquals("¥30.00", text(screen, R.id.order_price));

        // choose the other address; coming back keeps the quantity
        click(screen, R.id.address_layout);
        // The intent started toward the address picker is kept so it can be handed back as the
        // request in receiveResult.
        Intent choose = next(screen, AddressChoiceActivity_.class);
        AddressChoiceActivity_ choice = Robolectric.buildActivity(AddressChoiceActivity_.class, choose).setup().get();
        idle();
        ((ListView) choice.findViewById(R.id.address_choice)).performItemClick(null, 1, 0);
        // The result is delivered between pause and resume, as when returning from another screen;
        // the quantity must survive this.
        controller.pause();
        shadowOf(screen).receiveResult(choose, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        controller.resume();
        idle();
        assertEquals("李四", text(screen, R.id.tv_receiver));
        assertEquals("3", text(screen, R.id.quantity));

        type(screen, R.id.et_note, "请包好");
        click(screen, R.id.confirm_order);
        UserOrder shown = (UserOrder) next(screen, OrderDetailActivity_.class).getSerializableExtra("ExtraUserOrder");
        assertEquals(3, shown.Quantity);
        // Only one order exists in this test, so the first entry of the first page is the one just
        // placed.
        UserOrder placed = app().getApi().getOrderPage(0, 20).DataList.get(0);
        assertEquals(shown.Id, placed.Id);
        assertEquals(3, placed.Quantity);
        // The stored price is the total, not the unit price: 3 × 1000 = 3000.
        assertEquals(3000, placed.Price);
        assertEquals("上海市黄浦区二号", placed.Address);
        assertEquals("请包好", placed.Note);
        assertEquals(0, placed.Status);
    }

    @Test
    public void d2OrderListsByRoleAndStatusArePaged() {
        seller(100, 30);
        buyer();
        address("张三", "北京市东城区一号");
        // 21 open orders plus one cancelled, 22 in total for this buyer.
        for (int i = 0; i < 21; i++) order();
        int cancelled = order();
        app().getApi().cancelOrder(cancelled);

        OrderListActivity_ list = start(OrderListActivity_.class, new Intent());
        ListView rows = list.findViewById(R.id.list_view);
        // The first load shows 19 rows, and the first row reads as unpaid.
        assertEquals(19, rows.getAdapter().getCount());
        assertEquals("待支付", rowText(rows, 0, R.id.order_status));
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) rows;
        // First visible row 10 plus 9 visible rows equals the total of 19, so the list is scrolled
        // to its end; the following scroll-state change makes it load more.
        scroll.onScroll(rows, 10, 9, 19);
        scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        idle();
        // After loading more, all 21 uncancelled orders are listed.
        assertEquals(21, rows.getAdapter().getCount());
        // The close_order filter leaves only the cancelled order.
        click(list, R.id.close_order);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("交易取消", rowText(rows, 0, R.id.order_status));
        rows.performItemClick(null, 0, 0);
        // Tapping a row passes that row's UserOrder to the buyer's detail screen.
        assertEquals(cancelled, ((UserOrder) next(list, OrderDetailActivity_.class).getSerializableExtra("ExtraUserOrder")).Id);

        login(sellerId);
        // With ExtraOwnerOrder set, the list shows the signed-in seller's sales, and a tapped row
        // opens OrderOwnerDetail_ instead.
        OrderListActivity_ sales = start(OrderListActivity_.class, new Intent().putExtra("ExtraOwnerOrder", true));
        ListView saleRows = sales.findViewById(R.id.list_view);
        assertEquals(19, saleRows.getAdapter().getCount());
        saleRows.performItemClick(null, 0, 0);
        next(sales, OrderOwnerDetail_.class);
    }

    @Test
    public void d3BuyerPaysConfirmsReceiptAndComments() {
        seller(2500, 5);
        buyer();
        address("张三", "北京市东城区一号");
        int id = order();

        // detailIntent reads the order from the API at this moment, so the screen starts from the
        // current status.
        OrderDetailActivity_ detail = start(OrderDetailActivity_.class, detailIntent(OrderDetailActivity_.class, id));
        assertEquals("待支付", text(detail, R.id.order_status));
        assertEquals("立即支付", text(detail, R.id.confirm_order));
        click(detail, R.id.confirm_order);
        Intent pay = next(detail, PayOrderActivity_.class);
        assertEquals(id, pay.getIntExtra("ExtraOrderId", 0));
        // Quantity 1 × unit price 2500 gives the order price passed to the pay screen.
        assertEquals(2500, pay.getIntExtra("ExtraOrderPrice", 0));
        click(detail, R.id.contact_owner);
        assertEquals(sellerId, next(detail, PrivateLetterActivity_.class).getIntExtra("memberId", 0));

        // paid (by the test), then shipped: on resume the button comes back as "确认收货"
        markPaid(id);
        ActivityController<OrderDetailActivity_> controller = Robolectric.buildActivity(OrderDetailActivity_.class,
                detailIntent(OrderDetailActivity_.class, id)).setup();
        detail = controller.get();
        idle();
        // A paid order that has not been shipped offers the buyer no button.
        assertEquals(View.GONE, detail.findViewById(R.id.confirm_order).getVisibility());
        // Shipping has to be done as the seller; the buyer is signed in again before the screen
        // reloads.
        login(sellerId);
        app().getApi().shipOrder(id);
        login(buyerId);
        // Pausing and resuming makes the screen fetch the order again, so it picks up the shipped
        // state.
        controller.pause().resume();
        idle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.confirm_order).getVisibility());
        assertEquals("确认收货", text(detail, R.id.confirm_order));
        click(detail, R.id.confirm_order);
        // Confirming receipt moves the order to status 3, and the button switches to the comment
        // action.
        assertEquals(3, app().getApi().getOrder(id).Status);
        assertEquals("评价", text(detail, R.id.confirm_order));

        click(detail, R.id.confirm_order);
        CommentProductActivity_ comment = start(CommentProductActivity_.class, next(detail, CommentProductActivity_.class));
        // Submitting with empty content only shows a toast and submits nothing.
        shadowOf(comment).clickMenuItem(R.id.menu_submit);
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        type(comment, R.id.content, "做工很好");
        shadowOf(comment).clickMenuItem(R.id.menu_submit);
        idle();
        assertTrue(comment.isFinishing());
        // A successful comment moves the order to status 100 and closes the comment screen.
        assertEquals(100, app().getApi().getOrder(id).Status);
        assertEquals("做工很好", app().getApi().getOrder(id).UserComment);
    }

    @Test
    public void d3BuyerCancelsAndSeesTheRefusal() {
        seller(800, 5);
        buyer();
        address("张三", "北京市东城区一号");
        int id = order();
        OrderDetailActivity_ detail = start(OrderDetailActivity_.class, detailIntent(OrderDetailActivity_.class, id));
        shadowOf(detail).clickMenuItem(R.id.menu_cancel_order);
        idle();
        // Cancelling an unpaid order from the menu sets status 101.
        assertEquals(101, app().getApi().getOrder(id).Status);
        assertEquals("交易取消", text(detail, R.id.order_status));

        // shipped meanwhile: the server refuses and its message is shown
        int shipped = order();
        markPaid(shipped);
        // The screen is opened while the order is only paid, and it is shipped afterwards, so the
        // shown state is out of date.
        detail = start(OrderDetailActivity_.class, detailIntent(OrderDetailActivity_.class, shipped));
        login(sellerId);
        app().getApi().shipOrder(shipped);
        login(buyerId);
        shadowOf(detail).clickMenuItem(R.id.menu_cancel_order);
        idle();
        assertEquals("订单已发货，不能取消", ShadowToast.getTextOfLatestToast());
        // The refused cancel leaves the order in status 2, and the server's message appears as the
        // toast.
        assertEquals(2, app().getApi().getOrder(shipped).Status);
    }

    @Test
    public void d4SellerShipsAndMessagesTheBuyer() {
        seller(1200, 5);
        buyer();
        address("张三", "北京市东城区一号");
        int unpaid = order();
        int id = order();
        markPaid(id);
        login(sellerId);

        OrderOwnerDetail_ waiting = start(OrderOwnerDetail_.class, detailIntent(OrderOwnerDetail_.class, unpaid));
        // For an unpaid order the seller's toolbar has no delivery menu item at all.
        assertNull(((Toolbar) waiting.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.menu_delivery));

        OrderOwnerDetail_ detail = start(OrderOwnerDetail_.class, detailIntent(OrderOwnerDetail_.class, id));
        assertEquals("待发货", text(detail, R.id.order_status));
        assertEquals("收货地址：北京市东城区一号", text(detail, R.id.tv_address));
        assertTrue(((Toolbar) detail.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.menu_delivery).isVisible());
        shadowOf(detail).clickMenuItem(R.id.menu_delivery);
        idle();
        // Delivering moves the order to status 2, and the screen shows it as awaiting signature.
        assertEquals(2, app().getApi().getOrder(id).Status);
        assertEquals("待签收", text(detail, R.id.order_status));
        click(detail, R.id.contact_owner);
        // On the seller's screen, the contact button targets the buyer.
        assertEquals(buyerId, next(detail, PrivateLetterActivity_.class).getIntExtra("memberId", 0));
    }

    @Test
    public void d5PaymentIsNotMadeAndTheOrderStaysUnpaid() {
        seller(990, 5);
        buyer();
        address("张三", "北京市东城区一号");
        int id = order();
        // A one-slot array lets the anonymous callback record its argument; null means the
        // callback has not fired yet.
        final Boolean[] reported = {null};
        // The callback is put into ObjectStore, and the returned key goes to the pay screen as
        // delegateId so it can report back.
        long key = ObjectStore.getInstance().put(new PayActivity.PayCallback() {
            @Override
            public void onResult(boolean success) {
                reported[0] = success;
            }
        });
        Intent intent = PayOrderActivity_.intent(app()).orderId(id).orderPrice(990).payName("卖家").delegateId(key).get();
        ActivityController<PayOrderActivity_> payScreen = Robolectric.buildActivity(PayOrderActivity_.class, copy(intent)).setup();
        idle();
        PayOrderActivity_ pay = payScreen.get();
        // 990 cents is shown as ￥ 9.90.
        assertEquals("￥ 9.90", text(pay, R.id.pay_price));
        assertTrue(((android.widget.CheckBox) pay.findViewById(R.id.cb_alipay)).isChecked());

        // Alipay is the default choice; the payment does not go through, so the screen stays open,
        // the callback is not called and the order stays at status 0.
        click(pay, R.id.btn_pay);
        assertEquals(pay.getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertNull(reported[0]);
        assertEquals(0, app().getApi().getOrder(id).Status);

        click(pay, R.id.btn_weixinpay);
        assertTrue(((android.widget.CheckBox) pay.findViewById(R.id.cb_weixin)).isChecked());
        // Clearing toasts makes the next check see only the toast from the WeChat attempt.
        ShadowToast.reset();
        click(pay, R.id.btn_pay);
        // WeChat answers the app's entry activity, which hands the outcome back to the open pay screen.
        WXPayEntryActivity entry = start(WXPayEntryActivity.class, next(pay, WXPayEntryActivity.class));
        assertTrue(entry.isFinishing());
        // The entry screen's outgoing intent is fed to the pay screen that is already open as a
        // new intent, and it reports failure in the same way.
        payScreen.newIntent(next(entry, PayOrderActivity_.class));
        idle();
        assertEquals(pay.getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertNull(reported[0]);
        assertEquals(0, app().getApi().getOrder(id).Status);

        // Only backing out reports the failure, as FALSE, to the callback, and it finishes the
        // screen.
        click(pay, R.id.btn_back);
        assertEquals(Boolean.FALSE, reported[0]);
        assertTrue(pay.isFinishing());
    }

    // ---- helpers

    /** A seller with one product of the given unit price (cents) and stock. */
    private void seller(int price, int stock) {
        // Registering also signs the seller in, so the product below is created as the seller.
        sellerId = register();
        CreateProductRequest product = new CreateProductRequest();
        product.Name = "木雕小马";
        product.Price = price;
        product.Stock = stock;
        product.Catagory = 1;
        // The id is stored for order() and for the new-order intent.
        productId = app().getApi().createProduct(product).Id;
    }

    private void buyer() {
        buyerId = register();
    }

    private void address(String recipient, String address) {
        AddNewAddressRequest request = new AddNewAddressRequest();
        request.Recipient = recipient;
        // Each address gets the same fixed contact number; only the recipient and address differ.
        request.Contact = "13811112222";
        request.Address = address;
        app().getApi().addNewAddress(request);
    }

    private int order() {
        CreateOrderRequest request = new CreateOrderRequest();
        request.ProductId = productId;
        request.Quantity = 1;
        // Uses the first address the API lists, so at least one address must have been added, or
        // get(0) throws.
        request.AddressId = app().getApi().getAddresses().DataList.get(0).Id;
        return app().getApi().createOrder(request).Id;
    }

    private static Intent detailIntent(Class<?> screen, int orderId) {
        // Wraps a freshly fetched order in a new UserOrder, so the extra reflects the server at
        // call time.
        return new Intent(app(), screen).putExtra("ExtraUserOrder", new UserOrder(app().getApi().getOrder(orderId)));
    }

    /** Registers and signs in a new user, as LoginActivity keeps the session; returns the user id. */
    private static int register() {
        String phone = newPhone();
        int id = signIn(phone);
        // Lets login(userId) find the phone later for switching users.
        logins.put(id, phone);
        return id;
    }

    /**
     * Static, so entries stay for the rest of the JVM; each maps a user id to the phone it signed
     * in with.
     */
    private static final java.util.Map<Integer, String> logins = new java.util.HashMap<>();

    private static void login(int userId) {
        // An id that register() never recorded passes a null phone.
        login(logins.get(userId));
    }
}
