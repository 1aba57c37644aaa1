/*
 * Launches whatever activity the manifest names as launcher and checks its start: the content
 * view, the analytics and update logs, one registration with the expected fields, and a refused
 * order after destroy. Each test echoes Robolectric's log to stdout and runs RegisterServer on the
 * http.proxyPort port. GameTest reuses launch and logs from here.
 */
package com.cosgame.paopaolongNY;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calvivan.BubbleShooterCn.BubbleShooter;
import com.sun.net.httpserver.HttpServer;
import com.ys.bao.register.YsRegister.YsRegisger;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import registerserver.RegisterServer;
import smsbilling.SmsBilling;

/* The start: the manifest's launcher activity taken through its life, its log on stdout, with the register server's stand-in up. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Stopped after each test, so the next one can bind the same port.
	 */
	private HttpServer registerServer;

	/* Creates and resumes the activity that the manifest launches. */
	static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// The class is found by resolving a MAIN/LAUNCHER intent in this package, so the test
		// follows the manifest; setup() then takes the activity from create through resume to
		// visible.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// resolveActivity gives null when no launcher is declared, and this line then throws
		// NullPointerException.
		String name = context.getPackageManager().resolveActivity(main, 0).activityInfo.name;
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup();
	}

	/* What a tag logged, a line a call. */
	static String logs(String tag) {
		StringBuilder lines = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Only the message is kept, each ending in a newline, so a check can match several
			// lines in a row and in order.
			lines.append(item.msg).append('\n');
		}
		return lines.toString();
	}

	@Before
	public void startRegisterServer() throws Exception {
		ShadowLog.stream = System.out;
		SmsBilling.setPaid(false);
		RegisterServer.registrations.clear();
		// Integer.getInteger gives null when http.proxyPort is unset, and unboxing that into
		// start's int parameter throws, so the property must be set.
		registerServer = RegisterServer.start(Integer.getInteger("http.proxyPort"));
	}

	@After
	public void stopRegisterServer() {
		registerServer.stop(0);
		// A null stream stops log lines being echoed to stdout.
		ShadowLog.stream = null;
	}

	@Test
	public void theLauncherStartsTheGameWhichRegistersOnce() throws Exception {
		ActivityController<? extends Activity> controller = launch();
		BubbleShooter game = (BubbleShooter) controller.get();
		assertTrue(shadowOf(game).getContentView() instanceof Cocos2dxGLSurfaceView);
		assertTrue(logs("UMGameAgent").contains("init com.cosgame.paopaolongNY\nonResume\n"));
		assertTrue(logs("UmengUpdateAgent").contains("no update offered"));
		// launch does not wait for registration, so this polls up to 100 times, 100 ms apart,
		// about ten seconds in all.
		for (int i = 0; i < 100 && !YsRegisger.getRegistered(game); i++) {
			Thread.sleep(100);
		}
		assertTrue(YsRegisger.getRegistered(game));
		assertEquals(1, RegisterServer.registrations.size());
		Map<String, String> registration = RegisterServer.registrations.get(0);
		// RegisterServer records a form only when cid, imei, imsi and appid are all present;
		// otherwise it answers 400.
		assertEquals("201403", registration.get("cid"));
		assertEquals("YOUR_APP_ID", registration.get("appid"));
		assertEquals("000000000000000", registration.get("imei"));
		assertEquals("00000000000000", registration.get("imsi"));

		game.getMoreGold();
		assertTrue(logs("SmsBilling").contains("gameName=Bubble Shooter"));
		// SmsBilling refuses orders from an activity not connected to it, so a refusal even with
		// setPaid(true) shows that destroy dropped this game's connection.
		controller.pause().stop().destroy();
		assertTrue(logs("UMGameAgent").endsWith("onPause\n"));
		SmsBilling.setPaid(true);
		game.getRestart();
		// The main looper is drained so that anything getRestart posted has run before the log is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logs("SmsBilling").contains("order refused"));

		launch().pause().stop().destroy();
		// A second full launch leaves the count at 1, so registration happens once, not at every
		// start.
		assertEquals(1, RegisterServer.registrations.size());
	}
}
