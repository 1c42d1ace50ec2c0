/*
 * Wraps Google Play Billing for consumable in-app products and reports each outcome to the game
 * through AndroidApi callbacks. Init connects the client. Pay records the request and first
 * queries owned purchases: any purchase found is reported as a recovered order, and otherwise the
 * pay code is saved and the product's details are queried so the billing flow can launch with the
 * game's order id attached. The first PURCHASED purchase is written to SharedPreferences and sent
 * to the game. closeGooglePay later consumes the stored token, and a successful consume wipes the
 * stored order. Init must run before any other call.
 */
package com.rallalia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.rallalia.base.AndroidApi;

import java.util.ArrayList;
import java.util.List;

public class GoogleBilling implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener, ConsumeResponseListener,
       PurchasesResponseListener {

    /**
     * Also the name of the SharedPreferences file opened in Init.
     */
    private static String TAG = "GoogleBilling";

    /**
     * Created lazily by getInstance, so every caller shares one BillingClient and one
     * pending-request state.
     */
    private static GoogleBilling _instance;
    private BillingClient billingClient = null;
    private Activity mainActivity = null;
    /**
     * Static and null until Init runs; getUnFinishedOrderStatus checks for null, while the other
     * methods assume Init has run.
     */
    private static SharedPreferences mSharedPreferences = null;
    /**
     * The request in flight, set by Pay and read in the async callbacks; a second Pay before the
     * first finishes overwrites them, and processPurchases blanks them.
     */
    private String mProductId, mOrderId,mPayCode;

    /**
     * SHARED_PAY_CODE is written before the billing flow starts; the other keys hold the last
     * purchase until a successful consume removes them all.
     */
    public static final String SHARED_PAY_CODE = "SHARED_PAY_CODE";
    public static final String SHARED_THIRD_ORDER = "SHARED_THIRD_ORDER";
    public static final String SHARED_DEVELOPER_ORDER = "SHARED_DEVELOPER_ORDER";
    public static final String SHARED_PURCHASE_DATA = "SHARED_PURCHASE_DATA";
    public static final String SHARED_DATA_SIGNATURE = "SHARED_DATA_SIGNATURE";
    public static final String SHARED_PURCHASE_TOKEN = "SHARED_PURCHASE_TOKEN";

    public static GoogleBilling getInstance(){
        if(_instance == null) {
            _instance = new GoogleBilling();
        }
        return _instance;  
    }

    /**
     * Must run before Pay, closeGooglePay and the consume callback, which use billingClient and
     * the preferences without null checks.
     */
    public void Init(Activity argMainActivity){
        mainActivity = argMainActivity;

        System.out.println("Start setup billing...");
        //获得billingClient实例，传入上下文和接口实例
        billingClient = BillingClient.newBuilder(mainActivity)
                .enablePendingPurchases().setListener(this).build();
        //建立连接，结果通过BillingClientStateListener接口返回
        billingClient.startConnection(this);
        mSharedPreferences = mainActivity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    /**
     * Only logs the result and nothing reconnects, so after a failed setup Pay reports code 2
     * because isReady stays false.
     */
    public void onBillingSetupFinished(BillingResult billingResult) {
        System.out.println("onBillingSetupFinished: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        //返回连接结果
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            System.out.println("setup billing OK");
        }
        else {
            //连接失败
            System.out.println("setup billing failed");
        }
    }

    @Override 
    public void onBillingServiceDisconnected() {
        System.out.println("Billing offline");
    }

    //unity调用商品购买请求
    public void Pay(int argPayCode, String argOrderId, String argProductId){
        if(!billingClient.isReady()) {
            System.out.println("Billing is not ready!");
            AndroidApi.CallBackPayReuslt(2, "purchase failed");
            return;
        }

        //为购买流程传递我们的订单ID
        mOrderId = argOrderId;
        //记录商品ID
        mProductId = argProductId;
        mPayCode = "" + argPayCode;

        // Owned purchases are checked first so that an unconsumed purchase is recovered rather
        // than bought again; the answer arrives in onQueryPurchasesResponse.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        // Any returned purchase stops the new one: the pay code saved by the earlier Pay is sent
        // back with it, and the current mPayCode is not saved. If every purchase is still pending,
        // processPurchases returns with no callback.
        if(list != null && list.size() > 0){
            //将购买相关数据存储起来
            processPurchases(list, true);
            return;
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(SHARED_PAY_CODE, mPayCode);
        // commit writes synchronously, so the pay code survives if the app is killed during the
        // flow and can be sent with a recovered purchase on a later Pay.
        editor.commit();
        //查询商品数据
        List<String> skuList = new ArrayList<>();
        skuList.add(mProductId);
        //创建skuDetailsParams对象实例
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList);
        builder.setType(BillingClient.SkuType.INAPP);
        // Only the one product id is queried; the result comes back in onSkuDetailsResponse.
        billingClient.querySkuDetailsAsync(builder.build(), this);
    }


    @Override 
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult == null) {
            System.out.println("onSkuDetailsResponse: null BillingResult");
            String errMsg = "Purchase failed";
            AndroidApi.CallBackPayReuslt(-1, errMsg);
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        System.out.println("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        if(responseCode != BillingClient.BillingResponseCode.OK)
        {
            // The offset keeps SKU-query errors apart from the small fixed codes: ITEM_UNAVAILABLE
            // (4) is reported as 104.
            responseCode = responseCode + 100;
            String errMsg = "Purchase failed";
            AndroidApi.CallBackPayReuslt(responseCode, errMsg);
            return;
        }

        SkuDetails skuDetails = null;
        try{
            // A null list throws here and is reported as code 4; if no SKU matches mProductId,
            // skuDetails stays null and is passed to the builder as it is.
            for (SkuDetails skuDetail: skuDetailsList) {
                String sku = skuDetail.getSku();
                String price = skuDetail.getPrice();
                System.out.println("onSkuDetailsResponse: productId:" + sku + " price:" + price);
                if (mProductId.equals(sku)) {
                    skuDetails = skuDetail;
                    break;
                }
            }

            BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
            flowParamsBuilder.setSkuDetails(skuDetails);
            flowParamsBuilder.setObfuscatedAccountId(mOrderId);
            billingClient.launchBillingFlow(mainActivity, flowParamsBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
            String errMsg = "Purchase failed";

            AndroidApi.CallBackPayReuslt(4, errMsg);
        }
    }

    //回调：监听购买行为
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            System.out.println("onPurchasesUpdated: null BillingResult");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        System.out.println("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        // Codes sent to the game: success goes through processPurchases, a cancel is 5, a
        // developer error is 6, and any other code is offset by 104, e.g. BILLING_UNAVAILABLE (3)
        // becomes 107.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                processPurchases(purchases, false);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                System.out.println("onPurchasesUpdated: User canceled the purchase");
                AndroidApi.CallBackPayReuslt(5, "Purchase failed");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                System.out.println("onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
               
                AndroidApi.CallBackPayReuslt(6, "Purchase failed");
                break;
            // An owned item is handled like a fresh purchase (isRePay false); if the list comes
            // back null, processPurchases throws and reports -1.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                System.out.println("onPurchasesUpdated: The user already owns this item");
                processPurchases(purchases, false);
                break;
            default: {
                responseCode = responseCode + 104;
                String errMsg = "Purchase failed";
                AndroidApi.CallBackPayReuslt(responseCode, errMsg);                
            }
        }
    }

    //处理购买请求   
    private void processPurchases(List<Purchase> purchases, boolean isRePay) {
    
        // Takes only the first purchase in PURCHASED state, leaving pending and later ones for
        // another query; with none, it returns without any callback.
        try{
            Purchase purchase = null;
            int purchaseListSize = purchases.size();
            //订单状态正确时返回一个订单数据
            for (int i = 0; i < purchaseListSize; i++) {
                if (purchases.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    purchase = purchases.get(i);
                    break;
                }
            }
            if(purchase == null) {
                return;
            }
            //获取用户支付数据
            String receipt = purchase.getOriginalJson();
            String thirdOrderId = purchase.getOrderId();
            String myOrderId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            String signature = purchase.getSignature();
            String purchaseToken = purchase.getPurchaseToken();
            System.out.println("thirdOrderId: " + thirdOrderId);
            System.out.println("myOrderId: " + myOrderId);            

            //存储订单状态
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(SHARED_THIRD_ORDER, thirdOrderId);
            editor.putString(SHARED_DEVELOPER_ORDER, myOrderId);
            editor.putString(SHARED_PURCHASE_DATA, receipt);
            editor.putString(SHARED_DATA_SIGNATURE, signature);
            editor.putString(SHARED_PURCHASE_TOKEN, purchaseToken);
            editor.commit();

            // Blanking the request fields marks this Pay as finished.
            mOrderId = "";
            mProductId = "";
            mPayCode = "";
            
            //补发查询到的未完成订单
            if (isRePay){
                // A recovered purchase is sent as one pipe-joined string, e.g.
                // 3|ORD1|<json>|<signature>|<orderId>, using the pay code saved by the earlier
                // Pay.
                String payResult = "" + mSharedPreferences.getString(SHARED_PAY_CODE, "") + "|" + myOrderId + "|" + receipt + "|" + signature + "|" + thirdOrderId;
                AndroidApi.CallBackPayReuslt(1, payResult);
            } else{
                // A new purchase sends its fields separately; the stored data stays until
                // closeGooglePay consumes it.
                AndroidApi.CallBackGooglePayData(myOrderId, receipt, signature, thirdOrderId);
            }

        } catch (Exception e){
            e.printStackTrace();
            String errMsg = "Purchase failed";
            AndroidApi.CallBackPayReuslt(-1, errMsg);
        }
    }

    /**
     * Returns "1" while purchase data is stored and not yet consumed, and "0" otherwise, including
     * before Init.
     */
    public String getUnFinishedOrderStatus(){
        if(mSharedPreferences != null){
            String sharePurchaseData = mSharedPreferences.getString(SHARED_PURCHASE_DATA, "");
            if(TextUtils.isEmpty(sharePurchaseData)){
                return "0";
            }
            else{
                return "1";
            }
        }
        return "0";
    }

    //消耗已存储的购买
    public void closeGooglePay(){
        // Consuming is what lets the same product be bought again, and its callback is the only
        // place the stored order is cleared.
        String purchaseToken = mSharedPreferences.getString(SHARED_PURCHASE_TOKEN, "");
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchaseToken);
        billingClient.consumeAsync(builder.build(), this);
    }

    //回调：消耗结果，成功后清除存储的订单数据
    @Override
    public void onConsumeResponse(BillingResult billingResult, String s) {
        try{
            // On any failed consume the stored data stays, so getUnFinishedOrderStatus keeps
            // returning "1" and closeGooglePay can be called again.
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.remove(SHARED_THIRD_ORDER);
                editor.remove(SHARED_DEVELOPER_ORDER);
                editor.remove(SHARED_PURCHASE_DATA);
                editor.remove(SHARED_DATA_SIGNATURE);
                editor.remove(SHARED_PURCHASE_TOKEN);
                editor.remove(SHARED_PAY_CODE);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
