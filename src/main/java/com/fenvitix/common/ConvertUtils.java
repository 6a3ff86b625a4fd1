/*
 * Builds an INTLTabExpInfo from an n record by copying its a, c, d, e and f values into the
 * assignment, gray id, name, parameter map and layer name. When b returns an Experiment, it also
 * copies that Experiment's bucket, ids, keys, percentage, module bucket count and params.
 */
package com.fenvitix.common;

import com.fenvitix.api.analytics.INTLTabExpInfo;
import com.tencent.tab.exp.sdk.pbdata.Experiment;

import e.d.a.a.a.b.n;

import java.util.Map;

public class ConvertUtils {

    /**
     * Returns null for null input. Boxed numbers on the Experiment that are null become 0, so
     * unboxing never throws. Parameter maps are merged with putAll into the maps the new object
     * already holds, so a null source map just leaves them unchanged.
     */
    public static INTLTabExpInfo convertIntlInfo(n tabExpInfo) {
        if (tabExpInfo == null) {
            return null;
        }
        INTLTabExpInfo intlTabExpInfo = new INTLTabExpInfo();
        intlTabExpInfo.mAssignment = tabExpInfo.a();
        intlTabExpInfo.mExpGrayId = tabExpInfo.c();
        intlTabExpInfo.mExpName = tabExpInfo.d();
        if (tabExpInfo.e() != null) {
            intlTabExpInfo.mExpParams.putAll(tabExpInfo.e());
        }
        intlTabExpInfo.mLayerName = tabExpInfo.f();
        Experiment experiment = tabExpInfo.b();
        if (experiment != null) {
            intlTabExpInfo.bucket = experiment.bucket == null ? 0 : experiment.bucket.intValue();
            intlTabExpInfo.exp_id = experiment.exp_id == null ? 0 : experiment.exp_id.intValue();
            intlTabExpInfo.exp_group_key = experiment.exp_group_key;
            intlTabExpInfo.exp_key = experiment.exp_key;
            intlTabExpInfo.module_code = experiment.module_code;
            intlTabExpInfo.percentage = experiment.percentage == null ? 0 : experiment.percentage.floatValue();
            intlTabExpInfo.module_bucket_num = experiment.module_bucket_num == null ? 0 : experiment.module_bucket_num.intValue();

            Map<String, String> params = experiment.params;
            if (params != null) {
                intlTabExpInfo.params.putAll(params);
            }
        }
        return intlTabExpInfo;
    }
}
