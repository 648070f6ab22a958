/*
 * Decides whether a buy-intention sale may be shown by combining a time cooldown, stored in shared
 * preferences, with an in-memory countdown of calls. Both limits are read from the COOLDOWN and
 * COUNTER integer dimensions. canShow reads the last show time, steps the countdown, and records
 * the current time only when both checks pass.
 */
package com.solvavex.solitaire.sales;

import android.content.Context;

import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.IntegerDimension;

public class BuyIntentionSale {
	public static final String FILE_NAME = "buy_intention";
	public static final String PREF_NAME_LAST_SHOW = "last_show";
	private static BuyIntentionSale instance;

	public static final IntegerDimension COOLDOWN =
			new IntegerDimension(DimensionDef.DimensionId.buy_intention,
					DimensionDef.IntegerKey.cooldownSeconds);
	public static final IntegerDimension COUNTER =
			new IntegerDimension(DimensionDef.DimensionId.buy_intention,
					DimensionDef.IntegerKey.counter);

	private long lastShowMs;
	/**
	 * Not persisted and starts at 0, so the first canShow call after process start always passes
	 * the counter check.
	 */
	private int showCounter;

	private BuyIntentionSale() {
	}

	public static BuyIntentionSale getInstance() {
		if(null == instance) {
			instance = new BuyIntentionSale();
		}
		return instance;
	}

	public int getShowCounter() {
		return showCounter;
	}

	public void setShowCounter(int showCounter) {
		this.showCounter = showCounter;
	}

	public long getLastShowMs(Context context) {
		lastShowMs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
				.getLong(PREF_NAME_LAST_SHOW, lastShowMs);
		return lastShowMs;
	}

	public void setLastShowMs(Context context, long lastShowMs) {
		this.lastShowMs = lastShowMs;
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
				.putLong(PREF_NAME_LAST_SHOW, lastShowMs).apply();
	}

	public boolean canShow(Context context) {
		long lastShow = getLastShowMs(context);
		long cooldown = COOLDOWN.get() * 1000L;
		int counter = COUNTER.get();

		// A cooldown of zero or less switches the time check off. For example, COOLDOWN 60 gives
		// 60000 ms.
		boolean cooldownExpired = cooldown <= 0
				|| System.currentTimeMillis() - lastShow > cooldown;

		// Decremented on every call, even when the cooldown blocks the show. With COUNTER 3 and a
		// start of 0, the first call goes to -1 and passes, then 2, 1 and 0 make every third call
		// pass.
		boolean counterExpired = --showCounter <= 0;
		if (counterExpired) {
			// count to show N following
			showCounter = counter;
		}
		boolean canShow = cooldownExpired && counterExpired;
		if (canShow) {
			setLastShowMs(context, System.currentTimeMillis());
		}

		return canShow;
	}
}
