package com.velritor.shenshu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import billing.BillingService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only: makes the billing stand-in answer paid. A test turns it on with
 * {@code @Config(shadows = PaidBilling.class, instrumentedPackages = "billing")}.
 */
@Implements(BillingService.class)
public class PaidBilling {

	@Implementation
	public static void pay(Context context, String orderToken, BillingService.PayListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onResult(true, "支付成功"));
	}
}
