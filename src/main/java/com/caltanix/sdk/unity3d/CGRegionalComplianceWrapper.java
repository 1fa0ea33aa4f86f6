/*
 * Bridges Unity to the CGRegionalcomplianceHelper singleton for age-compliance checks. Three
 * request methods each pass the helper one of three public static listeners, which are created
 * once when the class loads, so every request of a kind reuses the same listener. Each listener
 * sends a Success or Failed function name and attaches the error or result as a JSON string only
 * when that value is non-null. All of these messages funnel through UnitSendMessage to the static
 * delegate. setTestAgeComplianceInfo builds a result object and an error from strings supplied by
 * Unity and passes both to the helper.
 */
package com.caltanix.sdk.unity3d;

import android.text.TextUtils;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.compliancesuite.regionalcompliance.CGAgeComplianceAuthInfo;
import com.caltanix.sdk.compliancesuite.regionalcompliance.CGRegionalcomplianceHelper;
import com.caltanix.sdk.model.compliancesuite.CGGlobalAgeComplianceResult;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.unity3d.core.CGSDKUnityCallBack;
import com.caltanix.sdk.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;

public class CGRegionalComplianceWrapper implements Proguard {
    /**
     * Receiver for every listener below. While it is null, messages are still logged but never
     * delivered.
     */
    private static CGSDKUnityCallBack callBack;

    private static String LOG_TAG = CGRegionalComplianceWrapper.class.getSimpleName();

    public static void UnitSendMessage(String jsonMessage) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format(Locale.getDefault(),LOG_TAG + ".unity UnitSendMessage:%s ,currentThread:%s", jsonMessage, Thread.currentThread().getName()));
        if (callBack != null) {
            callBack.onCommonResult(jsonMessage);
        }
    }

    public static void setDelegate(CGSDKUnityCallBack unityCallBack) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("unity setDelegate unityCallBack:" + (unityCallBack != null ? "non-null" : "null")));
        callBack = unityCallBack;
    }

    public static void checkEligibleForAgeFeatures() {
        // Passes the listener held in the public field, so whatever object that field holds at
        // call time receives the result.
        CGRegionalcomplianceHelper.getInstance().checkEligibleForAgeFeatures(checkEligibleForAgeFeaturesCallback);
    }

    public static void requestGlobalComplianceAuthInfo() {
        CGRegionalcomplianceHelper.getInstance().requestGlobalComplianceAuthInfo(requestGlobalComplianceAuthInfoCallback);
    }

    public static void getAgeComplianceInfo(String message) {
        CGRegionalcomplianceHelper.getInstance().getAgeComplianceInfo(complianceInfoCallback);
    }

    public static void setTestAgeComplianceInfo(String complianceResultString, String errorString) {
        // Both strings are optional. An empty string, null, or the literal text null leaves the
        // matching argument null, so the helper may receive a result, an error, both or neither.
        CGGlobalAgeComplianceResult result = null;
        CGError cgError = null;
        if (!TextUtils.isEmpty(complianceResultString) && !"null".equals(complianceResultString)) {
            Gson gson = new Gson();
            // Gson maps JSON keys onto CGGlobalAgeComplianceResult fields. Malformed JSON throws
            // here, before the helper is ever called.
            result = gson.fromJson(complianceResultString, CGGlobalAgeComplianceResult.class);
        }

        if (!TextUtils.isEmpty(errorString) && !"null".equals(errorString)) {
            // Only errorCode is read, and the string must be a JSON object with a numeric
            // errorCode or this throws. For example, an object with errorCode 3 becomes
            // CGError.createUnKnowError(3, ...), and any other fields are ignored.
            JsonObject errorJson = JsonParser.parseString(errorString).getAsJsonObject();
            int errorCode = errorJson.get("errorCode").getAsInt();
            cgError = CGError.createUnKnowError(errorCode,"");
        }

        CGRegionalcomplianceHelper.getInstance().setTestAgeComplianceInfo(result, cgError);
    }

    /**
     * On success the helper's boolean is sent under eligible. On failure the error JSON string
     * goes under ERROR when the error is non-null.
     */
    public static CGRegionalcomplianceHelper.CheckEligibleForAgeFeaturesCallback checkEligibleForAgeFeaturesCallback = new CGRegionalcomplianceHelper.CheckEligibleForAgeFeaturesCallback() {
        @Override
        public void onCheckEligibleForAgeFeaturesFailed(CGError cgError) {
            JsonObject json = new JsonObject();

            json.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnCheckEligibleForAgeFeaturesFailed");
            if (cgError != null) {
                json.addProperty(CGWrapperUtils.ERROR, cgError.toJsonString());
            }

            UnitSendMessage(json.toString());
        }

        @Override
        public void onCheckEligibleForAgeFeaturesSuccess(boolean eligibleForAgeFeatures) {
            JsonObject json = new JsonObject();

            json.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnCheckEligibleForAgeFeaturesSuccess");
            json.addProperty("eligible", eligibleForAgeFeatures);

            UnitSendMessage(json.toString());
        }
    };

    /**
     * On success the auth info is attached under MESSAGE as its own JSON string. A null info still
     * produces a Success message, just with no MESSAGE field.
     */
    public static CGRegionalcomplianceHelper.RequestGlobalComplianceAuthInfoCallback requestGlobalComplianceAuthInfoCallback = new CGRegionalcomplianceHelper.RequestGlobalComplianceAuthInfoCallback() {
        @Override
        public void onRequestGlobalComplianceAuthInfoFailed(CGError cgError) {
            JsonObject json = new JsonObject();

            json.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnRequestGlobalComplianceAuthInfoFailed");
            if (cgError != null) {
                json.addProperty(CGWrapperUtils.ERROR, cgError.toJsonString());
            }

            UnitSendMessage(json.toString());
        }

        @Override
        public void onRequestGlobalComplianceAuthInfoSuccess(CGAgeComplianceAuthInfo cgAgeComplianceAuthInfo) {
            JsonObject json = new JsonObject();

            json.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnRequestGlobalComplianceAuthInfoSuccess");
            if (cgAgeComplianceAuthInfo != null) {
                json.addProperty(CGWrapperUtils.MESSAGE, cgAgeComplianceAuthInfo.toJsonString());
            }

            UnitSendMessage(json.toString());
        }
    };

    /**
     * Same shape as the auth-info listener: the result's toJsonString goes under MESSAGE and the
     * error goes under ERROR, each only when non-null.
     */
    public static CGRegionalcomplianceHelper.GetAgeComplianceInfoCallback complianceInfoCallback = new CGRegionalcomplianceHelper.GetAgeComplianceInfoCallback() {
        @Override
        public void onGetAgeComplianceInfoFailed(CGError cgError) {
            JsonObject json = new JsonObject();

            json.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnGetAgeComplianceInfoFailed");
            if (cgError != null) {
                json.addProperty(CGWrapperUtils.ERROR, cgError.toJsonString());
            }

            UnitSendMessage(json.toString());
        }

        @Override
        public void onGetAgeComplianceInfoSuccess(CGGlobalAgeComplianceResult cgGlobalAgeComplianceResult) {
            JsonObject json = new JsonObject();

            json.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnGetAgeComplianceInfoSuccess");
            if (cgGlobalAgeComplianceResult != null) {
                json.addProperty(CGWrapperUtils.MESSAGE, cgGlobalAgeComplianceResult.toJsonString());
            }

            UnitSendMessage(json.toString());
        }
    };
}
