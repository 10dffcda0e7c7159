/*
 * Reads SIM data through the TelephonyManager that the constructor fetches once: the phone number,
 * with both null and a missing permission turned into an empty string, and a carrier name looked
 * up from the SIM operator code.
 */
package com.entity;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM 卡信息：运营商名称。
 */
public class SIMCardInfo {
    private TelephonyManager telephonyManager;

    public SIMCardInfo(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 本机号码；卡中未写入号码或没有读取权限时为空串。
     */
    public String getNativePhoneNumber() {
        try {
            String number = telephonyManager.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * 按 SIM 卡运营商代码（MCC+MNC）返回运营商名称。
     */
    public String getProvidersName() {
        String operator = telephonyManager.getSimOperator();
        // The literals are on the left, so a null operator code, as when no SIM is ready, raises
        // no exception; such a code, and any code not listed, falls through to the empty string.
        if ("46000".equals(operator) || "46002".equals(operator) || "46007".equals(operator)) {
            return "中国移动";
        } else if ("46001".equals(operator)) {
            return "中国联通";
        } else if ("46003".equals(operator)) {
            return "中国电信";
        }
        return "";
    }
}
