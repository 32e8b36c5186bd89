/*
 * Robolectric tests of the wallet: withdrawals and their refusals, the paged withdrawal records,
 * bank card and address screens passing results back, and a tip paid through the order screen. A
 * balance is created through the API: another account sends a gratuity, which is then marked paid.
 * Cards and addresses are added directly through the API before the screens open. Screens that
 * return results are driven by hand: next captures the request intent, start builds the child, and
 * result hands the child's result code and intent back to the parent.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelvelin.minjian.AppTest;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.GratuityData;
import com.pelvelin.minjian.message.RecipientAddress;
import com.pelvelin.minjian.message.request.AddNewAddressRequest;
import com.pelvelin.minjian.message.request.BankNewRequest;
import com.pelvelin.minjian.message.request.CashingRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs E1-E5: wallet and withdrawal, withdrawal records, bank cards, addresses, tips. */
public class WalletTest extends AppTest {

    @Test
    public void withdrawShowsTheWalletAndSendsToTheDefaultCard() {
        String payee = newPhone();
        int payeeId = register(payee);
        // tip leaves the tipping account signed in, so login(payee) must follow before the payee's
        // wallet is opened.
        tip(payeeId, 500);
        login(payee);
        addCard("6222000011112222", "工商银行");

        ActivityWithdraw_ screen = start(ActivityWithdraw_.class, new Intent());
        assertEquals("￥ 500", text(screen, R.id.tv_canextracted_amount));
        assertEquals("￥ 500", text(screen, R.id.tv_transaction_amount));
        // The card label is the bank name plus the last four digits of the card number, so
        // 6222000011112222 gives 工商银行(2222).
        assertEquals("工商银行(2222)", text(screen, R.id.tv_bank_account));
        type(screen, R.id.et_withdraw_amount, "200");
        click(screen, R.id.btn_withdraw);
        assertEquals(screen.getString(R.string.cash_waiting), ShadowToast.getTextOfLatestToast());
        // Withdrawing 200 out of 500 leaves Money at 300 and puts 200 into Cashing, and the toast
        // reads cash_waiting.
        assertEquals(300, app().getApi().getWallet().Money);
        assertEquals(200, app().getApi().getWallet().Cashing);
    }

    @Test
    public void withdrawalRefusals() {
        // Nobody signed in: the screen goes to login and closes without a request (no error toast).
        ActivityWithdraw_ loggedOut = start(ActivityWithdraw_.class, new Intent());
        assertEquals(LoginActivity_.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loggedOut.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        signIn(newPhone());
        ActivityWithdraw_ screen = start(ActivityWithdraw_.class, new Intent());
        // The checks run in order: an empty amount is refused first, then a missing card, each
        // with its own toast.
        click(screen, R.id.btn_withdraw);
        assertEquals(screen.getString(R.string.amount_empty), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_withdraw_amount, "10");
        click(screen, R.id.btn_withdraw);
        assertEquals(screen.getString(R.string.bank_account_empty), ShadowToast.getTextOfLatestToast());

        addCard("6222000033334444", "农业银行");
        // The screen is started again after addCard so that it picks up the new card when it
        // starts.
        screen = start(ActivityWithdraw_.class, new Intent());
        type(screen, R.id.et_withdraw_amount, "1000");
        click(screen, R.id.btn_withdraw);
        // With a card present but no tipped balance, 1000 is refused with cant_be_999 and 5 with
        // cant_be_manmoney.
        assertEquals(screen.getString(R.string.cant_be_999), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_withdraw_amount, "5");
        click(screen, R.id.btn_withdraw);
        assertEquals(screen.getString(R.string.cant_be_manmoney), ShadowToast.getTextOfLatestToast());
        // An empty record list shows that none of the refused attempts reached the server.
        assertEquals(0, app().getApi().getWithdrawRecords(0, 20).DataList.size());
    }

    @Test
    public void withdrawRecordsLoadPageByPage() {
        String payee = newPhone();
        int payeeId = register(payee);
        tip(payeeId, 21);
        login(payee);
        int card = addCard("6222000055556666", "建设银行");
        // 21 requests of Price 1, one more than the first page of 20, so the second page must hold
        // exactly one record.
        for (int i = 0; i < 21; i++) {
            CashingRequest cash = new CashingRequest();
            cash.BankCardId = card;
            cash.Price = 1;
            app().getApi().requestCashing(cash);
        }

        ActivityWithdraw_ wallet = start(ActivityWithdraw_.class, new Intent());
        shadowOf(wallet).clickMenuItem(R.id.menu_withdraw);
        ActivityWithdrawRecord_ records = start(ActivityWithdrawRecord_.class, next(wallet, ActivityWithdrawRecord_.class));
        ListView list = records.findViewById(R.id.record_list);
        assertEquals(20, list.getAdapter().getCount());
        // Row 0 must show the card label built from 6222000055556666, 建设银行(6666), and the status
        // 未到账.
        assertEquals("建设银行(6666)", rowText(list, 0, R.id.bank_record));
        assertEquals("未到账", rowText(list, 0, R.id.record_status));

        // Scrolling to the end loads the next page, which adds the 21st record.
        scrollToRest(list);
        assertEquals(21, list.getAdapter().getCount());
    }

    @Test
    public void bankCardsAreChosenAddedEditedAndDeleted() {
        signIn(newPhone());
        addCard("6222000077778888", "招商银行");
        ActivityWithdraw_ wallet = start(ActivityWithdraw_.class, new Intent());
        // The wallet opens the card chooser, whose menu opens the card manager. Each intent is
        // kept so results can be handed back to the screen that asked.
        click(wallet, R.id.bank_choose);
        Intent chooseIntent = next(wallet, BankChoiceActivity_.class);
        BankChoiceActivity_ choice = start(BankChoiceActivity_.class, chooseIntent);
        shadowOf(choice).clickMenuItem(R.id.menu_bank_manager);
        Intent manageIntent = next(choice, BankManagerActivity_.class);
        BankManagerActivity_ manager = start(BankManagerActivity_.class, manageIntent);

        click(manager, R.id.btn_new);
        Intent addIntent = next(manager, BankNewActivity_.class);
        BankNewActivity_ adder = start(BankNewActivity_.class, addIntent);
        assertEquals(adder.getString(R.string.bank_new_title), text(adder, R.id.toolbar_title));
        type(adder, R.id.et_id, "6222000099990000");
        type(adder, R.id.et_owner, "李四");
        type(adder, R.id.et_name, "中国银行");
        shadowOf(adder).clickMenuItem(R.id.menu_save);
        idle();
        // The new card's result is handed back to the manager, which then lists the seeded card
        // and the new one.
        result(adder, manager, addIntent);
        ListView cards = manager.findViewById(R.id.bank_list);
        assertEquals(2, cards.getAdapter().getCount());

        // edit the new card: tap its row
        cards.performItemClick(null, 1, 1);
        BankEditActivity_ editor = start(BankEditActivity_.class, next(manager, BankEditActivity_.class));
        type(editor, R.id.et_name, "中国银行北京分行");
        click(editor, R.id.bt_edit_save);
        // Saving the edit must update the manager's row in place, with no result handed back, and
        // also the server's second card.
        assertEquals("中国银行北京分行", rowText(cards, 1, R.id.bank_name));
        assertEquals("中国银行北京分行", app().getApi().getBanks().DataList.get(1).BankName);

        // tick the first card and delete it; the progress is not left showing
        cards.getAdapter().getView(0, null, cards).findViewById(R.id.im_del).performClick();
        idle();
        shadowOf(manager).clickMenuItem(R.id.menu_delete);
        confirmDialog();
        assertEquals(1, cards.getAdapter().getCount());
        assertEquals(1, app().getApi().getBanks().DataList.size());
        // When the latest dialog is a ProgressDialog, it must not still be showing after the
        // deletion ends.
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && ShadowDialog.getLatestDialog().isShowing());

        // Navigating up sends the manager's result to the choice screen, which must then list only
        // the remaining card.
        navigateUp(manager);
        result(manager, choice, manageIntent);
        ListView choices = choice.findViewById(R.id.bank_choice);
        assertEquals(1, choices.getAdapter().getCount());
        choices.performItemClick(null, 0, 0);
        result(choice, wallet, chooseIntent);
        // Choosing that card returns it to the wallet. Its label joins the edited bank name with
        // the last four digits of 6222000099990000.
        assertEquals("中国银行北京分行(0000)", text(wallet, R.id.tv_bank_account));
    }

    @Test
    public void addressesAreChosenAddedEditedAndDeleted() {
        signIn(newPhone());
        AddNewAddressRequest first = new AddNewAddressRequest();
        first.Recipient = "赵六";
        first.Contact = "13811112222";
        first.Address = "上海市黄浦区三号";
        // The first address is added through the API, so the manager opens with 1 row.
        app().getApi().addNewAddress(first);
        AddressChoiceActivity_ choice = start(AddressChoiceActivity_.class, new Intent());
        shadowOf(choice).clickMenuItem(R.id.menu_address_manager);
        AddressManagerActivity_ manager = start(AddressManagerActivity_.class, next(choice, AddressManagerActivity_.class));
        ListView list = manager.findViewById(R.id.add_list);
        assertEquals(1, list.getAdapter().getCount());

        click(manager, R.id.btn_addnew);
        AddressNewActivity_ adder = start(AddressNewActivity_.class, next(manager, AddressNewActivity_.class));
        click(adder, R.id.bt_new_save);
        // Saving with empty fields is refused with name_empty, and the screen stays open.
        assertEquals(adder.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(adder.isFinishing());
        type(adder, R.id.et_new_recipient, "王五");
        type(adder, R.id.et_new_tel, "13812345678");
        type(adder, R.id.et_new_add, "北京市东城区一号");
        // The save request is held, then handed to runOnAWorker after runBackgroundWorkAtOnce.
        List<Runnable> held = holdBackgroundWork();
        click(adder, R.id.bt_new_save);
        runBackgroundWorkAtOnce();
        runOnAWorker(held);
        assertFalse(adder.isFinishing()); // the answer is handled on the main thread
        idle();
        // Only after idle does the editor finish and the manager list reach 2 rows.
        assertTrue(adder.isFinishing());
        assertEquals(2, list.getAdapter().getCount());

        // edit the new one and make it the default
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_add_edit).performClick();
        AddressEditActivity_ editor = start(AddressEditActivity_.class, next(manager, AddressEditActivity_.class));
        type(editor, R.id.et_edit_add, "北京市西城区二号");
        // Ticking cb_new_ckbox makes this address the default. After saving, the default badge
        // moves from row 0 to row 1 and the server marks it IsDefault.
        click(editor, R.id.cb_new_ckbox);
        click(editor, R.id.bt_edit_save);
        assertEquals("北京市西城区二号", rowText(list, 1, R.id.et_add_add));
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.address_default).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.address_default).getVisibility());
        RecipientAddress saved = app().getApi().getAddresses().DataList.get(1);
        assertEquals("北京市西城区二号", saved.Address);
        assertTrue(saved.IsDefault);

        // delete the first one
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_add_del).performClick();
        confirmDialog();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, app().getApi().getAddresses().DataList.size());

        // back on the choice screen the picked address is returned
        navigateUp(manager);
        ListView choices = choice.findViewById(R.id.address_choice);
        assertEquals(1, choices.getAdapter().getCount());
        choices.performItemClick(null, 0, 0);
        // Picking the only remaining address, 王五, sets RESULT_OK with the RecipientAddress as the
        // serializable Address extra.
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        assertEquals("王五", ((RecipientAddress) shadowOf(choice).getResultIntent().getSerializableExtra("Address")).Recipient);
    }

    @Test
    public void aTipIsPaidAndShowsInTheHistory() throws IOException {
        String seller = newPhone();
        int sellerId = register(seller);
        signIn(newPhone());

        ActivityTips_ tips = start(ActivityTips_.class, ActivityTips_.intentBuilder(app()).userId(sellerId)
                .nickname("高手").profession("木雕").introduction("手艺人").get());
        // The tips screen shows the profession passed in its intent under tv_abouthim.
        assertEquals("木雕", text(tips, R.id.tv_abouthim));
        click(tips, R.id.tips_20);
        click(tips, R.id.btn_pay_tips);
        idle();
        Intent payIntent = next(tips, PayOrderActivity_.class);
        // tips_20 picks 20, which the order intent carries as ExtraOrderPrice 2000, the same
        // times-100 scale that tip() uses.
        assertEquals(2000, payIntent.getIntExtra("ExtraOrderPrice", 0));
        ActivityController<PayOrderActivity_> pay = Robolectric.buildActivity(PayOrderActivity_.class, copy(payIntent)).setup();
        idle();
        click(pay.get(), R.id.btn_pay);
        idle();
        // Right after the pay click, pay_success must stay hidden, because the order is not yet
        // paid.
        assertEquals(View.GONE, tips.findViewById(R.id.pay_success).getVisibility());

        // The billing stand-in answers unpaid; the test marks the order paid and WeChat reports it.
        markPaid(payIntent.getIntExtra("ExtraOrderId", 0));
        // newIntent hands WX_PAY_RESULT 0 to the running pay screen. The tips screen must then
        // show the success text for 20.
        pay.newIntent(new Intent().putExtra("WX_PAY_RESULT", 0));
        idle();
        assertEquals("您成功打赏了20元", text(tips, R.id.tv_success1));

        click(tips, R.id.tips_history);
        ActivityTipsList_ history = start(ActivityTipsList_.class, next(tips, ActivityTipsList_.class));
        ListView list = history.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        // The history row is formatted with home_small_product_price and 20f, so the 2000 stored
        // for the order appears as 20.
        assertEquals(history.getString(R.string.home_small_product_price, 20f), rowText(list, 0, R.id.tip));
    }

    // ---- helpers

    /** Another user tips payee the given yuan and the payment goes through. */
    private static void tip(int payeeId, int yuan) {
        // A new account sends the tip and is still signed in when this returns.
        signIn(newPhone());
        GratuityData data = new GratuityData();
        data.OwnerId = payeeId;
        // Price is stored as yuan times 100, so 500 yuan becomes 50000.
        data.Price = yuan * 100;
        // The gratuity's Id is marked paid, which is what lets the payee's balance show the tip.
        markPaid(app().getApi().sendGratuity(data).Id);
    }

    private static int addCard(String number, String bank) {
        BankNewRequest request = new BankNewRequest();
        request.CardNumber = number;
        request.BankName = bank;
        request.Name = "张三";
        // Each card is registered to the holder 张三. The returned Id is the card id that
        // withdrawals take.
        return app().getApi().addBank(request).Id;
    }

    /** Hands a screen's result back to the screen that asked for it. */
    private static void result(Activity from, Activity to, Intent request) {
        // The child's result intent is copied before delivery, and idle lets the parent finish
        // handling it before the caller checks.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), copy(shadowOf(from).getResultIntent()));
        idle();
    }
}
