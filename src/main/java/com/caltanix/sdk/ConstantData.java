/*
 * Defines shared string constants: one top-level status name and a nested group of compliance and
 * mobile web shop names, each value being a lowercase snake_case string.
 */
package com.caltanix.sdk;

public class ConstantData {
    public static final String ATTRIBUTION_CHANNELS_INITIALIZATION_STATUS = "attribution_channels_initialization_status";

    /**
     * Groups the names by prefix, with compliance entries first and mobile web shop entries after.
     */
    public static class Key {
        public static final String KEY_COMPLIANCE_INSTALL_ID = "compliance_install_id";
        public static final String KEY_COMPLIANCE_USER_STATUS = "compliance_user_status";
        public static final String KEY_COMPLIANCE_AGE_LOWER = "compliance_age_lower";
        public static final String KEY_COMPLIANCE_AGE_UPPER = "compliance_age_upper";
        public static final String KEY_COMPLIANCE_MOST_RECENT_APPROVAL_DATE = "compliance_most_recent_approval_date";

        /**
         * These values spell "webshop" as one word, unlike the constant names.
         */
        public static final String KEY_MOBILE_WEB_SHOP_DOMAIN = "mobile_webshop_domain";
        public static final String KEY_MOBILE_WEB_SHOP_CREATE_SESSION_PATH = "mobile_webshop_create_session_path";
        public static final String KEY_MOBILE_WEB_SHOP_UPDATE_FPID_INFO_PATH = "mobile_webshop_update_fpid_info_path";
    }
}
