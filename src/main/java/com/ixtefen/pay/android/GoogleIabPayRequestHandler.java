package com.ixtefen.pay.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.i;
import androidx.lifecycle.j;

import bolts.e_2;
import bolts.g_2;
import bolts.h_2;

import com.android.billingclient.api.a;
import com.android.billingclient.api.b;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.android.billingclient.api.n;
import com.android.billingclient.api.o;
import com.android.billingclient.api.p;
import com.android.billingclient.api.q;
import com.beetalk.sdk.GGLoginSession;
import com.beetalk.sdk.SDKConstants;
import com.beetalk.sdk.cache.PayCachePreference;
import com.beetalk.sdk.cache.PendingPayCachePreference;
import com.beetalk.sdk.data.Result;
import com.beetalk.sdk.helper.Security;
import com.beetalk.sdk.networking.ResultCode;
import com.beetalk.sdk.networking.model.CommitResp;
import com.beetalk.sdk.networking.service.BillingService;
import com.ixtefen.msdk.R;
import com.ixtefen.pay.android.data.GGPayment;
import com.ixtefen.pay.android.helper.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Play billing payment handler. One instance owns one billing client and runs at most one pay
 * request at a time; productId stays set from startPay until that request ends.
 */
public class GoogleIabPayRequestHandler extends GGPayRequestHandler implements n, f_2 {
    private static final String TAG = "google-iab";
    private static final int TIMEOUT = 10;
    private static final long serialVersionUID = 6154860243536974973L;
    private final transient Context context;
    private transient h_2<Boolean> connectTcs;
    private transient i lifecycleObserver;
    private String productId;
    private transient h_2<Result> payTcs;
    private transient d_2 playStoreBillingClient;
    private final Integer roleId;
    private final Integer serverId;

    GoogleIabPayRequestHandler(Context context) {
        this(context, null, null);
    }

    GoogleIabPayRequestHandler(Context context, Integer serverId, Integer roleId) {
        this.context = context;
        this.serverId = serverId;
        this.roleId = roleId;
        addReleaseObserver(context);
        // Connecting starts in the constructor so that a later connectWithTimeout usually joins an
        // attempt already under way.
        startDataSourceConnections();
    }

    // Releases the billing connection once the hosting activity is destroyed.
    @SuppressLint({"RestrictedApi"})
    private void addReleaseObserver(Context context) {
        // Only a FragmentActivity gets an observer. For any other context, release depends on
        // onDestroy being called directly.
        if (context instanceof FragmentActivity) {
            final FragmentActivity activity = (FragmentActivity) context;
            this.lifecycleObserver = new androidx.lifecycle.h_2() {
                @Override
                public void onStateChanged(j owner, androidx.lifecycle.f_2.b event) {
                    Log.d("google-iab", "onStateChanged: " + event);
                    // Checks the current lifecycle state rather than the event, so any event seen
                    // once the activity is destroyed triggers release.
                    if (activity.getLifecycle().b() == androidx.lifecycle.f_2.c_2.DESTROYED) {
                        Log.d("google-iab", "Activity is destroyed, start to release resource.");
                        // The observer removes itself and clears the field before releasing, so
                        // onDestroy runs once from here.
                        activity.getLifecycle().c(GoogleIabPayRequestHandler.this.lifecycleObserver);
                        GoogleIabPayRequestHandler.this.lifecycleObserver = null;
                        GoogleIabPayRequestHandler.this.onDestroy();
                    }
                }
            };
            activity.getLifecycle().a(this.lifecycleObserver);
        }
    }

    /**
     * An error goes only to a pay request that exists; with none started it is dropped. A request
     * that already has an outcome only gets the "Wrong state." log before the call. The error ends
     * the request, so its product no longer blocks the next startPay.
     */
    private void complain(String message, GGErrorCode errorCode) {
        if (this.payTcs != null) {
            if (this.payTcs.a().w()) {
                Log.w(TAG, "Wrong state.");
            }
            this.productId = null;
            this.payTcs.g(Result.createErrorResult(null, errorCode, message));
        }
    }

    /**
     * A connection attempt that has not finished is shared, so callers arriving during setup wait
     * on the same result. A new attempt is created only once the previous one has finished.
     */
    private g_2<Boolean> connectToPlayBillingService() {
        Log.d(TAG, "connectToPlayBillingService");
        if (this.connectTcs != null && !this.connectTcs.a().w()) {
            return this.connectTcs.a();
        }
        this.connectTcs = new h_2<>();
        if (this.playStoreBillingClient == null) {
            this.connectTcs.d(false);
        } else if (!this.playStoreBillingClient.e()) {
            // The outcome arrives later through onBillingSetupFinished, which calls
            // setConnectionResult.
            this.playStoreBillingClient.j(this);
        } else {
            this.connectTcs.d(true);
        }
        return this.connectTcs.a();
    }

    /**
     * Runs a 10-second timeout alongside the connection attempt and inspects whichever finishes
     * first. A connection that needs 12 seconds therefore loses to the timeout. A false connection
     * result is turned into a "Disconnected" failure, so continuations see either true or a failed
     * task.
     */
    private g_2<Boolean> connectWithTimeout() {
        final e_2 timeoutCts = new e_2();
        return g_2.J(Arrays.asList(new g_2[]{Utils.newTimeoutTask(10L, TimeUnit.SECONDS, timeoutCts), connectToPlayBillingService()})).j(new bolts.f_2<g_2<Boolean>, Boolean>() {
            @Override
            public Boolean then(g_2<g_2<Boolean>> task) throws Exception {
                // Cancels the timer whether or not it won, so it does not keep running after the
                // outcome is known.
                timeoutCts.cancel();
                g_2 first = task.t();
                if (first.x()) {
                    Log.d(GoogleIabPayRequestHandler.TAG, "Failed to build connection: " + first.s());
                    throw first.s();
                } else if (first.v()) {
                    Log.d(GoogleIabPayRequestHandler.TAG, "Cancelled");
                    throw new CancellationException();
                } else if (((Boolean) first.t()).booleanValue()) {
                    return Boolean.TRUE;
                } else {
                    throw new Exception("Disconnected");
                }
            }
        }, g_2.k);
    }

    /**
     * Resolves true without contacting the client when purchase.i() is true. It resolves false,
     * and never fails, when there is no client or the response code is nonzero.
     */
    private g_2<Boolean> doAcknowledge(l purchase) {
        final h_2 tcs = new h_2();
        if (purchase.i()) {
            tcs.d(true);
            return tcs.a();
        }
        b.a builder = b.b();
        builder.b(purchase.e());
        b params = builder.a();
        if (this.playStoreBillingClient == null) {
            Log.d(TAG, "doAcknowledge: playStoreBillingClient is null");
            tcs.d(false);
            return tcs.a();
        }
        this.playStoreBillingClient.a(params, new c_2() {
            @Override
            public void onAcknowledgePurchaseResponse(com.android.billingclient.api.h_2 result) {
                if (result.b() == 0) {
                    tcs.d(true);
                    return;
                }
                Log.w(GoogleIabPayRequestHandler.TAG, "Acknowledge response is: " + result.a());
                tcs.d(false);
            }
        });
        return tcs.a();
    }

    /**
     * Without both serverId and roleId nothing is sent and the result is null. Commit failure and
     * cancellation also become null, so callers treat null as "not committed".
     */
    private g_2<CommitResp> doCommit(l purchase) {
        if (this.serverId == null || this.roleId == null) {
            return g_2.r(null);
        }
        return BillingService.commitGooglePayment(this.context, purchase, this.serverId, this.roleId).i(new bolts.f_2<CommitResp, CommitResp>() {
            @Override
            public CommitResp then(g_2<CommitResp> task) {
                if (task.x() || task.v()) {
                    return null;
                }
                return task.t();
            }
        });
    }

    /**
     * Resolves false, and never fails, when there is no client or the response code is nonzero.
     */
    private g_2<Boolean> doConsume(l purchase) {
        final h_2 tcs = new h_2();
        com.android.billingclient.api.i.a builder = com.android.billingclient.api.i.b();
        builder.b(purchase.e());
        com.android.billingclient.api.i params = builder.a();
        if (this.playStoreBillingClient == null) {
            Log.d(TAG, "doConsume: playStoreBillingClient is null");
            tcs.d(false);
            return tcs.a();
        }
        this.playStoreBillingClient.b(params, new com.android.billingclient.api.j() {
            @Override
            public void onConsumeResponse(com.android.billingclient.api.h_2 result, String purchaseToken) {
                if (result.b() == 0) {
                    tcs.d(true);
                    return;
                }
                Log.w(GoogleIabPayRequestHandler.TAG, "Consume response is: " + result.a());
                tcs.d(false);
            }
        });
        return tcs.a();
    }

    private void endDataSourceConnections() {
        Log.d(TAG, "endDataSourceConnections");
        if (this.playStoreBillingClient == null) {
            Log.d(TAG, "endDataSourceConnections: playStoreBillingClient is null");
        } else {
            this.playStoreBillingClient.c();
        }
    }

    /**
     * Resolves null without a client. Otherwise the delivered list is passed on whatever the
     * response code.
     */
    private g_2<List<l>> googleQueryPurchases(String skuType) {
        final h_2 tcs = new h_2();
        if (this.playStoreBillingClient == null) {
            Log.d(TAG, "googleQueryPurchases " + skuType + ": playStoreBillingClient is null");
            tcs.d(null);
            return tcs.a();
        }
        this.playStoreBillingClient.h(skuType, new m() {
            @Override
            public void onQueryPurchasesResponse(@NotNull com.android.billingclient.api.h_2 result, @NotNull List<l> purchases) {
                tcs.d(purchases);
            }
        });
        return tcs.a();
    }

    /**
     * Only the first product id of the purchase decides the type. A null purchase counts as not a
     * subscription.
     */
    private g_2<Boolean> isSubscription(l purchase) {
        if (purchase == null) {
            return g_2.r(false);
        }
        return isSubscription(purchase.h().get(0));
    }

    private boolean isSubscriptionSupported() {
        if (this.playStoreBillingClient == null) {
            Log.d(TAG, "isSubscriptionSupported: playStoreBillingClient is null");
            return false;
        }
        boolean supported = false;
        com.android.billingclient.api.h_2 result = this.playStoreBillingClient.d("subscriptions");
        if (result.b() == 0) {
            supported = true;
        } else {
            Log.w(TAG, "isSubscriptionSupported() error: " + result.a());
        }
        return supported;
    }

    /**
     * Resolves true only when the billing flow was launched with response code 0. Every other path
     * resolves false and never fails.
     */
    private g_2<Boolean> launchBillingFlow(final Activity activity, final String productId) {
        Log.d(TAG, "launchBillingFlow, productId = " + productId);
        final h_2 tcs = new h_2();
        if (TextUtils.isEmpty(productId)) {
            tcs.d(false);
            return tcs.a();
        }
        // "9999" is the test product, mapped to Google's static test SKU
        final String sku = "9999".equals(productId) ? "android.test.purchased" : productId;
        isSubscription(sku).j(new bolts.f_2<Boolean, Void>() {
            @Override
            public Void then(g_2<Boolean> task) {
                String skuType;
                // The product type falls back to "inapp" whenever the subscription check fails, is
                // cancelled or returns false.
                if (task.x() || task.v() || !task.t().booleanValue()) {
                    skuType = "inapp";
                } else {
                    skuType = "subs";
                }
                p.a builder = p.c();
                builder.b(Collections.singletonList(sku));
                builder.c(skuType);
                final p params = builder.a();
                if (GoogleIabPayRequestHandler.this.playStoreBillingClient == null) {
                    Log.d(GoogleIabPayRequestHandler.TAG, "launchBillingFlow: playStoreBillingClient is null");
                    tcs.d(false);
                    return null;
                }
                GoogleIabPayRequestHandler.this.playStoreBillingClient.i(params, new q() {
                    @Override
                    public void onSkuDetailsResponse(com.android.billingclient.api.h_2 result, List<o> skuDetailsList) {
                        int responseCode = result.b();
                        Log.w(GoogleIabPayRequestHandler.TAG, "querySkuDetailsAsync, responseCode = " + responseCode + ", skuDetailsList = " + skuDetailsList);
                        // A nonzero code falls through to the false result at the end of the
                        // callback.
                        if (responseCode != 0) {
                            Log.e(GoogleIabPayRequestHandler.TAG, result.a());
                        } else if (skuDetailsList == null || skuDetailsList.size() != 1) {
                            Log.e(GoogleIabPayRequestHandler.TAG, result.a());
                            tcs.d(false);
                            return;
                        } else {
                            o skuDetails = skuDetailsList.get(0);
                            com.android.billingclient.api.g_2.a flowBuilder = com.android.billingclient.api.g_2.b();
                            flowBuilder.c(skuDetails);
                            GGLoginSession currentSession = GGLoginSession.getCurrentSession();
                            // Bind the purchase to the current account via an obfuscated account id
                            if (!(currentSession == null || TextUtils.isEmpty(currentSession.getOpenId()))) {
                                String originalKey = currentSession.getOpenId() + GoogleIabPayRequestHandler.this.context.getPackageName();
                                String accountId = Security.md5(originalKey);
                                if (SDKConstants.getEnvironment() == SDKConstants.GGEnvironment.TEST) {
                                    Log.d(GoogleIabPayRequestHandler.TAG, "Original key: " + originalKey + ", Account ID: " + accountId);
                                }
                                flowBuilder.b(accountId);
                            }
                            // The client is checked again because this callback runs after the
                            // query has completed.
                            if (GoogleIabPayRequestHandler.this.playStoreBillingClient == null) {
                                Log.d(GoogleIabPayRequestHandler.TAG, "Inside querySkuDetailsAsync: playStoreBillingClient is null");
                                tcs.d(false);
                                return;
                            }
                            com.android.billingclient.api.h_2 flowResult = GoogleIabPayRequestHandler.this.playStoreBillingClient.f(activity, flowBuilder.a());
                            if (flowResult.b() == 0) {
                                tcs.d(true);
                                return;
                            }
                            Log.w(GoogleIabPayRequestHandler.TAG, "onSkuDetailsResponse, res.getResponseCode() = " + flowResult.b());
                        }
                        tcs.d(false);
                    }
                });
                return null;
            }
        }, g_2.k);
        return tcs.a();
    }

    /**
     * txn_id prefers the server's commit transaction id and falls back to purchase.b() when that
     * is empty. Nothing is delivered without a pay request.
     */
    private void onPurchaseFinished(l purchase, CommitResp commitResp) {
        Intent intent = new Intent();
        intent.putExtra("app_point_amount", commitResp.getAppPointAmount());
        String currentCommitTxnId = commitResp.getCurrentCommitTxnId();
        if (TextUtils.isEmpty(currentCommitTxnId)) {
            intent.putExtra("txn_id", purchase.b());
        } else {
            intent.putExtra("txn_id", currentCommitTxnId);
        }
        intent.putExtra("item_name", commitResp.getItemName());
        intent.putExtra("rebate_card_id", commitResp.getRebateCardId());
        intent.putExtra("remaining_days", commitResp.getRemainingDays());
        intent.putExtra("quantity", purchase.f());
        if (this.payTcs != null) {
            this.payTcs.g(Result.createSuccessResult(null, Utils.convertBundleToMap(intent.getExtras())));
        }
    }

    /**
     * Returns null rather than a task when there is no signed-in session or the purchase is bound
     * to another account, and processPurchases drops nulls, so such purchases are neither
     * committed nor consumed.
     */
    private g_2<Pair<l, CommitResp>> processPurchase(final l purchase) {
        GGLoginSession currentSession = GGLoginSession.getCurrentSession();
        if (currentSession == null || TextUtils.isEmpty(currentSession.getOpenId())) {
            return null;
        }
        // Only purchases without an account id or bound to the current account are committed
        String accountId = Security.md5(currentSession.getOpenId() + this.context.getPackageName());
        a identifiers = purchase.a();
        if (accountId == null || (identifiers != null && !TextUtils.isEmpty(identifiers.a()) && !accountId.equals(identifiers.a()))) {
            return null;
        }
        // The server commit runs first. A purchase is consumed or acknowledged only after a
        // non-error commit, so a failed commit leaves it owned and a later query retries it.
        return doCommit(purchase).l(new bolts.f_2<CommitResp, g_2<Pair<l, CommitResp>>>() {
            @Override
            public g_2<Pair<l, CommitResp>> then(g_2<CommitResp> task) {
                // doCommit maps failure and cancellation to null, so commitResp may be null here
                // but the task itself does not fail.
                final CommitResp commitResp = task.t();
                boolean isPending = false;
                g_2<Pair<l, CommitResp>> resultTask = g_2.r(new Pair<>(purchase, commitResp));
                boolean isPurchased = purchase.d() == 1;
                boolean isNormal = commitResp != null && !commitResp.isError();
                if (commitResp != null && ResultCode.PENDING_TRANSACTION.getCode() == commitResp.getResultCode()) {
                    isPending = true;
                }
                Log.d(GoogleIabPayRequestHandler.TAG, "after doCommit, isPurchased = " + isPurchased + ", isNormal = " + isNormal + ", isPending = " + isPending + ", rstCode = " + (commitResp != null ? Integer.valueOf(commitResp.getResultCode()) : "null"));
                // Subscriptions are acknowledged and everything else, including a failed type
                // check, is consumed.
                if (isPurchased && isNormal) {
                    return GoogleIabPayRequestHandler.this.isSubscription(purchase).l(new bolts.f_2<Boolean, g_2<Boolean>>() {
                        @Override
                        public g_2<Boolean> then(g_2<Boolean> subscriptionTask) {
                            if (subscriptionTask.x() || subscriptionTask.v() || !subscriptionTask.t().booleanValue()) {
                                return GoogleIabPayRequestHandler.this.doConsume(purchase);
                            }
                            return GoogleIabPayRequestHandler.this.doAcknowledge(purchase);
                        }
                    }).l(new bolts.f_2<Boolean, g_2<Pair<l, CommitResp>>>() {
                        @Override
                        public g_2<Pair<l, CommitResp>> then(g_2<Boolean> finishTask) {
                            // Caches the purchase only when consume or acknowledge reported true
                            // and the commit was not an error, so processPurchases skips it from
                            // then on.
                            if (!(finishTask.x() || finishTask.v() || !finishTask.w() || !finishTask.t().booleanValue() || commitResp.isError())) {
                                Log.d(GoogleIabPayRequestHandler.TAG, "commitResp.isError(), before cache, code = " + commitResp.getResultCode());
                                PayCachePreference.cache(GoogleIabPayRequestHandler.this.context, purchase);
                            }
                            return g_2.r(new Pair<>(purchase, commitResp));
                        }
                    });
                }
                // Reached only when the purchase was not both in state 1 and committed without
                // error. A pending commit result records the time so needCommitPending can hold
                // off the next retry.
                if (isPending) {
                    PendingPayCachePreference.getInstance(GoogleIabPayRequestHandler.this.context).updatePendingCommitTime(GoogleIabPayRequestHandler.this.context, purchase.e());
                }
                return resultTask;
            }
        });
    }

    /**
     * Reports at most one outcome to the pay request: the first pair whose first product id is the
     * current productId, with "android.test.purchased" standing in for "9999". If nothing matches,
     * or the list is missing, a general error is reported instead.
     */
    private bolts.f_2<List<Pair<l, CommitResp>>, List<Pair<l, CommitResp>>> processPurchased() {
        return new bolts.f_2<List<Pair<l, CommitResp>>, List<Pair<l, CommitResp>>>() {
            @Override
            public List<Pair<l, CommitResp>> then(g_2<List<Pair<l, CommitResp>>> task) {
                if (task.x() || task.v() || task.t() == null) {
                    GoogleIabPayRequestHandler.this.complain("", GGErrorCode.PAYMENT_GENERAL_ERROR);
                } else {
                    Iterator iterator = task.t().iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            GoogleIabPayRequestHandler.this.complain("", GGErrorCode.PAYMENT_GENERAL_ERROR);
                            break;
                        }
                        Pair pair = (Pair) iterator.next();
                        l purchase = (l) pair.first;
                        CommitResp commitResp = (CommitResp) pair.second;
                        // Only the purchase for the product currently being paid is reported
                        if (!(purchase.h().get(0).equals(GoogleIabPayRequestHandler.this.productId) || ("android.test.purchased".equals(purchase.h().get(0)) && "9999".equals(GoogleIabPayRequestHandler.this.productId)))) {
                            continue;
                        }
                        // Cleared on a match, which lets the next startPay run. When nothing
                        // matches, complain clears it.
                        GoogleIabPayRequestHandler.this.productId = null;
                        // Checks run in this order: server binding error, server pending, commit
                        // missing or failed, purchase state 2, any state other than 1, and only
                        // then success.
                        if (commitResp != null && ResultCode.ERR_SUBS_BINDING.getCode() == commitResp.getResultCode()) {
                            GoogleIabPayRequestHandler.this.complain(commitResp.getMessage(), GGErrorCode.PAYMENT_ERROR_SUBSCRIPTION_BINDING);
                        } else if (commitResp != null && ResultCode.PENDING_TRANSACTION.getCode() == commitResp.getResultCode()) {
                            GoogleIabPayRequestHandler.this.complain(commitResp.getMessage(), GGErrorCode.PAYMENT_ERROR_PENDING_TRANSACTION);
                        } else if (commitResp == null || commitResp.isError()) {
                            String message = commitResp != null ? commitResp.getMessage() : "Failed to commit";
                            GoogleIabPayRequestHandler.this.complain(message, GGErrorCode.PAYMENT_GENERAL_ERROR);
                        } else if (purchase.d() == 2) {
                            GoogleIabPayRequestHandler.this.complain("Pending transaction", GGErrorCode.PAYMENT_ERROR_PENDING_TRANSACTION);
                        } else if (purchase.d() != 1) {
                            GoogleIabPayRequestHandler.this.complain("Purchase state is incorrect.", GGErrorCode.PAYMENT_GENERAL_ERROR);
                        } else {
                            GoogleIabPayRequestHandler.this.onPurchaseFinished(purchase, commitResp);
                        }
                        break;
                    }
                }
                return null;
            }
        };
    }

    /**
     * Skips purchases already in PayCachePreference. Purchases in state 2 are processed only when
     * needCommitPending allows another commit. Results are collected in the same order as the
     * tasks.
     */
    private g_2<List<Pair<l, CommitResp>>> processPurchases(Collection<l> collection) {
        final ArrayList tasks = new ArrayList();
        for (l purchase : collection) {
            // Skip cached purchases and pending ones that are not due for another commit
            if (!PayCachePreference.hit(this.context, purchase) && (purchase.d() != 2 || PendingPayCachePreference.getInstance(this.context).needCommitPending(this.context, purchase.e()))) {
                g_2<Pair<l, CommitResp>> processTask = processPurchase(purchase);
                if (processTask != null) {
                    tasks.add(processTask);
                }
            }
        }
        return g_2.H(tasks).i(new bolts.f_2<Void, List<Pair<l, CommitResp>>>() {
            @Override
            public List<Pair<l, CommitResp>> then(g_2<Void> task) {
                ArrayList results = new ArrayList();
                Iterator iterator = tasks.iterator();
                while (iterator.hasNext()) {
                    results.add((Pair) ((g_2) iterator.next()).t());
                }
                return results;
            }
        });
    }

    /**
     * One-time purchases are always queried and subscriptions only when the client reports
     * support. The merged HashSet drops entries that are equal under the purchase's equals, and
     * null lists are skipped.
     */
    private g_2<List<Pair<l, CommitResp>>> queryPurchasesAsync() {
        Log.d(TAG, "queryPurchasesAsync called");
        if (this.playStoreBillingClient == null) {
            Log.d(TAG, "queryPurchasesAsync: playStoreBillingClient is null");
            return processPurchases(new HashSet());
        }
        final ArrayList tasks = new ArrayList();
        tasks.add(googleQueryPurchases("inapp"));
        if (isSubscriptionSupported()) {
            tasks.add(googleQueryPurchases("subs"));
        }
        return g_2.H(tasks).i(new bolts.f_2<Void, Set<l>>() {
            @Override
            public Set<l> then(g_2<Void> task) {
                HashSet purchases = new HashSet();
                Iterator iterator = tasks.iterator();
                while (iterator.hasNext()) {
                    List list = (List) ((g_2) iterator.next()).t();
                    if (list != null) {
                        purchases.addAll(list);
                    }
                }
                return purchases;
            }
        }).A(new bolts.f_2<Set<l>, g_2<List<Pair<l, CommitResp>>>>() {
            @Override
            public g_2<List<Pair<l, CommitResp>>> then(g_2<Set<l>> task) {
                return GoogleIabPayRequestHandler.this.processPurchases(task.t());
            }
        });
    }

    /**
     * Resolves null when there is no client or the response code is nonzero, and never fails.
     */
    private g_2<List<o>> querySkuDetails(final String skuType, final List<String> skuList) {
        final h_2 tcs = new h_2();
        p.a builder = p.c();
        builder.b(skuList);
        builder.c(skuType);
        p params = builder.a();
        if (this.playStoreBillingClient == null) {
            Log.d(TAG, "querySkuDetails: playStoreBillingClient is null");
            tcs.d(null);
            return tcs.a();
        }
        this.playStoreBillingClient.i(params, new q() {
            @Override
            public void onSkuDetailsResponse(com.android.billingclient.api.h_2 result, List<o> skuDetailsList) {
                if (result.b() == 0) {
                    tcs.d(skuDetailsList);
                    return;
                }
                Log.e(GoogleIabPayRequestHandler.TAG, result.a());
                tcs.d(null);
            }
        });
        return tcs.a();
    }

    /**
     * If the current attempt already has an outcome, for example from an earlier setup, a new one
     * is created so the later result is recorded rather than set twice. connectTcs is never null
     * here because the constructor creates it before any callback can run.
     */
    private void setConnectionResult(boolean connected, Exception error) {
        if (this.connectTcs.a().w()) {
            this.connectTcs = new h_2<>();
        }
        if (error != null) {
            this.connectTcs.c(error);
        } else {
            this.connectTcs.d(connected);
        }
    }

    private void startDataSourceConnections() {
        Log.d(TAG, "startDataSourceConnections");
        d_2.a builder = d_2.g(this.context);
        builder.b();
        builder.c(this);
        this.playStoreBillingClient = builder.a();
        connectToPlayBillingService();
    }

    /**
     * Connects first, then commits and finishes every owned purchase that qualifies.
     */
    g_2<List<Pair<l, CommitResp>>> consumeAll() {
        return connectWithTimeout().A(new bolts.f_2<Boolean, g_2<List<Pair<l, CommitResp>>>>() {
            @Override
            public g_2<List<Pair<l, CommitResp>>> then(g_2<Boolean> task) {
                return GoogleIabPayRequestHandler.this.queryPurchasesAsync();
            }
        });
    }

    @Override
    public String getDisplayName(Context context) {
        return context.getResources().getString(R.string.text_google_in_app_purchases);
    }

    @Override
    public int getImageResId() {
        return R.drawable.msdk_googleplay_icon;
    }

    /**
     * Reconnects at once. A finished earlier attempt causes a new one to be created in
     * connectToPlayBillingService.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        connectToPlayBillingService();
    }

    /**
     * Code 0 resolves true. Code 3 resolves false without an error, which connectWithTimeout
     * reports as "Disconnected". Any other code fails the attempt with the client's message.
     */
    @Override
    public void onBillingSetupFinished(com.android.billingclient.api.h_2 result) {
        int responseCode = result.b();
        if (responseCode == 0) {
            Log.d(TAG, "onBillingSetupFinished successfully");
            setConnectionResult(true, null);
        } else if (responseCode == 3) {
            Log.d(TAG, result.a());
            setConnectionResult(false, null);
        } else {
            Log.d(TAG, result.a());
            setConnectionResult(false, new Exception(result.a()));
        }
    }

    @Override
    public void onDestroy() {
        if (this.connectTcs != null) {
            this.connectTcs.e();
        }
        if (this.payTcs != null) {
            this.payTcs.e();
        }
        endDataSourceConnections();
    }

    /**
     * Code 0 processes the delivered list; a null list returns without resolving the pay request.
     * Code 7 ignores the list and re-queries owned purchases. Code -1 reconnects before reporting
     * a generic error. Code 1 is reported as a user cancellation.
     */
    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.h_2 result, List<l> list) {
        int responseCode = result.b();
        if (responseCode == 0) {
            if (list == null) {
                return;
            }
            processPurchases(new HashSet(list)).j(processPurchased(), g_2.k);
        } else if (responseCode == 7) {
            Log.d(TAG, result.a());
            queryPurchasesAsync().j(processPurchased(), g_2.k);
        } else if (responseCode == -1) {
            connectToPlayBillingService();
            complain("Error Recd.", GGErrorCode.ERROR);
        } else if (responseCode == 1) {
            Log.i(TAG, result.a());
            complain("User cancelled payment", GGErrorCode.PAYMENT_USER_CANCELLED);
        } else {
            Log.i(TAG, result.a());
            complain("Error Recd.", GGErrorCode.ERROR);
        }
    }

    /**
     * One-time details come first, followed by subscription details, in one list. A query that
     * resolved null adds nothing. The result is null if the combined query fails.
     */
    g_2<List<o>> querySkuDetails(final List<String> normalIds, final List<String> subIds) {
        return connectWithTimeout().A(new bolts.f_2<Boolean, g_2<List<o>>>() {
            @Override
            public g_2<List<o>> then(g_2<Boolean> task) {
                return g_2.I(Arrays.asList(GoogleIabPayRequestHandler.this.querySkuDetails("inapp", normalIds), GoogleIabPayRequestHandler.this.querySkuDetails("subs", subIds))).i(new bolts.f_2<List<List<o>>, List<o>>() {
                    @Override
                    public List<o> then(g_2<List<List<o>>> detailsTask) {
                        if (detailsTask.x() || detailsTask.v() || detailsTask.t() == null) {
                            return null;
                        }
                        List<List<o>> detailLists = detailsTask.t();
                        ArrayList allDetails = new ArrayList();
                        for (List<o> details : detailLists) {
                            if (details != null) {
                                allDetails.addAll(details);
                            }
                        }
                        return allDetails;
                    }
                });
            }
        });
    }

    /**
     * While the previous pay request is still pending, the same result is returned and no new flow
     * starts. Once it has finished, a product left in productId fails the new request immediately.
     */
    @Override
    public g_2<Result> startPay(final Activity activity, final String productId, bolts.f_2<Boolean, Boolean> continuation) {
        if (this.payTcs == null || this.payTcs.a().w()) {
            this.payTcs = new h_2<>();
            if (!TextUtils.isEmpty(this.productId)) {
                this.payTcs.c(new Exception("Processing another product."));
                return this.payTcs.a();
            }
            this.productId = productId;
            return connectWithTimeout().B(new bolts.f_2<Boolean, g_2<Boolean>>() {
                @Override
                public g_2<Boolean> then(g_2<Boolean> task) {
                    return GoogleIabPayRequestHandler.this.launchBillingFlow(activity, productId);
                }
            }, g_2.k).j(continuation, g_2.k).m(new bolts.f_2<Boolean, g_2<Result>>() {
                @Override
                public g_2<Result> then(g_2<Boolean> task) {
                    // A false or failed launch ends the request here with an error. A successful
                    // launch leaves it open until onPurchasesUpdated reports through
                    // processPurchased.
                    if (task.x() || task.v() || !task.t().booleanValue()) {
                        GoogleIabPayRequestHandler.this.productId = null;
                        GoogleIabPayRequestHandler.this.payTcs.f(task.x() ? task.s() : new Exception("Failed to launch billing flow."));
                    }
                    return GoogleIabPayRequestHandler.this.payTcs.a();
                }
            }, g_2.k);
        }
        return this.payTcs.a();
    }

    /**
     * The test ids "9999" and "android.test.purchased" are never subscriptions. A denomination
     * from the payment channel takes precedence over a store query. Any query failure, or an id
     * absent from the results, yields false.
     */
    private g_2<Boolean> isSubscription(final String productId) {
        GGPayment.PaymentChannel paymentChannel = getPaymentChannel();
        if ("9999".equals(productId) || "android.test.purchased".equals(productId)) {
            return g_2.r(false);
        }
        if (paymentChannel != null) {
            GGPayment.Denomination denomination = paymentChannel.getDenomination(productId);
            if (denomination != null) {
                return g_2.r(Boolean.valueOf(denomination.isSubscription()));
            }
        }
        return querySkuDetails("subs", Collections.singletonList(productId)).i(new bolts.f_2<List<o>, Boolean>() {
            @Override
            public Boolean then(g_2<List<o>> task) {
                if (task.x() || task.v() || task.t() == null) {
                    return false;
                }
                for (o skuDetails : task.t()) {
                    if (productId.equals(skuDetails.d())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
