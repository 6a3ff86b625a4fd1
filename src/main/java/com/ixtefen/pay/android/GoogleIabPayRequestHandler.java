/*
 * Runs in-app payments through a billing client owned by the handler, wrapping each callback-based
 * client call in a bolts Task so the steps can be chained. startPay connects under a ten-second
 * timeout, launches the purchase flow and returns a Task that stays open until onPurchasesUpdated
 * commits the reported purchases through BillingService and settles it in processPurchased. A
 * purchase is committed only when it matches the current session's account; it is then consumed or
 * acknowledged and cached so later scans skip it. consumeAll and the public querySkuDetails reuse
 * the same connect-then-query path. connectTcs is shared so concurrent callers wait on one
 * connection attempt, payTcs and productId hold the single open pay request, and onDestroy cancels
 * both and ends the client connection.
 */
package com.ixtefen.pay.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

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
    /**
     * Seconds that connectWithTimeout waits before the timeout task competes with the connection
     * attempt.
     */
    private static final int TIMEOUT = 10;
    private static final long serialVersionUID = 6154860243536974973L;
    /**
     * Fields marked transient are left out if the handler is serialized; only productId, roleId
     * and serverId are written with it.
     */
    private final transient Context context;
    /**
     * Completion source for the latest connection attempt. It is replaced once completed, so a
     * finished attempt is never reused for a new one.
     */
    private transient TaskCompletionSource<Boolean> connectTcs;
    private transient LifecycleObserver lifecycleObserver;
    private String productId;
    /**
     * Completion source for the open pay request, created in startPay and settled by complain,
     * onPurchaseFinished, the launch-failure step in startPay or onDestroy.
     */
    private transient TaskCompletionSource<Result> payTcs;
    private transient d_2 playStoreBillingClient;
    /**
     * doCommit calls BillingService only when both roleId and serverId are non-null; the
     * one-argument constructor leaves both null, so its commits resolve to null.
     */
    private final Integer roleId;
    private final Integer serverId;

    GoogleIabPayRequestHandler(Context context) {
        this(context, null, null);
    }

    GoogleIabPayRequestHandler(Context context, Integer serverId, Integer roleId) {
        this.context = context;
        this.serverId = serverId;
        this.roleId = roleId;
        // The release observer is registered before the client is built, so an activity destroyed
        // later still triggers onDestroy and ends the connection.
        addReleaseObserver(context);
        startDataSourceConnections();
    }

    // Releases the billing connection once the hosting activity is destroyed.
    @SuppressLint({"RestrictedApi"})
    private void addReleaseObserver(Context context) {
        // Contexts that are not a FragmentActivity get no observer, so their owner has to call
        // onDestroy to end the connection.
        if (context instanceof FragmentActivity) {
            final FragmentActivity activity = (FragmentActivity) context;
            this.lifecycleObserver = new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                    Log.d("google-iab", "onStateChanged: " + event);
                    // Checks the lifecycle's current state rather than the event, so any event
                    // delivered once the activity is destroyed starts the release.
                    if (activity.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        Log.d("google-iab", "Activity is destroyed, start to release resource.");
                        // The observer removes itself before onDestroy runs, so the release
                        // happens only once even if more events arrive.
                        activity.getLifecycle().removeObserver(GoogleIabPayRequestHandler.this.lifecycleObserver);
                        GoogleIabPayRequestHandler.this.lifecycleObserver = null;
                        GoogleIabPayRequestHandler.this.onDestroy();
                    }
                }
            };
            activity.getLifecycle().addObserver(this.lifecycleObserver);
        }
    }

    /**
     * An error goes only to a pay request that exists; with none started it is dropped. A request
     * that already has an outcome only gets the "Wrong state." log before the call. The error ends
     * the request, so its product no longer blocks the next startPay.
     */
    private void complain(String message, GGErrorCode errorCode) {
        if (this.payTcs != null) {
            if (this.payTcs.getTask().isCompleted()) {
                Log.w(TAG, "Wrong state.");
            }
            this.productId = null;
            // trySetResult leaves a task that already has an outcome unchanged, so the caller of
            // startPay sees only the first outcome.
            this.payTcs.trySetResult(Result.createErrorResult(null, errorCode, message));
        }
    }

    /**
     * Callers share one attempt: an open attempt is handed back as it is. A new attempt resolves
     * false when there is no client and true when e() reports true; otherwise j(this) is called
     * and the task stays open until onBillingSetupFinished settles it through setConnectionResult.
     */
    private Task<Boolean> connectToPlayBillingService() {
        Log.d(TAG, "connectToPlayBillingService");
        if (this.connectTcs != null && !this.connectTcs.getTask().isCompleted()) {
            return this.connectTcs.getTask();
        }
        this.connectTcs = new TaskCompletionSource<>();
        if (this.playStoreBillingClient == null) {
            this.connectTcs.setResult(false);
        } else if (!this.playStoreBillingClient.e()) {
            this.playStoreBillingClient.j(this);
        } else {
            this.connectTcs.setResult(true);
        }
        return this.connectTcs.getTask();
    }

    /**
     * Races the timeout task against connectToPlayBillingService; whichever finishes first decides
     * the outcome, and the continuation runs on the UI thread.
     */
    private Task<Boolean> connectWithTimeout() {
        final CancellationTokenSource timeoutCts = new CancellationTokenSource();
        return Task.whenAny(Arrays.asList(new Task<?>[]{Utils.newTimeoutTask(TIMEOUT, TimeUnit.SECONDS, timeoutCts), connectToPlayBillingService()})).continueWith(new Continuation<Task<?>, Boolean>() {
            @Override
            public Boolean then(Task<Task<?>> task) throws Exception {
                // The timeout token is cancelled as soon as either task finishes, whichever of the
                // two won.
                timeoutCts.cancel();
                Task<?> first = task.getResult();
                // Outcome mapping: a faulted winner rethrows its error, a cancelled one becomes a
                // CancellationException, a true result gives TRUE, and a false result fails with
                // "Disconnected", so onSuccessTask chains in callers stop there.
                if (first.isFaulted()) {
                    Log.d(GoogleIabPayRequestHandler.TAG, "Failed to build connection: " + first.getError());
                    throw first.getError();
                } else if (first.isCancelled()) {
                    Log.d(GoogleIabPayRequestHandler.TAG, "Cancelled");
                    throw new CancellationException();
                } else if (((Boolean) first.getResult()).booleanValue()) {
                    return Boolean.TRUE;
                } else {
                    throw new Exception("Disconnected");
                }
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Resolves true at once when purchase.i() is true, without calling the client. Otherwise it
     * sends an acknowledge request built from purchase.e() and resolves true only for response
     * code 0. A missing client or any other code resolves false, and no error is set here.
     */
    private Task<Boolean> doAcknowledge(l purchase) {
        final TaskCompletionSource tcs = new TaskCompletionSource();
        if (purchase.i()) {
            tcs.setResult(true);
            return tcs.getTask();
        }
        b.a builder = b.b();
        builder.b(purchase.e());
        b params = builder.a();
        if (this.playStoreBillingClient == null) {
            Log.d(TAG, "doAcknowledge: playStoreBillingClient is null");
            tcs.setResult(false);
            return tcs.getTask();
        }
        this.playStoreBillingClient.a(params, new c_2() {
            @Override
            public void onAcknowledgePurchaseResponse(com.android.billingclient.api.h_2 result) {
                if (result.b() == 0) {
                    tcs.setResult(true);
                    return;
                }
                Log.w(GoogleIabPayRequestHandler.TAG, "Acknowledge response is: " + result.a());
                tcs.setResult(false);
            }
        });
        return tcs.getTask();
    }

    /**
     * Resolves null without any network call when serverId or roleId is missing. A faulted or
     * cancelled commit is also turned into null, so callers read null as "not committed" and never
     * see the error itself.
     */
    private Task<CommitResp> doCommit(l purchase) {
        if (this.serverId == null || this.roleId == null) {
            return Task.forResult(null);
        }
        return BillingService.commitGooglePayment(this.context, purchase, this.serverId, this.roleId).continueWith(new Continuation<CommitResp, CommitResp>() {
            @Override
            public CommitResp then(Task<CommitResp> task) {
                if (task.isFaulted() || task.isCancelled()) {
                    return null;
                }
                return task.getResult();
            }
        });
    }

    /**
     * Sends a consume request built from purchase.e(). The task resolves true only when the
     * response code is 0, and false for a missing client or any other code.
     */
    private Task<Boolean> doConsume(l purchase) {
        final TaskCompletionSource tcs = new TaskCompletionSource();
        com.android.billingclient.api.i.a builder = com.android.billingclient.api.i.b();
        builder.b(purchase.e());
        com.android.billingclient.api.i params = builder.a();
        if (this.playStoreBillingClient == null) {
            Log.d(TAG, "doConsume: playStoreBillingClient is null");
            tcs.setResult(false);
            return tcs.getTask();
        }
        this.playStoreBillingClient.b(params, new com.android.billingclient.api.j() {
            @Override
            public void onConsumeResponse(com.android.billingclient.api.h_2 result, String purchaseToken) {
                if (result.b() == 0) {
                    tcs.setResult(true);
                    return;
                }
                Log.w(GoogleIabPayRequestHandler.TAG, "Consume response is: " + result.a());
                tcs.setResult(false);
            }
        });
        return tcs.getTask();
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
     * Resolves null when there is no client. Otherwise the list from the callback is passed on
     * whatever the response code; queryPurchasesAsync skips null lists.
     */
    private Task<List<l>> googleQueryPurchases(String skuType) {
        final TaskCompletionSource tcs = new TaskCompletionSource();
        if (this.playStoreBillingClient == null) {
            Log.d(TAG, "googleQueryPurchases " + skuType + ": playStoreBillingClient is null");
            tcs.setResult(null);
            return tcs.getTask();
        }
        this.playStoreBillingClient.h(skuType, new m() {
            @Override
            public void onQueryPurchasesResponse(@NotNull com.android.billingclient.api.h_2 result, @NotNull List<l> purchases) {
                tcs.setResult(purchases);
            }
        });
        return tcs.getTask();
    }

    /**
     * Decides using only the first entry of purchase.h(). A null purchase counts as not a
     * subscription.
     */
    private Task<Boolean> isSubscription(l purchase) {
        if (purchase == null) {
            return Task.forResult(false);
        }
        return isSubscription(purchase.h().get(0));
    }

    /**
     * Synchronous check with d("subscriptions"): true only for response code 0, and false when the
     * client is missing.
     */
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
     * Resolves true only once the purchase screen has been launched; the purchase outcome arrives
     * separately through onPurchasesUpdated. An empty productId resolves false before any client
     * call.
     */
    private Task<Boolean> launchBillingFlow(final Activity activity, final String productId) {
        Log.d(TAG, "launchBillingFlow, productId = " + productId);
        final TaskCompletionSource tcs = new TaskCompletionSource();
        if (TextUtils.isEmpty(productId)) {
            tcs.setResult(false);
            return tcs.getTask();
        }
        // "9999" is the test product, mapped to Google's static test SKU
        final String sku = "9999".equals(productId) ? "android.test.purchased" : productId;
        isSubscription(sku).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) {
                String skuType;
                // If the subscription check fails, is cancelled or returns false, the SKU is
                // queried as "inapp"; only a true result selects "subs".
                if (task.isFaulted() || task.isCancelled() || !task.getResult().booleanValue()) {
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
                    tcs.setResult(false);
                    return null;
                }
                GoogleIabPayRequestHandler.this.playStoreBillingClient.i(params, new q() {
                    @Override
                    public void onSkuDetailsResponse(com.android.billingclient.api.h_2 result, List<o> skuDetailsList) {
                        int responseCode = result.b();
                        Log.w(GoogleIabPayRequestHandler.TAG, "querySkuDetailsAsync, responseCode = " + responseCode + ", skuDetailsList = " + skuDetailsList);
                        // A non-zero response code is logged here and then falls through to the
                        // final setResult(false) below.
                        if (responseCode != 0) {
                            Log.e(GoogleIabPayRequestHandler.TAG, result.a());
                        } else if (skuDetailsList == null || skuDetailsList.size() != 1) {
                            Log.e(GoogleIabPayRequestHandler.TAG, result.a());
                            tcs.setResult(false);
                            return;
                        } else {
                            o skuDetails = skuDetailsList.get(0);
                            com.android.billingclient.api.g_2.a flowBuilder = com.android.billingclient.api.g_2.b();
                            flowBuilder.c(skuDetails);
                            GGLoginSession currentSession = GGLoginSession.getCurrentSession();
                            // Bind the purchase to the current account via an obfuscated account id
                            if (!(currentSession == null || TextUtils.isEmpty(currentSession.getOpenId()))) {
                                // openId plus the package name is hashed with md5 into the account
                                // id. processPurchase derives the same value, so purchases
                                // launched here pass its account check when the session is
                                // unchanged.
                                String originalKey = currentSession.getOpenId() + GoogleIabPayRequestHandler.this.context.getPackageName();
                                String accountId = Security.md5(originalKey);
                                // The raw key is written to the log only in the TEST environment.
                                if (SDKConstants.getEnvironment() == SDKConstants.GGEnvironment.TEST) {
                                    Log.d(GoogleIabPayRequestHandler.TAG, "Original key: " + originalKey + ", Account ID: " + accountId);
                                }
                                flowBuilder.b(accountId);
                            }
                            // The client is checked again inside the callback before launching,
                            // which resolves false instead of launching without one.
                            if (GoogleIabPayRequestHandler.this.playStoreBillingClient == null) {
                                Log.d(GoogleIabPayRequestHandler.TAG, "Inside querySkuDetailsAsync: playStoreBillingClient is null");
                                tcs.setResult(false);
                                return;
                            }
                            com.android.billingclient.api.h_2 flowResult = GoogleIabPayRequestHandler.this.playStoreBillingClient.f(activity, flowBuilder.a());
                            // A code of 0 from f() means the flow started; any other code is
                            // logged and ends at the false result below.
                            if (flowResult.b() == 0) {
                                tcs.setResult(true);
                                return;
                            }
                            Log.w(GoogleIabPayRequestHandler.TAG, "onSkuDetailsResponse, res.getResponseCode() = " + flowResult.b());
                        }
                        tcs.setResult(false);
                    }
                });
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
        return tcs.getTask();
    }

    /**
     * The Intent is used only to gather extras into a Bundle that becomes the success map. txn_id
     * falls back to purchase.b() when the commit returns an empty transaction id, and trySetResult
     * keeps any outcome the request already has.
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
            this.payTcs.trySetResult(Result.createSuccessResult(null, Utils.convertBundleToMap(intent.getExtras())));
        }
    }

    /**
     * Returns null instead of a Task when there is no session or openId, or when the purchase
     * carries a non-empty account id different from this account's hash; callers have to check for
     * null. A purchase whose identifiers are null or empty is committed.
     */
    private Task<Pair<l, CommitResp>> processPurchase(final l purchase) {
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
        return doCommit(purchase).continueWithTask(new Continuation<CommitResp, Task<Pair<l, CommitResp>>>() {
            @Override
            public Task<Pair<l, CommitResp>> then(Task<CommitResp> task) {
                // commitResp can be null here, either because doCommit skipped the commit or
                // because the commit failed.
                final CommitResp commitResp = task.getResult();
                boolean isPending = false;
                Task<Pair<l, CommitResp>> resultTask = Task.forResult(new Pair<>(purchase, commitResp));
                boolean isPurchased = purchase.d() == 1;
                boolean isNormal = commitResp != null && !commitResp.isError();
                if (commitResp != null && ResultCode.PENDING_TRANSACTION.getCode() == commitResp.getResultCode()) {
                    isPending = true;
                }
                Log.d(GoogleIabPayRequestHandler.TAG, "after doCommit, isPurchased = " + isPurchased + ", isNormal = " + isNormal + ", isPending = " + isPending + ", rstCode = " + (commitResp != null ? Integer.valueOf(commitResp.getResultCode()) : "null"));
                // Only a purchase with d() equal to 1 and an error-free commit is consumed or
                // acknowledged. Pending or failed ones are returned as they are, with the pair
                // built above.
                if (isPurchased && isNormal) {
                    return GoogleIabPayRequestHandler.this.isSubscription(purchase).continueWithTask(new Continuation<Boolean, Task<Boolean>>() {
                        @Override
                        public Task<Boolean> then(Task<Boolean> subscriptionTask) {
                            // Consume when the purchase is not a subscription or the check failed;
                            // acknowledge only a confirmed subscription.
                            if (subscriptionTask.isFaulted() || subscriptionTask.isCancelled() || !subscriptionTask.getResult().booleanValue()) {
                                return GoogleIabPayRequestHandler.this.doConsume(purchase);
                            }
                            return GoogleIabPayRequestHandler.this.doAcknowledge(purchase);
                        }
                    }).continueWithTask(new Continuation<Boolean, Task<Pair<l, CommitResp>>>() {
                        @Override
                        public Task<Pair<l, CommitResp>> then(Task<Boolean> finishTask) {
                            // The purchase is cached only when the consume or acknowledge step
                            // finished with true and the commit had no error; processPurchases
                            // then skips it in later scans.
                            if (!(finishTask.isFaulted() || finishTask.isCancelled() || !finishTask.isCompleted() || !finishTask.getResult().booleanValue() || commitResp.isError())) {
                                Log.d(GoogleIabPayRequestHandler.TAG, "commitResp.isError(), before cache, code = " + commitResp.getResultCode());
                                PayCachePreference.cache(GoogleIabPayRequestHandler.this.context, purchase);
                            }
                            return Task.forResult(new Pair<>(purchase, commitResp));
                        }
                    });
                }
                // A commit that answered with PENDING_TRANSACTION records the commit time for
                // purchase.e(), which needCommitPending uses to decide when processPurchases
                // commits it again.
                if (isPending) {
                    PendingPayCachePreference.getInstance(GoogleIabPayRequestHandler.this.context).updatePendingCommitTime(GoogleIabPayRequestHandler.this.context, purchase.e());
                }
                return resultTask;
            }
        });
    }

    /**
     * Settles the open pay request from processed pairs on the UI thread and always returns null,
     * so a caller gets no list back from this step.
     */
    private Continuation<List<Pair<l, CommitResp>>, List<Pair<l, CommitResp>>> processPurchased() {
        return new Continuation<List<Pair<l, CommitResp>>, List<Pair<l, CommitResp>>>() {
            @Override
            public List<Pair<l, CommitResp>> then(Task<List<Pair<l, CommitResp>>> task) {
                // A failed, cancelled or null list ends the request with a general error and an
                // empty message.
                if (task.isFaulted() || task.isCancelled() || task.getResult() == null) {
                    GoogleIabPayRequestHandler.this.complain("", GGErrorCode.PAYMENT_GENERAL_ERROR);
                } else {
                    Iterator iterator = task.getResult().iterator();
                    while (true) {
                        // Reaching the end without a match, which includes an empty list, also
                        // ends the request with a general error.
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
                        // Checks run in this order: subscription binding error, pending commit,
                        // missing or failed commit, d() equal to 2, d() not equal to 1, then
                        // success. For example, an error-free commit with d() equal to 2 reports
                        // "Pending transaction".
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
                        // Only the first matching pair is acted on; any later pairs in the list
                        // are ignored.
                        break;
                    }
                }
                return null;
            }
        };
    }

    /**
     * Commits each purchase that passes the cache and pending filters, then waits for all of them.
     * The result holds one pair per started task, in the order they were started. An empty
     * collection gives an empty list at once.
     */
    private Task<List<Pair<l, CommitResp>>> processPurchases(Collection<l> collection) {
        final ArrayList tasks = new ArrayList();
        for (l purchase : collection) {
            // Skip cached purchases and pending ones that are not due for another commit
            if (!PayCachePreference.hit(this.context, purchase) && (purchase.d() != 2 || PendingPayCachePreference.getInstance(this.context).needCommitPending(this.context, purchase.e()))) {
                Task<Pair<l, CommitResp>> processTask = processPurchase(purchase);
                if (processTask != null) {
                    tasks.add(processTask);
                }
            }
        }
        return Task.whenAll(tasks).continueWith(new Continuation<Void, List<Pair<l, CommitResp>>>() {
            @Override
            public List<Pair<l, CommitResp>> then(Task<Void> task) {
                ArrayList results = new ArrayList();
                Iterator iterator = tasks.iterator();
                while (iterator.hasNext()) {
                    results.add((Pair) ((Task) iterator.next()).getResult());
                }
                return results;
            }
        });
    }

    /**
     * With no client, an empty set is processed, which yields an empty list.
     */
    private Task<List<Pair<l, CommitResp>>> queryPurchasesAsync() {
        Log.d(TAG, "queryPurchasesAsync called");
        if (this.playStoreBillingClient == null) {
            Log.d(TAG, "queryPurchasesAsync: playStoreBillingClient is null");
            return processPurchases(new HashSet());
        }
        // One-time purchases are always queried; subscriptions are queried only when
        // isSubscriptionSupported is true. The lists are merged into a HashSet, so entries that
        // are equal appear once.
        final ArrayList tasks = new ArrayList();
        tasks.add(googleQueryPurchases("inapp"));
        if (isSubscriptionSupported()) {
            tasks.add(googleQueryPurchases("subs"));
        }
        return Task.whenAll(tasks).continueWith(new Continuation<Void, Set<l>>() {
            @Override
            public Set<l> then(Task<Void> task) {
                HashSet purchases = new HashSet();
                Iterator iterator = tasks.iterator();
                while (iterator.hasNext()) {
                    List list = (List) ((Task) iterator.next()).getResult();
                    if (list != null) {
                        purchases.addAll(list);
                    }
                }
                return purchases;
            }
        }).onSuccessTask(new Continuation<Set<l>, Task<List<Pair<l, CommitResp>>>>() {
            @Override
            public Task<List<Pair<l, CommitResp>>> then(Task<Set<l>> task) {
                return GoogleIabPayRequestHandler.this.processPurchases(task.getResult());
            }
        });
    }

    /**
     * Resolves with the details list only for response code 0. A missing client or any other code
     * resolves null.
     */
    private Task<List<o>> querySkuDetails(final String skuType, final List<String> skuList) {
        final TaskCompletionSource tcs = new TaskCompletionSource();
        p.a builder = p.c();
        builder.b(skuList);
        builder.c(skuType);
        p params = builder.a();
        if (this.playStoreBillingClient == null) {
            Log.d(TAG, "querySkuDetails: playStoreBillingClient is null");
            tcs.setResult(null);
            return tcs.getTask();
        }
        this.playStoreBillingClient.i(params, new q() {
            @Override
            public void onSkuDetailsResponse(com.android.billingclient.api.h_2 result, List<o> skuDetailsList) {
                if (result.b() == 0) {
                    tcs.setResult(skuDetailsList);
                    return;
                }
                Log.e(GoogleIabPayRequestHandler.TAG, result.a());
                tcs.setResult(null);
            }
        });
        return tcs.getTask();
    }

    /**
     * Called from the client's setup callback. A completed source is replaced first, because
     * setting a result on a completed source fails, so a setup result that arrives late is still
     * recorded for later callers.
     */
    private void setConnectionResult(boolean connected, Exception error) {
        if (this.connectTcs.getTask().isCompleted()) {
            this.connectTcs = new TaskCompletionSource<>();
        }
        if (error != null) {
            this.connectTcs.setError(error);
        } else {
            this.connectTcs.setResult(connected);
        }
    }

    /**
     * Builds the client with this handler registered through c(this), so purchase updates reach
     * onPurchasesUpdated, then starts the first connection attempt.
     */
    private void startDataSourceConnections() {
        Log.d(TAG, "startDataSourceConnections");
        d_2.a builder = d_2.g(this.context);
        builder.b();
        builder.c(this);
        this.playStoreBillingClient = builder.a();
        connectToPlayBillingService();
    }

    /**
     * Connects, then queries and commits every outstanding purchase. The resulting pairs go back
     * to the caller, and the open pay request is left unchanged.
     */
    Task<List<Pair<l, CommitResp>>> consumeAll() {
        return connectWithTimeout().onSuccessTask(new Continuation<Boolean, Task<List<Pair<l, CommitResp>>>>() {
            @Override
            public Task<List<Pair<l, CommitResp>>> then(Task<Boolean> task) {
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
     * Starts a new connection attempt; if an attempt is still open, connectToPlayBillingService
     * hands that one back instead.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        connectToPlayBillingService();
    }

    /**
     * Code 0 resolves the connection true; code 3 resolves it false without an error, which
     * connectWithTimeout turns into "Disconnected"; any other code fails it with the client's
     * message.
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

    /**
     * The try methods leave tasks that already finished untouched; only open connection and pay
     * tasks are cancelled before the client connection ends.
     */
    @Override
    public void onDestroy() {
        if (this.connectTcs != null) {
            this.connectTcs.trySetCancelled();
        }
        if (this.payTcs != null) {
            this.payTcs.trySetCancelled();
        }
        endDataSourceConnections();
    }

    /**
     * Code 0 processes the reported purchases, but a null list returns with the request still
     * open. Code 7 re-queries all outstanding purchases instead. Code -1 reconnects and fails the
     * request, code 1 reports a user cancel, and any other code fails with a general error.
     */
    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.h_2 result, List<l> list) {
        int responseCode = result.b();
        if (responseCode == 0) {
            if (list == null) {
                return;
            }
            processPurchases(new HashSet(list)).continueWith(processPurchased(), Task.UI_THREAD_EXECUTOR);
        } else if (responseCode == 7) {
            Log.d(TAG, result.a());
            queryPurchasesAsync().continueWith(processPurchased(), Task.UI_THREAD_EXECUTOR);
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
    Task<List<o>> querySkuDetails(final List<String> normalIds, final List<String> subIds) {
        return connectWithTimeout().onSuccessTask(new Continuation<Boolean, Task<List<o>>>() {
            @Override
            public Task<List<o>> then(Task<Boolean> task) {
                // Both queries run at once, and whenAllResult keeps their order, which is why the
                // one-time details come first in the merged list.
                return Task.whenAllResult(Arrays.asList(GoogleIabPayRequestHandler.this.querySkuDetails("inapp", normalIds), GoogleIabPayRequestHandler.this.querySkuDetails("subs", subIds))).continueWith(new Continuation<List<List<o>>, List<o>>() {
                    @Override
                    public List<o> then(Task<List<List<o>>> detailsTask) {
                        if (detailsTask.isFaulted() || detailsTask.isCancelled() || detailsTask.getResult() == null) {
                            return null;
                        }
                        List<List<o>> detailLists = detailsTask.getResult();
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

    @Override
    public Task<Result> startPay(final Activity activity, final String productId, Continuation<Boolean, Boolean> continuation) {
        // A new request starts only when none exists or the last one finished; otherwise the same
        // open task is returned, so a second call joins the request already in progress.
        if (this.payTcs == null || this.payTcs.getTask().isCompleted()) {
            this.payTcs = new TaskCompletionSource<>();
            // A productId still set from an earlier request fails this new request at once with
            // "Processing another product.".
            if (!TextUtils.isEmpty(this.productId)) {
                this.payTcs.setError(new Exception("Processing another product."));
                return this.payTcs.getTask();
            }
            this.productId = productId;
            // Chain: connect, launch the flow, run the caller's continuation on the launch result
            // (it may change or fail it), then the final step below; every step runs on the UI
            // thread.
            return connectWithTimeout().onSuccessTask(new Continuation<Boolean, Task<Boolean>>() {
                @Override
                public Task<Boolean> then(Task<Boolean> task) {
                    return GoogleIabPayRequestHandler.this.launchBillingFlow(activity, productId);
                }
            }, Task.UI_THREAD_EXECUTOR).continueWith(continuation, Task.UI_THREAD_EXECUTOR).continueWithTask(new Continuation<Boolean, Task<Result>>() {
                @Override
                public Task<Result> then(Task<Boolean> task) {
                    // A false or failed launch ends the request here with an error. A successful
                    // launch leaves it open until onPurchasesUpdated reports through
                    // processPurchased.
                    if (task.isFaulted() || task.isCancelled() || !task.getResult().booleanValue()) {
                        GoogleIabPayRequestHandler.this.productId = null;
                        GoogleIabPayRequestHandler.this.payTcs.trySetError(task.isFaulted() ? task.getError() : new Exception("Failed to launch billing flow."));
                    }
                    return GoogleIabPayRequestHandler.this.payTcs.getTask();
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
        return this.payTcs.getTask();
    }

    /**
     * Test ids are never treated as subscriptions. A denomination known to the payment channel
     * answers directly; otherwise the "subs" details are queried, and a failure or null result
     * counts as false.
     */
    private Task<Boolean> isSubscription(final String productId) {
        GGPayment.PaymentChannel paymentChannel = getPaymentChannel();
        if ("9999".equals(productId) || "android.test.purchased".equals(productId)) {
            return Task.forResult(false);
        }
        if (paymentChannel != null) {
            GGPayment.Denomination denomination = paymentChannel.getDenomination(productId);
            if (denomination != null) {
                return Task.forResult(Boolean.valueOf(denomination.isSubscription()));
            }
        }
        return querySkuDetails("subs", Collections.singletonList(productId)).continueWith(new Continuation<List<o>, Boolean>() {
            @Override
            public Boolean then(Task<List<o>> task) {
                if (task.isFaulted() || task.isCancelled() || task.getResult() == null) {
                    return false;
                }
                // True only when one of the returned details has d() equal to productId.
                for (o skuDetails : task.getResult()) {
                    if (productId.equals(skuDetails.d())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
