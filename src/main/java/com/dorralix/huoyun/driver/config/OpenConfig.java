/*
 * Lists the test-environment values as interface constants: host, ids and URLs. They equal what
 * MainConfig writes into Config in its test branch.
 */
package com.dorralix.huoyun.driver.config;

public interface OpenConfig {

    //MQTT推送使用的域名
    String MQTT_HOST = "test.freight.example";

    String ENTERPRISE_ID = "";

    boolean COMM_USE = true;

    //qq开放平台 app id
    String QQ_APP_ID = "YOUR_QQ_APP_ID";

    //微信 开放平台 app id
    String WX_APP_ID = "YOUR_WX_APP_ID";

    String HOST = "https://test.freight.example/";

    String WEB_APP = "https://test.freight.example/webapp/#/";

    String REGISTER_URL = "https://test.freight.example/webapp/#/driver_register_one?enterpriseId=";

}
