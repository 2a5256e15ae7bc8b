/*
 * Builds a request header from the current employee record and the device UDID. Numeric ids are
 * turned into strings, and project is fixed to transfer.
 */
package com.evterel.common.entity;

import com.evterel.component.app.XApp;
import com.evterel.component.entity.Employ;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.PhoneUtil;

public class PushHead {

    private String driverId;
    private String phone;
    private String udid;
    private String project;
    private String enterpriseId;
    private String num;
    private String companyId;

    /**
     * Reads the employee record's fields directly, so that record must be non-null. Each new
     * PushHead reads it afresh, and PushRoot builds one per message.
     */
    public PushHead() {
        Employ employ = EmUtil.getEmployInfo();
        driverId = employ.id + "";
        phone = employ.phone;
        udid = PhoneUtil.getUDID(XApp.getInstance());
        project = "transfer";
        enterpriseId = employ.enterpriseId;
        num = employ.projectNum + "";
        companyId = employ.companyId + "";
    }

}
