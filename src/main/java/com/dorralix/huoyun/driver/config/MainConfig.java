/*
 * Copies one environment's hosts, web addresses and app identifiers into the static fields of
 * Config. The production set is used when PRODUCTION_TRACK is true and the test set otherwise.
 * initialize() runs the private constructor only the first time, so later calls leave Config as it
 * is.
 */
package com.dorralix.huoyun.driver.config;

import com.evterel.component.Config;
import com.evterel.component.utils.StringUtils;

public class MainConfig {

    //是否切换到运营环境
    private boolean PRODUCTION_TRACK = true;

    /**
     * Static, so it lasts for the whole process; it is set to true only after the constructor has
     * written every field.
     */
    private static boolean hasInit = false;

    private MainConfig() {
        if (PRODUCTION_TRACK) { //生产环境
            Config.MQTT_HOST = "www.freight.example";
            Config.ENTERPRISE_ID = "";
            Config.COMM_USE = true;
            Config.QQ_APP_ID = "YOUR_QQ_APP_ID";
            Config.WX_APP_ID = "YOUR_WX_APP_ID";
            Config.HOST = "https://www.freight.example/";
            Config.WEB_APP = "https://www.freight.example/webapp/#/";
            Config.REGISTER_URL = "https://www.freight.example/webapp/#/driver_register_one?enterpriseId=";

        } else { //测试环境
            Config.MQTT_HOST = "test.freight.example";
            Config.ENTERPRISE_ID = "";
            Config.COMM_USE = true;
            Config.QQ_APP_ID = "YOUR_QQ_APP_ID";
            Config.WX_APP_ID = "YOUR_WX_APP_ID";
            Config.HOST = "https://test.freight.example/";
            Config.WEB_APP = "https://test.freight.example/webapp/#/";
            Config.REGISTER_URL = "https://test.freight.example/webapp/#/driver_register_one?enterpriseId=";
        }

        // A blank enterprise id would leave a dangling empty parameter. Removing the stub turns
        // ".../driver_register_one?enterpriseId=" into ".../driver_register_one".
        if (StringUtils.isBlank(Config.ENTERPRISE_ID)) {
            Config.REGISTER_URL = Config.REGISTER_URL.replace("?enterpriseId=", "");
        }
    }

    /**
     * Call this before reading Config. Calling it again has no effect even if Config was changed
     * in between.
     */
    public static void initialize() {
        if (!hasInit) {
            new MainConfig();
            hasInit = true;
        }
    }
}
