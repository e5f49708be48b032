package com.garbevia.tools;

public final class R {
    private R() {}

    public static final class string {
        public static final int cancel = 2131820789;
        public static final int success = 2131821771;
        public static final int btn_retry = 2131820740;
        public static final int failed = 2131821316;
        public static final int response_message = 2131821688;
        public static final int title_config_update_result = 2131821818;
        public static final int remote_config_update = 2131821682;
        public static final int remote_config_update_finishing = 2131821683;
        public static final int remote_config_update_result = 2131821684;
        public static final int remote_firmware_update = 2131821685;
        public static final int remote_firmware_update_finishing = 2131821686;
        public static final int title_firmware_update_result = 2131821822;
        public static final int remote_firmware_update_result = 2131821687;
        public static final int stopped = 2131821711;
        public static final int setup_error = 2131821698;
        public static final int config_update_exception = 2131820821;
        public static final int config_no_need_to_update = 2131820820;
        public static final int firmware_update_exception = 2131821319;
        public static final int set_config_exception = 2131821697;
        public static final int battery_low_error = 2131820634;
        public static final int contact_bestring = 2131820822;
        public static final int contact_bestring_could_not_reconnect = 2131820823;
        public static final int device_comm_error = 2131820830;
        public static final int server_comm_error = 2131821694;
        public static final int no_update_required = 2131821576;

        private string() {
        }
    }
}
