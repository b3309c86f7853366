/*
 * Stand-in for the payment SDK, which no registry serves: there is no payment backend here, so
 * every payment is reported as not completed. Nothing (no key, setting, system property or call
 * order) makes it report a payment as made.
 */
package billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingService {

	private static final String MESSAGE_UNPAID = "支付未完成";

	public interface PayListener {

		void onResult(boolean paid, String message);
	}

	/**
	 * Posts listener.onResult(false, "支付未完成") on the main looper, never synchronously.
	 */
	public static void pay(Context context, String orderToken, final PayListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				listener.onResult(false, MESSAGE_UNPAID);
			}
		});
	}
}
