/*
 * Drives the shop screens under Robolectric the way a user taps through them: choosing products
 * and the running total in ProductActivity, then creating, editing, choosing and deleting receiver
 * addresses, then the order summary in ConfirmOrderActivity. Each step reads the intent the
 * current activity started through its shadow and builds the next activity from that intent.
 * Results going back to a caller are handed over by hand with receiveResult. Stored addresses are
 * seeded and read back through CreateReceiverAddressActivity's static saveAllAddressInfo and
 * getAddressInfo. The row helper idles the main looper first, so list layout has run before rows
 * are read.
 */
package com.fennolio.handler.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.AddressActivity;
import com.fennolio.handler.activity.ConfirmOrderActivity;
import com.fennolio.handler.activity.CreateReceiverAddressActivity;
import com.fennolio.handler.activity.GetIJumpActivity;
import com.fennolio.handler.activity.ProductActivity;
import com.fennolio.handler.activity.ProductInformationActivity;
import com.fennolio.handler.activity.YajingActivity;
import com.fennolio.handler.bean.ReceiverInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Shop (issue 12, job 1): products and total, receiver addresses, the order summary. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // all seven products on screen
public class ShopTest {

	/**
	 * Application context, used to seed and read back the stored receiver addresses.
	 */
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Pops the intent the given activity started last, asserts its target class, then builds that
	 * activity from it through create, start and resume; if nothing was started the intent is null
	 * and the call ends in a NullPointerException instead of an assertion.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Sets all four receiver fields before tapping the header's right button, which saves the
	 * form, so the save reads the new values.
	 */
	private static void fillAddress(Activity a, String name, String phone, String address, String postCode) {
		type(a, R.id.receiver_name_et, name);
		type(a, R.id.receiver_phone_et, phone);
		type(a, R.id.receiver_address_et, address);
		type(a, R.id.receiver_postcode_et, postCode);
		a.findViewById(R.id.head_view_right).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Row of a list by position, laid out by the idle looper. */
	private static View row(ListView list, int position) {
		// Runs pending main-looper work so the list has laid out its children; without it
		// getChildAt may find no child at all.
		shadowOf(Looper.getMainLooper()).idle();
		// Children are indexed from the first visible row, so position 6 with first visible
		// position 3 is child 3; a position that is off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Deposit route: the rope is pre-chosen, two accessories are added; with no address the app asks
	 * for one, the new address goes to the order; a second address is added in AddressActivity and
	 * chosen there, and the order shows it with the same total.
	 */
	@Test
	public void addressAddedChosenAndShownOnOrder() {
		GetIJumpActivity get = Robolectric.buildActivity(GetIJumpActivity.class).setup().get();
		// Deposit route: this button opens YajingActivity, whose apply button shows the rules
		// dialog.
		get.findViewById(R.id.yajing_get_ijump).performClick();
		YajingActivity yajing = next(get, YajingActivity.class);
		yajing.findViewById(R.id.apply_a_ijump).performClick();
		Dialog rules = ShadowDialog.getLatestDialog();
		rules.findViewById(R.id.agree_the_rule).performClick();
		// Agreeing closes the dialog and starts ProductActivity, which is read next.
		assertFalse(rules.isShowing());
		ProductActivity products = next(yajing, ProductActivity.class);

		ListView list = (ListView) products.findViewById(R.id.get_ijump_product_list);
		// All seven rows are laid out only because of the tall h1000dp qualifier on the class;
		// row() depends on that.
		assertEquals(7, list.getCount());
		assertEquals("￥ 188.0", text(products, R.id.money_count)); // the rope is chosen for a deposit
		View accessory = row(list, 3);
		// The quantity goes from 1 to 2, and checking adds 2 × 44 = 88 to the rope's 188, giving
		// the 276 asserted below.
		accessory.findViewById(R.id.product_add).performClick(); // 2 of them
		accessory.findViewById(R.id.product_check_button).performClick();
		assertEquals("￥ 276.0", text(products, R.id.money_count));

		products.findViewById(R.id.accounts_button).performClick();
		// With no address stored, check-out asks for one; the idle lets the positive button's work
		// run before the started activity is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		CreateReceiverAddressActivity create = next(products, CreateReceiverAddressActivity.class);
		fillAddress(create, "Alice", "13800138000", "12 Garden Road, Shenzhen", "518000");
		// The controller is kept so the order screen's lifecycle can be driven when the chosen
		// address comes back.
		ActivityController<ConfirmOrderActivity> order = Robolectric.buildActivity(ConfirmOrderActivity.class,
				shadowOf(create).getNextStartedActivity()).setup();
		ConfirmOrderActivity confirm = order.get();
		assertEquals("￥ 276.0", text(confirm, R.id.money_count));
		assertTrue(text(confirm, R.id.confirm_address_name).endsWith("Alice"));
		ListView ordered = (ListView) confirm.findViewById(R.id.ijump_product_list);
		// The adapter count includes footer views (the freight line), so footers are subtracted to
		// leave the two product rows.
		assertEquals(2, ordered.getAdapter().getCount() - ordered.getFooterViewsCount());
		// Row 1 is the accessory that was added twice.
		assertEquals("X2", ((TextView) row(ordered, 1).findViewById(R.id.product_x_number)).getText().toString());

		confirm.findViewById(R.id.confirm_receiver_info).performClick();
		// The request intent is kept because receiveResult needs it to match the pending request.
		Intent pick = shadowOf(confirm).getNextStartedActivityForResult().intent;
		ActivityController<AddressActivity> addressController = Robolectric.buildActivity(AddressActivity.class, pick).setup();
		AddressActivity addresses = addressController.get();
		addresses.findViewById(R.id.address_add).performClick();
		// Adding from the address list is also a request for a result; add is kept to answer it
		// below.
		Intent add = shadowOf(addresses).getNextStartedActivityForResult().intent;
		CreateReceiverAddressActivity second = Robolectric.buildActivity(CreateReceiverAddressActivity.class, add).setup().get();
		fillAddress(second, "Bob", "13900139000", "8 Harbour Street, Shanghai", "200000");
		// Saving finishes the editor. Robolectric does not route its result back, so the test
		// delivers RESULT_OK to the list itself, which then shows both addresses.
		assertTrue(second.isFinishing());
		shadowOf(addresses).receiveResult(add, Activity.RESULT_OK, null);

		ListView addressList = (ListView) addresses.findViewById(R.id.address_list);
		assertEquals(2, addressList.getCount());
		// Tapping Alice's row finishes the list with the chosen ReceiverInfo under
		// address_information.
		addressList.performItemClick(row(addressList, 0), 0, 0); // Alice again
		assertTrue(addresses.isFinishing());
		Intent result = shadowOf(addresses).getResultIntent();
		assertEquals("Alice", ((ReceiverInfo) result.getSerializableExtra("address_information")).getReceiverName());
		List<ReceiverInfo> stored = CreateReceiverAddressActivity.getAddressInfo(context);
		// The choice is also written to storage: the chosen entry is checked and the other is
		// unChecked.
		assertEquals("checked", stored.get(0).getIsChecked());
		assertEquals("unChecked", stored.get(1).getIsChecked());

		// The order screen is stopped while the picker runs and receives the result before it
		// restarts, so onActivityResult runs ahead of onResume, as on a device.
		order.pause().stop();
		shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, result);
		order.restart().resume();
		// Advancing the clock by 100 ms lets the list lay out again, so the child count reflects
		// the reloaded rows.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // a frame: the list lays out again
		// Still one footer, so coming back did not add a second freight line.
		assertEquals(1, ordered.getFooterViewsCount());
		assertEquals(3, ordered.getChildCount()); // two products and the freight line
		assertTrue(text(confirm, R.id.confirm_address_name).endsWith("Alice"));
		assertTrue(text(confirm, R.id.confirm_address_detail).endsWith("12 Garden Road, Shenzhen"));
		assertEquals("￥ 276.0", text(confirm, R.id.money_count));
	}

	/**
	 * Builds an address that is not chosen; the phone, street and post code are fixed, so only the
	 * name and uniqueId differ between entries.
	 */
	private static ReceiverInfo address(String name, String uniqueId) {
		ReceiverInfo info = new ReceiverInfo();
		info.setReceiverName(name);
		info.setReceiverPhone("13800138000");
		info.setReceiverAddress("12 Garden Road, Shenzhen");
		info.setReceiverPostCode("518000");
		info.setUniqueId(uniqueId);
		info.setIsChecked("unChecked");
		return info;
	}

	/** Editing from the address list keeps the address in its place and marks it; deleting removes it. */
	@Test
	public void addressEditedInPlaceThenDeleted() {
		// Seeds three stored addresses directly, so AddressActivity lists them without going
		// through the editor.
		CreateReceiverAddressActivity.saveAllAddressInfo(context,
				java.util.Arrays.asList(address("Alice", "1"), address("Bob", "2"), address("Carol", "3")));
		AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class).setup().get();
		ListView list = (ListView) addresses.findViewById(R.id.address_list);
		// Editing position 1 (Bob) opens the editor filled in from that entry.
		row(list, 1).findViewById(R.id.item_address_edit).performClick();
		Intent edit = shadowOf(addresses).getNextStartedActivityForResult().intent;
		CreateReceiverAddressActivity editor = Robolectric.buildActivity(CreateReceiverAddressActivity.class, edit).setup().get();
		assertEquals("Bob", ((EditText) editor.findViewById(R.id.receiver_name_et)).getText().toString());
		fillAddress(editor, "Bobby", "13900139000", "8 Harbour Street, Shanghai", "200000");
		assertTrue(editor.isFinishing());
		// Delivered by hand as in the first test; the list then reloads from storage.
		shadowOf(addresses).receiveResult(edit, Activity.RESULT_OK, null);

		List<ReceiverInfo> stored = CreateReceiverAddressActivity.getAddressInfo(context);
		// Still three entries, with Bobby at index 1: the edit replaced Bob in place, did not
		// append, and marked the entry checked.
		assertEquals(3, stored.size());
		assertEquals("Bobby", stored.get(1).getReceiverName());
		assertEquals("checked", stored.get(1).getIsChecked());
		// The row joins the name and the phone with two spaces.
		assertEquals("Bobby  13900139000", ((TextView) row(list, 1).findViewById(R.id.item_address_name)).getText().toString());

		row(list, 1).findViewById(R.id.item_address_edit).performClick();
		edit = shadowOf(addresses).getNextStartedActivityForResult().intent;
		editor = Robolectric.buildActivity(CreateReceiverAddressActivity.class, edit).setup().get();
		editor.findViewById(R.id.delete_address).performClick();
		// Deleting asks for confirmation; the positive button's work runs on idle, after which the
		// editor is finishing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(editor.isFinishing());
		shadowOf(addresses).receiveResult(edit, Activity.RESULT_OK, null);
		// Bobby is gone, and Alice and Carol keep their order.
		assertEquals(2, list.getCount());
		stored = CreateReceiverAddressActivity.getAddressInfo(context);
		assertEquals("Alice", stored.get(0).getReceiverName());
		assertEquals("Carol", stored.get(1).getReceiverName());
	}

	/** Deposit needs the rope itself, buying needs any product; without one the check-out is refused. */
	@Test
	public void checkoutRefusedWithoutRequiredProduct() {
		// Built without an intent, the product screen takes the deposit route, with the rope
		// pre-chosen at row 0.
		ProductActivity deposit = Robolectric.buildActivity(ProductActivity.class).setup().get();
		ListView list = (ListView) deposit.findViewById(R.id.get_ijump_product_list);
		// Unchecking the rope and checking row 4 leaves one item at 44.0. Deposit needs the rope
		// itself, so check-out only shows a toast and starts nothing.
		row(list, 0).findViewById(R.id.product_check_button).performClick(); // the rope off
		row(list, 4).findViewById(R.id.product_check_button).performClick();
		assertEquals("￥ 44.0", text(deposit, R.id.money_count));
		deposit.findViewById(R.id.accounts_button).performClick();
		assertEquals("您没有选择任何产品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(deposit).getNextStartedActivity());

		GetIJumpActivity get = Robolectric.buildActivity(GetIJumpActivity.class).setup().get();
		get.findViewById(R.id.buy_get_ijump).performClick();
		ProductActivity buy = next(get, ProductActivity.class);
		// The buy route hides the hint, lists four products and starts with nothing chosen, at
		// 0.0.
		assertEquals(View.GONE, buy.findViewById(R.id.get_ijump_hint).getVisibility());
		assertEquals(4, ((ListView) buy.findViewById(R.id.get_ijump_product_list)).getCount());
		assertEquals("￥ 0.0", text(buy, R.id.money_count));
		// Clears the earlier toast so the next assertion sees a new toast and not the one from the
		// deposit screen.
		ShadowToast.reset();
		buy.findViewById(R.id.accounts_button).performClick();
		assertEquals("您没有选择任何产品", ShadowToast.getTextOfLatestToast());

		ListView products = (ListView) buy.findViewById(R.id.get_ijump_product_list);
		// Tapping row 0 opens that product's details page, whose text includes its 44.0 price.
		products.performItemClick(row(products, 0), 0, 0);
		ProductInformationActivity info = next(buy, ProductInformationActivity.class);
		assertTrue(text(info, R.id.product_information_text).contains("44.0"));
	}

	/** On a phone-sized screen the list scrolls and reuses rows: a reused row acts on the accessory it shows. */
	@Test
	@Config(qualifiers = "h470dp")
	public void scrolledRowChoosesTheAccessoryItShows() {
		// This overrides the class-level h1000dp, so not all seven rows fit and scrolling recycles
		// row views.
		ProductActivity deposit = Robolectric.buildActivity(ProductActivity.class).setup().get();
		ListView list = (ListView) deposit.findViewById(R.id.get_ijump_product_list);
		// Ten scrolls of 100 px reach the end of the list and bring row 6 on screen.
		for (int i = 0; i < 10; i++) {
			list.scrollListBy(100); // down to the last accessory
		}
		View last = row(list, 6);
		last.findViewById(R.id.product_add).performClick();
		last.findViewById(R.id.product_check_button).performClick();
		// Same total as in the first test: the last accessory also adds 2 × 44 to 188.
		assertEquals("￥ 276.0", text(deposit, R.id.money_count));
		// Scrolling up and down again makes the list rebind recycled views, so row 6 may now be
		// drawn by a view that showed another product.
		for (int i = 0; i < 10; i++) {
			list.scrollListBy(-100);
		}
		for (int i = 0; i < 10; i++) {
			list.scrollListBy(100);
		}
		last = row(list, 6);
		// The checkbox and the quantity must come from row 6's data, not from whatever the reused
		// view held before.
		assertTrue(((CheckBox) last.findViewById(R.id.product_check_button)).isChecked());
		assertEquals("2", ((TextView) last.findViewById(R.id.product_number)).getText().toString());
	}

	/** A receiver name shorter than two letters, an empty one included, is refused and nothing is stored. */
	@Test
	public void emptyReceiverNameRefused() {
		CreateReceiverAddressActivity create = Robolectric.buildActivity(CreateReceiverAddressActivity.class).setup().get();
		// A name of spaces only counts as too short; the toast asserted below is the refusal.
		fillAddress(create, "  ", "13800138000", "12 Garden Road, Shenzhen", "518000");
		assertEquals("收货人姓名错误", ShadowToast.getTextOfLatestToast());
		// Robolectric runs each test on a fresh application, so an empty list means this attempt
		// stored nothing.
		assertTrue(CreateReceiverAddressActivity.getAddressInfo(context).isEmpty());
		assertNull(shadowOf(create).getNextStartedActivity());
		// The form stays open so the name can be corrected.
		assertFalse(create.isFinishing());
	}
}
