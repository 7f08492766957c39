// Stand-in for the carrier's in-app billing SDK (not on Maven Central). It makes no purchase:
// it answers UNPAID unless a test's own call to setPaid(true) says otherwise.
package mm.purchasesdk;

import android.content.Context;

public class Purchase {
	public static final int PAID = 1;
	public static final int UNPAID = 2;
	private static volatile boolean paid = false;

	/** For tests only. */
	public static void setPaid(boolean p) {
		paid = p;
	}

	public static int purchase(Context context, String payCode, int amount) {
		return paid ? PAID : UNPAID;
	}
}
