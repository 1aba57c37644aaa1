/*
 * Drives a launched BubbleShooter by its commands and payment calls, and checks what each one set
 * off by reading the lines logged under the analytics, billing and helper tags.
 * ShadowBubbleShooter replaces the native BuySuccess and keeps each call as "type,cost", so
 * purchases can be checked without the engine. Before each test billing answers unpaid, the
 * purchase list is empty and the device is already marked registered.
 */
package com.cosgame.paopaolongNY;

import static com.cosgame.paopaolongNY.StartTest.logs;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvivan.BubbleShooterCn.BubbleShooter;
import com.ys.bao.register.YsRegister.YsRegisger;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import smsbilling.SmsBilling;

/* The engine's commands, purchases, the gift offer and the exit, through the game as the manifest starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameTest.ShadowBubbleShooter.class)
public class GameTest {

	/* Records what the game would hear through its native BuySuccess. */
	@Implements(BubbleShooter.class)
	public static class ShadowBubbleShooter extends ShadowActivity {
		/**
		 * Static, so the shadow and the test share it; start() clears it because it outlives each
		 * test.
		 */
		static final List<String> bought = new ArrayList<>();

		@Implementation
		protected static void BuySuccess(int type, int cost) {
			bought.add(type + "," + cost);
		}
	}

	private BubbleShooter game;

	@Before
	public void start() throws Exception {
		ShadowBubbleShooter.bought.clear();
		SmsBilling.setPaid(false);
		YsRegisger.setRegistered(RuntimeEnvironment.getApplication(), true); // registration has tests of its own
		game = (BubbleShooter) StartTest.launch().get();
	}

	private void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void commandsReachTheirActionsAndSomeWait() {
		// These go through receiveCmd, so timing is what is checked: after 299 ms only the level
		// start and setFakeAdd show, and one more millisecond brings the payment opening, the
		// Level_4 failure and the kill.
		game.receiveCmd(57, 3, 0);
		game.receiveCmd(58, 0, 0);
		game.receiveCmd(54, 0, 0);
		game.receiveCmd(56, 4, 1);
		game.receiveCmd(60, 0, 0);
		idleFor(299);
		assertTrue(logs("UMGameAgent").contains("startLevel Level_3"));
		assertTrue(logs("Helper").contains("setFakeAdd"));
		assertFalse(logs("UMGameAgent").contains("openpay5"));
		assertFalse(logs("UMGameAgent").contains("Level_4"));
		assertFalse(logs("UMGameAgent").contains("onKillProcess"));
		idleFor(1);
		assertTrue(logs("UMGameAgent").contains("onEvent openpay5\nfailLevel Level_4\n"));
		assertTrue(logs("UMGameAgent").endsWith("onKillProcess\n"));
	}

	@Test
	public void eachPurchaseOpensItsPaymentAndUnpaidTellsTheGameSome() {
		// Each row is a command, the itemCode its order must carry and its price; command 52, for
		// example, must send itemCode=9 with price=600 and log openpay9.
		int[][] items = {{50, 1, 800}, {51, 8, 800}, {52, 9, 600}, {53, 4, 400}, {54, 5, 800}, {55, 7, 400}};
		for (int[] item : items) {
			ShadowLog.clear();
			game.receiveCmd(item[0], 0, 0);
			idleFor(300);
			String order = logs("SmsBilling");
			// The comma after each value keeps itemCode=1 from also matching itemCode=10.
			assertTrue(order, order.contains("itemCode=" + item[1] + ",") && order.contains("price=" + item[2] + ","));
			assertTrue(logs("UMGameAgent").contains("onEvent openpay" + item[1]));
		}
		// Billing answered unpaid every time, yet three of the six purchases still reached
		// BuySuccess, twice as 0,0 and once as 0,5.
		assertEquals(asList("0,0", "0,0", "0,5"), ShadowBubbleShooter.bought);
	}

	@Test
	public void paidTellsTheGameItsTypeAndUnlocksTheGift() {
		game.handlePayResult(1);
		SmsBilling.setPaid(true);
		game.getMoreWave();
		idleFor(0);
		// handlePayResult(1) alone gives 0,0, and the wave purchase answered paid gives 4,0, so
		// the second number is 0 in both.
		assertEquals(asList("0,0", "4,0"), ShadowBubbleShooter.bought);
		assertTrue(logs("UMGameAgent").contains("pay 4.0 wave x1 at 4.0 source 2"));
		// A paid purchase stores 8471 under key 19034 in this preferences file; the gift test
		// writes the same pair to start from that state.
		assertEquals(8471, game.getSharedPreferences("Cocos2dxPrefsFile", 0).getInt("19034", 0));
	}

	@Test
	public void giftOfferComesWhenTheCounterReachesSix() throws Exception {
		game.startLevel(2);
		game.onGetGift(0, 1);
		// After the call with 0,1 no gift order has been sent; the one with 2,0 brings itemCode=10
		// at 800.
		assertFalse(logs("SmsBilling").contains("itemCode=10,"));
		game.onGetGift(2, 0);
		assertTrue(logs("UMGameAgent").contains("startLevel Level_2\nfailLevel Level_0\nfinishLevel Level_2\n"));
		assertTrue(logs("SmsBilling").contains("itemCode=10,"));
		assertTrue(logs("SmsBilling").contains("price=800"));
		assertTrue(logs("UMGameAgent").contains("onEvent openpay10"));

		// With the paid value saved and the game launched again, the offer comes only on the third
		// call, not the second.
		game.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putInt("19034", 8471).commit();
		game = (BubbleShooter) StartTest.launch().get();
		// Cleared after the relaunch, so the openpay10 logged earlier can't satisfy the checks
		// below.
		ShadowLog.clear();
		game.onGetGift(1, 0);
		game.onGetGift(2, 0);
		assertFalse(logs("UMGameAgent").contains("openpay10"));
		game.onGetGift(3, 0);
		assertTrue(logs("UMGameAgent").contains("openpay10"));
	}
}
