/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing). No payment service is
 * available, so every payment ends unpaid: resultStatus "6001" (cancelled), never "9000".
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Payment is not available");
        return result;
    }
}
