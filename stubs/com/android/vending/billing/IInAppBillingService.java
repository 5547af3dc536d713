// A plain stand-in for Google Play's in-app billing v3 service interface
// (com.android.vending.billing.IInAppBillingService, an AIDL file shipped with the Play billing sample,
// not served by Maven Central), written from this repo's caller (SplashActivity). There is no store
// here: asInterface gives a service that answers unpaid. getPurchases reports success with no owned
// items, and getBuyIntent reports BILLING_UNAVAILABLE (3) with no buy intent, so nothing is ever bought
// and no Pro feature is unlocked.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService {

    int BILLING_RESPONSE_RESULT_OK = 0;
    int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    abstract class Stub implements IInAppBillingService {

        public static IInAppBillingService asInterface(IBinder binder) {
            // The binder is ignored, even when null; generated AIDL asInterface returns null for
            // null, otherwise a proxy to the bound Play service.
            return new Unpaid();
        }
    }

    class Unpaid extends Stub {

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle owned = new Bundle();
            owned.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return owned;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
            return result;
        }
    }
}
