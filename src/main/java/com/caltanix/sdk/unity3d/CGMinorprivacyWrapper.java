/*
 * Routes Unity's minor-privacy requests to the CGMinorprivacyHelper singleton and reports each
 * outcome back as a JSON string. Raw string arguments are first parsed into CGUserAgeInfo or
 * CGUserAgeRuleInfo, and only then handed to the helper. Each callback builds a JsonObject keyed
 * by one of the function-name constants. It attaches the error JSON only when the error is
 * non-null, logs the message, and forwards it through UnitSendMessage to the static delegate.
 * setAgeInfo and sendAccreditEmail use one function name for every outcome, while the other two
 * send separate Success and Failed names.
 */
package com.caltanix.sdk.unity3d;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.commoncallback.CallbackWithError;
import com.caltanix.sdk.compliancesuite.minorprivacy.CGMinorprivacyHelper;
import com.caltanix.sdk.compliancesuite.minorprivacy.ageinfo.CGUserAgeInfo;
import com.caltanix.sdk.compliancesuite.minorprivacy.ageinfo.CGUserAgeRuleInfo;
import com.caltanix.sdk.compliancesuite.minorprivacy.ageinfo.RequestAgeRuleDataUrlListener;
import com.caltanix.sdk.compliancesuite.minorprivacy.ageinfo.SetAgeInfoDelegate;
import com.caltanix.sdk.compliancesuite.minorprivacy.ageinfo.SetCustomRuleAgeInfoListener;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.unity3d.core.CGSDKUnityCallBack;
import com.caltanix.sdk.utils.LogUtil;
import com.google.gson.JsonObject;

import java.util.Locale;

public class CGMinorprivacyWrapper implements Proguard {

    /**
     * Receiver shared by all four operations. It is null until setDelegate runs, and results
     * produced while it is null are logged but never delivered.
     */
    private static CGSDKUnityCallBack callBack;
    private final static String LOG_TAG = CGMinorprivacyWrapper.class.getSimpleName();
    /**
     * These values are written under CALLBACK_FUNCTION_NAME, so editing a string changes the
     * function name Unity receives for that outcome.
     */
    private final static String CB_REQUEST_AGE_RULE_URL_SUCCESS = "OnRequestAgeRuleDataUrlSuccess";
    private final static String CB_REQUEST_AGE_RULE_URL_FAILED = "OnRequestAgeRuleDataUrlFailed";
    private final static String CB_CUSTOM_RULE_SUCCESS = "OnSetCustomRuleAgeInfoSuccess";
    private final static String CB_CUSTOM_RULE_FAILED = "OnSetCustomRuleAgeInfoFailed";
    private final static String CB_SET_AGE_INFO = "OnSetAgeInfoCallback";
    private final static String CB_SEND_ACCREDIT_EMAIL = "OnSendAccreditEmailCallback";

    /**
     * Payload keys used by the success messages of requestAgeRuleDataUrl and setCustomRuleAgeInfo.
     */
    private final static String FIELD_AGE_RULE_DATA_URL = "ageRuleURL";
    private final static String FIELD_IS_ADULT = "adultTag";
    /**
     * Formats the log line with the default locale and includes the calling thread name. It then
     * forwards the JSON string unchanged to onCommonResult, but only when a delegate is set.
     */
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

    /**
     * Parses args through CGUserAgeInfo.fromMessage before calling the helper. One callback name
     * covers every outcome, so the receiver can only tell them apart by whether an ERROR field is
     * present. A message holding just OnSetAgeInfoCallback means the helper passed a null error.
     */
    public static void setAgeInfo(String args) {
        CGUserAgeInfo ageInfo = CGUserAgeInfo.fromMessage(args);
        CGMinorprivacyHelper.getInstance().setAgeInfo(ageInfo, new SetAgeInfoDelegate() {
            @Override
            public void onSetAgeInfoDelegate(CGError cgError) {
                JsonObject json = new JsonObject();
                json.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, CB_SET_AGE_INFO);
                if (cgError != null) {
                    json.addProperty(CGWrapperUtils.ERROR, cgError.toJsonString());
                }

                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format(CB_SET_AGE_INFO + " :%s", json.toString()));
                UnitSendMessage(json.toString());
            }
        });
    }

    public static void sendAccreditEmail(String email) {
        // The email string goes to the helper unchanged. As with setAgeInfo, there is a single
        // function name, and ERROR appears only when the helper reports a non-null error.
        CGMinorprivacyHelper.getInstance().sendAccreditEmail(email, new CallbackWithError() {
            @Override
            public void callbackWithError(CGError cgError) {
                JsonObject json = new JsonObject();
                json.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, CB_SEND_ACCREDIT_EMAIL);
                if (cgError != null) {
                    json.addProperty(CGWrapperUtils.ERROR, cgError.toJsonString());
                }

                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format(CB_SEND_ACCREDIT_EMAIL + " :%s", json.toString()));
                UnitSendMessage(json.toString());
            }
        });
    }

    public static void requestAgeRuleDataUrl(String jsonString) {
        // Parses jsonString with CGUserAgeRuleInfo.parseString. On success the URL is sent under
        // ageRuleURL next to OnRequestAgeRuleDataUrlSuccess.
        CGUserAgeRuleInfo userAgeRuleInfo = CGUserAgeRuleInfo.parseString(jsonString);

        CGMinorprivacyHelper.getInstance().requestAgeRuleDataUrl(userAgeRuleInfo, new RequestAgeRuleDataUrlListener() {
            @Override
            public void onRequestAgeRuleDataUrlSuccess(String ruleDataUrl) {
                JsonObject json = new JsonObject();
                json.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, CB_REQUEST_AGE_RULE_URL_SUCCESS);
                json.addProperty(FIELD_AGE_RULE_DATA_URL, ruleDataUrl);

                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format(CB_REQUEST_AGE_RULE_URL_SUCCESS + " :%s", json.toString()));
                UnitSendMessage(json.toString());
            }

            @Override
            public void onRequestAgeRuleDataUrlFailed(CGError cgError) {
                JsonObject json = new JsonObject();
                json.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, CB_REQUEST_AGE_RULE_URL_FAILED);
                // A failure with a null error still reaches Unity, carrying only the Failed
                // function name.
                if (cgError != null) {
                    json.addProperty(CGWrapperUtils.ERROR, cgError.toJsonString());
                }

                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format(CB_REQUEST_AGE_RULE_URL_FAILED + " :%s", json.toString()));
                UnitSendMessage(json.toString());
            }
        });
    }

    public static void setCustomRuleAgeInfo(String args) {
        // Uses the same fromMessage parsing as setAgeInfo. On success the helper's boolean goes
        // under adultTag, for example adultTag false. On failure the Failed name is sent with the
        // error JSON string when one exists.
        CGUserAgeInfo ageInfo = CGUserAgeInfo.fromMessage(args);
        CGMinorprivacyHelper.getInstance().setCustomRuleAgeInfo(ageInfo, new SetCustomRuleAgeInfoListener() {
            @Override
            public void onSetCustomRuleAgeInfoSuccess(boolean isAdult) {
                JsonObject json = new JsonObject();
                json.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, CB_CUSTOM_RULE_SUCCESS);
                json.addProperty(FIELD_IS_ADULT, isAdult);

                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format(CB_CUSTOM_RULE_SUCCESS + " :%s", json.toString()));
                UnitSendMessage(json.toString());
            }

            @Override
            public void onSetCustomRuleAgeInfoFailed(CGError cgError) {
                JsonObject json = new JsonObject();
                json.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, CB_CUSTOM_RULE_FAILED);
                if (cgError != null) {
                    json.addProperty(CGWrapperUtils.ERROR, cgError.toJsonString());
                }

                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format(CB_CUSTOM_RULE_FAILED + " :%s", json.toString()));
                UnitSendMessage(json.toString());
            }
        });
    }


}
