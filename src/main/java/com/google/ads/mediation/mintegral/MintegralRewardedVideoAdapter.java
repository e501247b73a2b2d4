/*
 * Adapts Mintegral rewarded video ads to Google Mobile Ads mediation, acting both as the mediation
 * adapter and as the shown ad that reports back to the mediation layer. Server parameters arrive
 * as a JSON string under "parameter". initialize or, failing that, loadRewardedAd sets the consent
 * flag and starts the Mintegral SDK once per instance. Loading picks a bidding handler when the
 * JSON carries an ad markup and a plain handler otherwise. The same object is the listener for SDK
 * events, which it forwards to the load callback and then to the rewarded-ad callback that a
 * successful load returns.
 */
package com.google.ads.mediation.mintegral;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adxcorp.gdpr.ADXGDPR;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGBidRewardVideoHandler;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MintegralRewardedVideoAdapter extends Adapter implements MediationRewardedAd, RewardVideoListener {

    private static final String TAG = "MintegralRewardedVideoAdapter";

    /**
     * Adapter version derives from this, so both versions move together when the SDK version
     * changes.
     */
    private static final String SDK_VERSION = "14.2.41";
    private static final String ADAPTER_VERSION = SDK_VERSION + ".0";

    private static final String APP_ID = "app_id";
    private static final String APP_KEY = "app_key";
    private static final String ADUNIT_ID = "adunit_id";
    private static final String PLACEMENT_ID = "placement_id";
    private static final String ADM = "adm";

    /**
     * Only set lazily in loadRewardedAd when the load context is an Activity; initialize never
     * fills it.
     */
    private Activity mActivity;
    /**
     * Overwritten by every initialize and load call, so they hold the values from the most recent
     * request.
     */
    private String mAppId, mAppKey, mAdUnitId, mPlacementId, mAdm;

    private MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mAdLoadCallback;
    /**
     * Null until onVideoLoadSuccess stores what the load callback returns, so every show-time
     * event checks it before use.
     */
    private MediationRewardedAdCallback mRewardedAdCallback;
    private MTGRewardVideoHandler mMtgRewardVideoHandler;
    private MTGBidRewardVideoHandler mtgBidRewardVideoHandler;

    /**
     * Per-instance flag shared by initialize and loadRewardedAd so that only one of them sets up
     * the SDK.
     */
    private boolean isInitialized = false;

    @Override
    public VersionInfo getVersionInfo() {
        String versionString = ADAPTER_VERSION;
        String[] splits = versionString.split("\\.");

        if (splits.length >= 4) {
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            // Folds the fourth part into micro so two-digit patch and build numbers stay distinct.
            int micro = Integer.parseInt(splits[2]) * 100 + Integer.parseInt(splits[3]);

            return new VersionInfo(major, minor, micro);
        }

        String logString = String.format("Unexpected adapter version format: %s.Returning 0.0.0 for adapter version.", ADAPTER_VERSION);
        Log.w(TAG, logString);

        return new VersionInfo(0, 0, 0);
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        String versionString = SDK_VERSION;
        String[] splits = versionString.split("\\.");

        // "14.2.41" yields major 14, minor 2, micro 41; any other part count logs a warning and
        // reports 0.0.0.
        if (splits.length >= 3) {
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            int micro = Integer.parseInt(splits[2]);

            return new VersionInfo(major, minor, micro);
        }

        String logString = String.format("Unexpected SDK version format: %s.Returning 0.0.0 for SDK version.", SDK_VERSION);
        Log.w(TAG, logString);

        return new VersionInfo(0, 0, 0);
    }

    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> list) {
        Log.d(TAG, "initialize : " + isInitialized);

        // A second call on an initialized instance returns without invoking the completion
        // callback at all.
        if(isInitialized) {
            return;
        }

        if(!(context instanceof Activity)) {
            initializationCompleteCallback.onInitializationFailed("Mintegral SDK requires an Activity context to initialize");
            return;
        }

        String tempParams = "";
        // If several rewarded configurations are present, the last one read wins.
        for (MediationConfiguration config : list) {
            if(config.getFormat() == AdFormat.REWARDED) {
                tempParams = (config.getServerParameters())
                        .getString("parameter");
            }
        }

        // All four keys are required here via getString, unlike loadRewardedAd where placement_id
        // is optional.
        try {
            JSONObject jsonObj = new JSONObject(tempParams);
            mAppId = jsonObj.getString(APP_ID);
            mAppKey = jsonObj.getString(APP_KEY);
            mAdUnitId = jsonObj.getString(ADUNIT_ID);
            mPlacementId = jsonObj.getString(PLACEMENT_ID);
        } catch (Exception e) {
            Log.w(TAG, "Parameters are invalid.");
            initializationCompleteCallback.onInitializationFailed("Parameters are invalid.");
            return;
        }

        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        // A denied consent result passes 0 to the SDK's private-info setting and any other result
        // passes 1.
        if(ADXGDPR.getResultGDPR(context) == ADXGDPR.ADXConsentState.ADXConsentStateDenied.ordinal()) {
            sdk.setUserPrivateInfoType(context, "authority_all_info", 0);
        } else {
            sdk.setUserPrivateInfoType(context.getApplicationContext(), "authority_all_info", 1);
        }

        // The configuration map is built from the app id and key parsed just above, so parsing
        // must succeed first.
        Map<String, String> map = sdk.getMTGConfigurationMap(mAppId, mAppKey);
        if(context instanceof Activity) {
            sdk.init(map, ((Activity) context).getApplication());
        } else if (context instanceof Application) {
            sdk.init(map, context);
        }

        // Success is reported before the flag is set; the SDK init call itself returns no status
        // that is checked.
        initializationCompleteCallback.onInitializationSucceeded();
        isInitialized = true;
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        // Stored before parsing so that the failure path below can report through it.
        mAdLoadCallback = mediationAdLoadCallback;

        try {
            String tempParams = mediationRewardedAdConfiguration.getServerParameters().getString("parameter");
            JSONObject jsonObj = new JSONObject(tempParams);
            Log.d(TAG, "loadRewardedAd : " + jsonObj.toString());

            // app_id, app_key and adunit_id must exist or the load fails; placement_id and adm
            // fall back to an empty string when absent.
            mAppId = jsonObj.getString(APP_ID);
            mAppKey = jsonObj.getString(APP_KEY);
            mAdUnitId = jsonObj.getString(ADUNIT_ID);
            mPlacementId = jsonObj.optString(PLACEMENT_ID);
            mAdm = jsonObj.optString(ADM);
        } catch (Exception e) {
            Log.w(TAG, "Parameters are invalid.");
            mAdLoadCallback.onFailure("Parameters are invalid.");
            return;
        }

        // Lazy setup for loads that arrive without a prior initialize call on this instance,
        // repeating the consent and init steps with the load context.
        if(!isInitialized) {
            try {
                // An existing mActivity is kept, so a later load with a different Activity does
                // not replace it.
                if(mActivity == null && mediationRewardedAdConfiguration.getContext() instanceof Activity) {
                    mActivity = (Activity) mediationRewardedAdConfiguration.getContext();
                }

                MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
                if(ADXGDPR.getResultGDPR(mActivity) == ADXGDPR.ADXConsentState.ADXConsentStateDenied.ordinal()) {
                    sdk.setUserPrivateInfoType(mActivity, "authority_all_info", 0);
                } else {
                    sdk.setUserPrivateInfoType(mActivity.getApplicationContext(), "authority_all_info", 1);
                }

                Map<String, String> map = sdk.getMTGConfigurationMap(mAppId, mAppKey);
                if (mActivity instanceof Activity) {
                    sdk.init(map, mActivity.getApplication());
                }
                isInitialized = true;
            } catch (Exception e) {
                // Initialization failures are ignored; loading continues.
            }
        }

        // An empty ad markup selects the plain handler; a non-empty one selects the bidding
        // handler and is passed to loadFromBid.
        if(TextUtils.isEmpty(mAdm)) {
            Log.d(TAG, "load (placementId : " + mPlacementId + " | unitId : " + mAdUnitId + ")");
            // Handlers are looked up by ad unit id in a shared manager and created and registered
            // on a miss, so loads for one unit reuse the same handler object.
            mMtgRewardVideoHandler = MintegralHandlerManager.getInstance().getMTGRewardVideoHandler(mAdUnitId);
            if (mMtgRewardVideoHandler == null) {
                mMtgRewardVideoHandler = new MTGRewardVideoHandler(mPlacementId, mAdUnitId);
                MintegralHandlerManager.getInstance().addMTGRewardVideoHandler(mAdUnitId, mMtgRewardVideoHandler);
            }

            // The listener is set on every load because a cached handler may still point at
            // another adapter instance.
            mMtgRewardVideoHandler.setRewardVideoListener(this);
            mMtgRewardVideoHandler.load();
            handleAudio();
        } else {
            Log.d(TAG, "load (placementId : " + mPlacementId + " | unitId : " + mAdUnitId + ")");
            // Bidding path mirrors the plain one but uses the separate bid handler cache for the
            // same ad unit id.
            mtgBidRewardVideoHandler = MintegralHandlerManager.getInstance().getMTGBidRewardVideoHandler(mAdUnitId);
            if (mtgBidRewardVideoHandler == null) {
                mtgBidRewardVideoHandler = new MTGBidRewardVideoHandler(mPlacementId, mAdUnitId);
                MintegralHandlerManager.getInstance().addMTGBidRewardVideoHandler(mAdUnitId, mtgBidRewardVideoHandler);
            }

            mtgBidRewardVideoHandler.setRewardVideoListener(this);
            mtgBidRewardVideoHandler.loadFromBid(mAdm);
            handleAudio();
        }
    }

    @Override
    public void showAd(Context context) {
        // The plain handler is tried first; the bid handler is shown only if the plain one is
        // absent or not ready.
        if(mMtgRewardVideoHandler != null && mMtgRewardVideoHandler.isReady()) {
            Log.d(TAG, "showAd - ready! (placementId : " + mPlacementId + " | unitId : " + mAdUnitId + ")");
            handleAudio();
            String unitId = "1";

            // The listener is reattached right before showing so events reach this instance even
            // if the cached handler was reused elsewhere.
            mMtgRewardVideoHandler.setRewardVideoListener(this);
            mMtgRewardVideoHandler.show(unitId, "");
        } else if(mtgBidRewardVideoHandler != null && mtgBidRewardVideoHandler.isBidReady()) {
            Log.d(TAG, "showAd(bid) - ready! (placementId : " + mPlacementId + " | unitId : " + mAdUnitId + ")");
            handleAudio();
            String unitId = "1";

            mtgBidRewardVideoHandler.setRewardVideoListener(this);
            mtgBidRewardVideoHandler.showFromBid(unitId, "");
        } else {
            Log.d(TAG, "showAd - not ready! (placementId : " + mPlacementId + " | unitId : " + mAdUnitId + ")");
            // Without a stored rewarded callback (no successful load yet) a failed show is only
            // logged.
            if (mRewardedAdCallback != null) {
                mRewardedAdCallback.onAdFailedToShow("No ad to show.");
            }
        }
    }

    @Override
    public void onVideoLoadSuccess(String placementId, String unitId) {
        Log.d(TAG, "onVideoLoadSuccess (placementId : " + placementId + " | unitId : " + unitId + ")");
        if(mAdLoadCallback != null) {
            // Mediation learns of a successful load here, not in onLoadSuccess, and the callback
            // it returns drives all later show events.
            mRewardedAdCallback = mAdLoadCallback.onSuccess(this);
        }
    }

    @Override
    public void onLoadSuccess(String placementId, String unitId) {
        Log.d(TAG, "onLoadSuccess (placementId : " + placementId + " | unitId : " + unitId + ")");
    }

    @Override
    public void onVideoLoadFail(String errorMsg) {
        Log.d(TAG, "onVideoLoadFail (placementId : " + mPlacementId + " | unitId : " + mAdUnitId + ") - " + errorMsg);
        if(mAdLoadCallback != null) {
            // The SDK error text appears only in the log; mediation gets a fixed message.
            mAdLoadCallback.onFailure("Failed to load ad from Mintegral.");
        }
    }

    @Override
    public void onAdShow() {
        // Opened, video start and impression are reported together, in that order, when the SDK
        // shows the ad.
        if(mRewardedAdCallback != null) {
            mRewardedAdCallback.onAdOpened();
            mRewardedAdCallback.onVideoStart();
            mRewardedAdCallback.reportAdImpression();
        }
    }

    @Override
    public void onAdClose(boolean isCompleteView, String handler, float posX) {
        Log.d(TAG, "onAdClose (placementId : " + mPlacementId + " | unitId : " + mAdUnitId + ") - isCompleteView : " + isCompleteView);
        // A reward is granted only when the SDK reports the view as complete; closing early still
        // reports the close below.
        if (isCompleteView) {
            if (mRewardedAdCallback != null) {
                mRewardedAdCallback.onVideoComplete();

                // The reward is fixed at type "reward" with amount 1, regardless of server
                // configuration.
                mRewardedAdCallback.onUserEarnedReward(new RewardItem() {
                    @Override
                    public String getType() {
                        return "reward";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
            }
        }
        // Closed is sent after completion and reward so mediation sees them before the ad is
        // dismissed.
        if(mRewardedAdCallback != null) {
            mRewardedAdCallback.onAdClosed();
        }
    }

    @Override
    public void onShowFail(String errorMsg) {
        Log.d(TAG, "onShowFail (placementId : " + mPlacementId + " | unitId : " + mAdUnitId + ") - " + errorMsg);
        if(mRewardedAdCallback != null) {
            // The SDK error text is appended to the message passed to mediation.
            mRewardedAdCallback.onAdFailedToShow("Mintegral Rewarded Video failed to show. (" + errorMsg + ")");
        }
    }

    @Override
    public void onVideoAdClicked(String placementId, String unitId) {
        if(mRewardedAdCallback != null) {
            mRewardedAdCallback.reportAdClicked();
        }
    }

    @Override
    public void onVideoComplete(String placementId, String unitId) {
        Log.d(TAG, "onVideoComplete (placementId : " + placementId + " | unitId : " + unitId + ")");
    }

    @Override
    public void onEndcardShow(String placementId, String unitId) {
        Log.d(TAG, "onEndcardShow (placementId : " + placementId + " | unitId : " + unitId + ")");
    }

    /**
     * Calls playVideoMute with 1 on whichever handler is set, preferring the plain handler when
     * both fields hold a value; it runs after each load and before each show.
     */
    private void handleAudio() {
        if(mMtgRewardVideoHandler != null) {
            mMtgRewardVideoHandler.playVideoMute(1);
        } else if(mtgBidRewardVideoHandler != null) {
            mtgBidRewardVideoHandler.playVideoMute(1);
        }
    }
}
