/*
 * Stand-in for the in-app billing helper's purchase record (not served by any registry here).
 */
package org.brivinex.inapputils;

public class Purchase {
    private final String mSku;
    private final long mPurchaseTime;
    private final String mDeveloperPayload;
    private final String mOriginalJson;

    public Purchase(String sku, long purchaseTime, String developerPayload, String originalJson) {
        mSku = sku;
        mPurchaseTime = purchaseTime;
        mDeveloperPayload = developerPayload;
        mOriginalJson = originalJson;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }
}
