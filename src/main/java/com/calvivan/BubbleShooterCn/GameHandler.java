/*
 * Each message code becomes one call on the game: 10 hands a purchase's two numbers to the static
 * BuySuccess, 40 and 41 report paid and unpaid, 50 to 58 start a purchase or a game action, and 60
 * ends the process.
 */
package com.calvivan.BubbleShooterCn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

/* Runs on the main looper the messages of BubbleShooter: pay results, and the engine's commands from receiveCmd. */
public class GameHandler extends Handler {
	private BubbleShooter game;

	public GameHandler(BubbleShooter game, Looper looper) {
		super(looper);
		this.game = game;
	}

	@Override
	public void handleMessage(Message msg) {
		// Codes not listed fall through the switch and are dropped.
		switch (msg.what) {
		case 10: BubbleShooter.BuySuccess(msg.arg1, msg.arg2); break;
		case 40: game.handlePayResult(1); break;
		case 41: game.handlePayResult(0); break;
		case 50: game.getMoreGold(); break;
		case 51: game.getMoreLevels(); break;
		case 52: game.getMoreFire(); break;
		case 53: game.getMoreWave(); break;
		case 54: game.getRestart(); break;
		case 55: game.getLife(); break;
		case 56: game.onGetGift(msg.arg1, msg.arg2); break;
		case 57: game.startLevel(msg.arg1); break;
		case 58: game.setFakeAdd(); break;
		case 60:
			// The game's own shutdown runs first, because nothing after Process.killProcess on its
			// own pid can be counted on to run.
			game.killProcess();
			Process.killProcess(Process.myPid());
			break;
		}
	}
}
