/*
 * Stand-in for the Play Store's billing service interface (not served by any registry here): no
 * store runs on this machine, so a binder never holds it and asInterface finds none.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IInAppBillingService extends IInterface {

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }
    }
}
