/*
 * Exercises the product screens under Robolectric: search and label lists, product detail,
 * comments, publishing and the seller's own list. Fixtures are made through API calls with
 * createProduct, and product names end with the seller's fresh phone number, so name checks match
 * only this test's products. Prices are sent in cents; for example 1250 is shown as ￥12.50 and
 * 8800 as ￥88.00/件. Signing in, clearLogin and login(phone) change which user the API calls and
 * screens act for, so steps that belong to the buyer or the seller must run under that account.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvelin.minjian.AppTest;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.Product;
import com.pelvelin.minjian.message.request.AddNewAddressRequest;
import com.pelvelin.minjian.message.request.CreateOrderRequest;
import com.pelvelin.minjian.message.request.CreateProductRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C1-C5: product list and search, product detail, comments, publish, my products. */
public class ShopTest extends AppTest {

    @Test
    public void c1SearchListsProductsAndCollects() {
        String sellerPhone = newPhone();
        int seller = signIn(sellerPhone);
        // The phone suffix makes the search term match only this product.
        String name = "木雕小鸟" + sellerPhone;
        createProduct(name, 1250, List.of());
        // Signing in as a new user means the product is collected by someone other than its
        // seller.
        signIn(newPhone());

        SearchActivity_ search = start(SearchActivity_.class, new Intent());
        type(search, R.id.et_search, name);
        click(search, R.id.search);

        AllProductActivity_ list = start(AllProductActivity_.class, next(search, AllProductActivity_.class));
        assertEquals(name, text(list, R.id.toolbar_title));
        ListView rows = list.findViewById(R.id.list_view);
        assertEquals(1, rows.getAdapter().getCount());
        // getView is called directly to get a row view whose buttons can be clicked and checked.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(name, ((TextView) row.findViewById(R.id.product_title)).getText().toString());
        assertEquals("￥12.50", ((TextView) row.findViewById(R.id.price)).getText().toString());
        row.findViewById(R.id.attention).performClick();
        idle();
        assertEquals("已收藏", ((TextView) row.findViewById(R.id.attention)).getText().toString());
        // Afterwards the product is the first entry the API returns when queried with the seller's
        // id and the true flag.
        assertEquals(name, app().getApi().getProductList(0, 20, seller, null, true, null, null).DataList.get(0).Name);
    }

    @Test
    public void c1TappedLabelListsTheProductsThatCarryIt() {
        String sellerPhone = newPhone();
        signIn(sellerPhone);
        String homeware = "竹编果盘" + sellerPhone, gift = "剪纸书签" + sellerPhone;
        createProduct(homeware, 2000, List.of("家居"));
        createProduct(gift, 900, List.of("礼品"));

        SearchActivity_ search = start(SearchActivity_.class, new Intent());
        GridView labels = search.findViewById(R.id.labels);
        // The label grid has five entries, and position 4 is the household label, as the list
        // title confirms.
        assertEquals(5, labels.getAdapter().getCount());
        labels.performItemClick(null, 4, 4);
        AllProductActivity_ list = start(AllProductActivity_.class, next(search, AllProductActivity_.class));
        assertEquals("家居", text(list, R.id.toolbar_title));
        ListView rows = list.findViewById(R.id.list_view);
        List<String> names = new ArrayList<>();
        // Other products may carry the same label, so the test checks with contains and not with a
        // count.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) names.add(rowText(rows, i, R.id.product_title));
        assertTrue(names.contains(homeware));
        assertFalse(names.contains(gift));
    }

    @Test
    public void c2DetailCollectsSharesAndOpensChatTipAndOrder() throws IOException {
        String sellerPhone = newPhone();
        int seller = signIn(sellerPhone);
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        // The picture is sent as a multipart part named files; uploadCover returns the id that is
        // passed as the product's image.
        parts.add("files", new FileSystemResource(picture()));
        int id = createProduct("刺绣团扇" + sellerPhone, 8800, List.of(), app().getApi().uploadCover(parts).Id);
        // Signed out, so the contact button leads to the login screen.
        app().clearLogin();

        ProductDetailActivity_ detail = start(ProductDetailActivity_.class, detailIntent(id));
        assertEquals("刺绣团扇" + sellerPhone, text(detail, R.id.product_name));
        assertEquals("￥88.00/件", text(detail, R.id.product_price));
        assertEquals("邮寄", text(detail, R.id.product_status));
        // One uploaded image gives one pager page.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.view_pager)).getAdapter().getCount());
        click(detail, R.id.contact_owner);
        next(detail, LoginActivity_.class);

        signIn(newPhone());
        detail = start(ProductDetailActivity_.class, detailIntent(id));
        click(detail, R.id.product_isFavor);
        assertTrue(app().getApi().getProductDetail(String.valueOf(id)).Detail.IsFavorite);
        shadowOf(detail).clickMenuItem(R.id.menu_share);
        // Sharing starts a chooser rather than a specific app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
        click(detail, R.id.contact_owner);
        assertEquals(seller, next(detail, ConversationActivity_.class).getIntExtra("memberId", 0));
        click(detail, R.id.pay_tips);
        next(detail, ActivityTips_.class);
        click(detail, R.id.buy);
        // Buying passes the product id to the new-order screen as ExtraProductId.
        assertEquals(id, next(detail, NewOrderActivity_.class).getIntExtra("ExtraProductId", 0));

        // An unknown product shows the server's message instead of crashing, and its seller's
        // entries open nothing.
        ProductDetailActivity_ unknown = start(ProductDetailActivity_.class, detailIntent(999999));
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
        click(unknown, R.id.contact_owner);
        click(unknown, R.id.pay_tips);
        click(unknown, R.id.expansion_comment);
        // None of the three clicks above starts an activity.
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void c3CommentsOpenFromTheDetailWithTheProductHeader() {
        String seller = newPhone();
        signIn(seller);
        String name = "陶瓷茶杯" + seller;
        int id = createProduct(name, 3000, List.of());
        String buyer = newPhone();
        signIn(buyer);
        // Runs the whole purchase under the right accounts so that exactly one comment exists.
        commentAfterPurchase(id, buyer, seller, "做工很好");

        ProductDetailActivity_ detail = start(ProductDetailActivity_.class, detailIntent(id));
        // The header counts the single comment.
        assertEquals("最新评论(总1条)", text(detail, R.id.comment_empty));
        click(detail, R.id.expansion_comment);
        ProductCommentActivity_ comments = start(ProductCommentActivity_.class, next(detail, ProductCommentActivity_.class));
        ListView list = comments.findViewById(R.id.chat_list);
        // Row 0 is a header that carries the product name, so one comment makes two rows, and the
        // comment sits at row 1.
        assertEquals(name, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.product_name)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("做工很好", ((TextView) row.findViewById(R.id.post_comment)).getText().toString());
    }

    @Test
    public void c4PublishesWithPictureCategoryAndLabels() throws IOException {
        String myPhone = newPhone();
        int me = signIn(myPhone);
        MyProductListActivity_ mine = start(MyProductListActivity_.class, myProductsIntent(me));
        // The submit menu item on the seller's own list opens the publish screen.
        shadowOf(mine).clickMenuItem(R.id.menu_submit);
        PublishProductActivity_ publish = start(PublishProductActivity_.class, next(mine, PublishProductActivity_.class));

        // Submitting with no name shows a prompt and does not publish.
        shadowOf(publish).clickMenuItem(R.id.menu_submit);
        assertEquals("请输入商品名称", ShadowToast.getTextOfLatestToast());

        String name = "竹编果篮" + myPhone;
        type(publish, R.id.et_name, name);
        // The counter shows the name length against a limit of 30.
        assertEquals(name.length() + "/30", text(publish, R.id.name_count));
        type(publish, R.id.et_description, "手工竹编");
        // "12.5" is stored as 1250, that is, in cents.
        type(publish, R.id.et_price, "12.5");
        type(publish, R.id.et_unit, "个");
        click(publish, R.id.upload_detail_image1);
        Intent picker = next(publish, MultiImageSelectorActivity.class);
        // The picker's result is simulated with the select_result list holding one file path.
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture()))));
        click(publish, R.id.et_category_lay);
        CatagoryChoiceActivity_ categories = start(CatagoryChoiceActivity_.class, next(publish, CatagoryChoiceActivity_.class));
        ListView categoryList = categories.findViewById(R.id.catagory_choice);
        // Position 4 in the category list is the weaving category.
        categoryList.performItemClick(null, 4, 4);
        shadowOf(publish).receiveResult(shadowOf(categories).getResultIntent(), shadowOf(categories).getResultCode(),
                shadowOf(categories).getResultIntent());
        assertEquals("编织", text(publish, R.id.et_category));
        type(publish, R.id.et_label, "果篮");
        click(publish, R.id.add_label);
        // After the second click the next started screen is the label picker.
        click(publish, R.id.add_label);
        Intent pickLabels = next(publish, LabelSelectActivity_.class);
        LabelSelectActivity_ labels = start(LabelSelectActivity_.class, pickLabels);
        GridView grid = labels.findViewById(R.id.label_grid);
        // Tapping the first label in the grid picks the handcraft label, which goes back as the
        // result after navigating up.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_label).performClick();
        navigateUp(labels);
        shadowOf(publish).receiveResult(pickLabels, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
        assertEquals("手工", text(publish, R.id.label2));

        shadowOf(publish).clickMenuItem(R.id.menu_submit);
        idle();
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(publish.isFinishing());
        // The user is new, so the only product listed for them is the one just published.
        Product product = app().getApi().getProductList(0, 20, me, null, false, null, null).DataList.get(0);
        assertEquals(name, product.Name);
        assertEquals(1250, product.Price);
        assertEquals("编织", product.Catagory);
        // Labels keep their order: the typed one first, then the one picked.
        assertEquals(Arrays.asList("果篮", "手工"), product.Labels);
        assertEquals(1, product.Images.size());
    }

    @Test
    public void c5MyProductsUnlistsAndDeletes() {
        String myPhone = newPhone();
        int me = signIn(myPhone);
        createProduct("剪纸窗花" + myPhone, 500, List.of());
        createProduct("剪纸福字" + myPhone, 600, List.of());

        MyProductListActivity_ mine = start(MyProductListActivity_.class, myProductsIntent(me));
        assertEquals("我发布的", text(mine, R.id.toolbar_title));
        ListView list = mine.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Records the id of row 0 to check which product survives the delete.
        int first = ((Product) list.getAdapter().getItem(0)).Id;
        list.getAdapter().getView(0, null, list).findViewById(R.id.on_sell).performClick();
        confirmDialog();
        // After confirming, unlisting sets IsValid, which the API returns as the string "false".
        assertEquals("false", app().getApi().getProductDetail(String.valueOf(first)).Detail.IsValid);
        // The row's button now offers listing again; the text includes surrounding spaces.
        assertEquals(" 上架 ", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.on_sell)).getText().toString());
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_delete).performClick();
        confirmDialog();
        assertEquals(1, list.getAdapter().getCount());
        // After deleting row 1, only the first product remains, both on screen and in the API.
        List<Product> left = app().getApi().getProductList(0, 20, me, null, false, null, null).DataList;
        assertEquals(1, left.size());
        assertEquals(first, left.get(0).Id);
    }

    /**
     * Images is varargs, so a call with none stores an empty list; every product gets stock 5,
     * category 1 and unit 件. Returns the created product's id.
     */
    private static int createProduct(String name, int price, List<String> labels, Integer... images) {
        CreateProductRequest request = new CreateProductRequest();
        request.Name = name;
        request.Description = name + "，纯手工";
        request.Price = price;
        request.Unit = "件";
        request.Catagory = 1;
        request.Stock = 5;
        request.Label = labels;
        request.Images = Arrays.asList(images);
        return app().getApi().createProduct(request).Id;
    }

    /** The buyer orders the product, pays, the seller ships, the buyer signs and comments. */
    private static void commentAfterPurchase(int productId, String buyer, String seller, String comment) {
        // Each step runs as the account it belongs to: the buyer adds an address and orders, the
        // seller ships, and the buyer signs and then comments.
        login(buyer);
        AddNewAddressRequest address = new AddNewAddressRequest();
        address.Recipient = "李四";
        address.Contact = "13800000000";
        address.Address = "北京市东城区";
        address.IsDefault = true;
        app().getApi().addNewAddress(address);
        CreateOrderRequest order = new CreateOrderRequest();
        order.ProductId = productId;
        order.AddressId = app().getApi().getAddresses().DataList.get(0).Id;
        order.Quantity = 1;
        int orderId = app().getApi().createOrder(order).Id;
        markPaid(orderId);
        login(seller);
        app().getApi().shipOrder(orderId);
        login(buyer);
        // Signing comes before commenting, matching the order the detail screen follows after
        // receipt.
        app().getApi().signOrder(orderId);
        app().getApi().commentOrder(orderId, comment);
    }

    private static String picture() throws IOException {
        // Writes the decoded bytes to the same file in the app cache on each call and returns its
        // path.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "product.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        }
        return file.getPath();
    }

    private static Intent detailIntent(int productId) {
        // Only the product id is passed, so the screen loads the rest from the server, as the
        // unknown-id case shows.
        return ProductDetailActivity_.intent(RuntimeEnvironment.getApplication()).withProductId(productId).get();
    }

    private static Intent myProductsIntent(int userId) {
        // The title passed here is what c5 expects in the toolbar.
        return MyProductListActivity_.intent(RuntimeEnvironment.getApplication()).userId(userId).title("我发布的").get();
    }
}
