/*
 * Bridges Unity calls to the CGGoogleAchievementsManager singleton and sends results back as JSON
 * strings. The plain unlock, increment, setSteps and reveal methods only forward their arguments
 * and send nothing back. The Immediate variants, loadAchievements and showAchievements each
 * register an anonymous callback. That callback builds a JsonObject with a function name under
 * CALLBACK_FUNCTION_NAME, adds a payload or the error's JSON, and hands the string to
 * UnitSendMessage. Every result reaches Unity through the one static delegate, so setDelegate has
 * to run before these calls or their results are dropped.
 */
package com.caltanix.sdk.unity3d;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.social.googlepgs.CGAchievementsCallback;
import com.caltanix.sdk.social.googlepgs.CGAchievementsResultCallback;
import com.caltanix.sdk.social.googlepgs.CGGoogleAchievementsManager;
import com.caltanix.sdk.social.googlepgs.CGLoadAchievementsCallback;
import com.caltanix.sdk.social.googlepgs.model.CGAchievement;
import com.caltanix.sdk.unity3d.core.CGSDKUnityCallBack;
import com.caltanix.sdk.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

public class CGGoogleAchievementsWrapper {
    private static String LOG_TAG = CGGoogleAchievementsWrapper.class.getSimpleName();

    /**
     * Single receiver shared by every callback in this class. It is null until setDelegate runs,
     * and while it is null UnitSendMessage silently drops results. Callbacks read the field when
     * they fire, so replacing it also redirects results of requests already in flight.
     */
    private static CGSDKUnityCallBack internalUnityCallback;

    /**
     * Passing null unhooks Unity. Only whether the argument is null gets logged, never the object
     * itself.
     */
    public static void setDelegate(CGSDKUnityCallBack unityCallBack) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("unity setDelegate unityCallBack:" + (unityCallBack != null ? "non-null" : "null")));
        internalUnityCallback = unityCallBack;
    }

    /**
     * Final hop for every result: it logs the JSON and the name of the thread the callback fired
     * on, then passes the string unchanged to onCommonResult. Nothing is queued, so a message sent
     * while no delegate is set is lost for good.
     */
    public static void UnitSendMessage(String jsonMessage) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("unity UnitSendMessage:%s ,currentThread:%s", jsonMessage, Thread.currentThread().getName()));
        if (internalUnityCallback != null) {
            internalUnityCallback.onCommonResult(jsonMessage);
        }
    }

    /**
     * Forwards with no callback, so Unity gets no result message. The same holds for
     * incrementAchievements, setStepsAchievements and revealAchievements.
     */
    public static void unlockAchievements(String id) {
        CGGoogleAchievementsManager.getInstance().unlockAchievements(id);
    }

    public static void unlockAchievementsImmediate(String id) {
        // Success sends only the function name OnUnlockAchievementsImmediateSuccess. Failure adds
        // the error under the ERROR key as an already serialized JSON string, so the receiver must
        // parse that field a second time.
        CGGoogleAchievementsManager.getInstance().unlockAchievementsImmediate(id, new CGAchievementsCallback() {
            @Override
            public void onSuccess() {
                JsonObject resultMessage = new JsonObject();
                resultMessage.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnUnlockAchievementsImmediateSuccess");
                UnitSendMessage(resultMessage.toString());
            }

            @Override
            public void onError(CGError error) {
                JsonObject resultMessage = new JsonObject();
                resultMessage.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnUnlockAchievementsImmediateFailed");
                resultMessage.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                UnitSendMessage(resultMessage.toString());
            }
        });
    }

    public static void incrementAchievements(String id, int stepsToIncrement) {
        CGGoogleAchievementsManager.getInstance().incrementAchievements(id, stepsToIncrement);
    }

    public static void incrementAchievementsImmediate(String id, int stepsToIncrement) {
        // The manager's boolean is reported under the key lockState, for example a success message
        // with lockState true. The receiving handler reads it by that exact key, so renaming the
        // key changes what Unity sees.
        CGGoogleAchievementsManager.getInstance().incrementAchievementsImmediate(id, stepsToIncrement, new CGAchievementsResultCallback() {
            @Override
            public void onSuccess(boolean incrementSuccess) {
                JsonObject resultMessage = new JsonObject();
                resultMessage.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnIncrementAchievementsImmediateSuccess");
                resultMessage.addProperty("lockState", incrementSuccess);
                UnitSendMessage(resultMessage.toString());
            }

            @Override
            public void onError(CGError error) {
                JsonObject resultMessage = new JsonObject();
                resultMessage.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnIncrementAchievementsImmediateFailed");
                resultMessage.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                UnitSendMessage(resultMessage.toString());
            }
        });
    }

    public static void setStepsAchievements(String id, int steps) {
        CGGoogleAchievementsManager.getInstance().setStepsAchievements(id, steps);
    }

    public static void setStepsAchievementsImmediate(String id, int steps) {
        // Same callback shape as incrementAchievementsImmediate: the boolean goes under lockState,
        // and the error JSON string goes under ERROR, each with its own SetSteps function names.
        CGGoogleAchievementsManager.getInstance().setStepsAchievementsImmediate(id, steps, new CGAchievementsResultCallback() {
            @Override
            public void onSuccess(boolean incrementSuccess) {
                JsonObject resultMessage = new JsonObject();
                resultMessage.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnSetStepsAchievementsImmediateSuccess");
                resultMessage.addProperty("lockState", incrementSuccess);
                UnitSendMessage(resultMessage.toString());
            }

            @Override
            public void onError(CGError error) {
                JsonObject resultMessage = new JsonObject();
                resultMessage.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnSetStepsAchievementsImmediateFailed");
                resultMessage.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                UnitSendMessage(resultMessage.toString());
            }
        });
    }

    public static void revealAchievements(String id) {
        CGGoogleAchievementsManager.getInstance().revealAchievements(id);
    }

    public static void revealAchievementsImmediate(String id) {
        // Mirrors unlockAchievementsImmediate. The success message carries no data, and the
        // failure message adds the error JSON string.
        CGGoogleAchievementsManager.getInstance().revealAchievementsImmediate(id, new CGAchievementsCallback() {
            @Override
            public void onSuccess() {
                JsonObject resultMessage = new JsonObject();
                resultMessage.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnRevealAchievementsImmediateSuccess");
                UnitSendMessage(resultMessage.toString());
            }

            @Override
            public void onError(CGError error) {
                JsonObject resultMessage = new JsonObject();
                resultMessage.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnRevealAchievementsImmediateFailed");
                resultMessage.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                UnitSendMessage(resultMessage.toString());
            }
        });
    }

    public static void loadAchievements() {
        // Passes false as the manager's first argument. On success the whole CGAchievement list is
        // serialized into one string stored as the achievements property, so the list arrives as
        // JSON nested inside a string field. For example, an empty list arrives as the string [].
        CGGoogleAchievementsManager.getInstance().loadAchievements(false, new CGLoadAchievementsCallback() {
            @Override
            public void onSuccess(List<CGAchievement> achievements) {
                // A fresh Gson is made for each result. By default Gson serializes the
                // CGAchievement fields by reflection, so that model's field names become the keys
                // Unity parses.
                Gson gson = new Gson();
                JsonObject resultMessage = new JsonObject();
                resultMessage.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnLoadAchievementsSuccess");
                resultMessage.addProperty("achievements", gson.toJson(achievements));
                UnitSendMessage(resultMessage.toString());
            }

            @Override
            public void onError(CGError error) {
                JsonObject resultMessage = new JsonObject();
                resultMessage.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnLoadAchievementsFailed");
                resultMessage.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                UnitSendMessage(resultMessage.toString());
            }
        });
    }

    public static void showAchievements() {
        // Neither outcome carries data beyond the error on failure. Only the function name,
        // OnShowAchievementsSuccess or OnShowAchievementsFailed, tells Unity which outcome
        // occurred.
        CGGoogleAchievementsManager.getInstance().showAchievements(new CGAchievementsCallback() {
            @Override
            public void onSuccess() {
                JsonObject resultMessage = new JsonObject();
                resultMessage.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnShowAchievementsSuccess");
                UnitSendMessage(resultMessage.toString());
            }

            @Override
            public void onError(CGError error) {
                JsonObject resultMessage = new JsonObject();
                resultMessage.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnShowAchievementsFailed");
                resultMessage.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                UnitSendMessage(resultMessage.toString());
            }
        });
    }
}
