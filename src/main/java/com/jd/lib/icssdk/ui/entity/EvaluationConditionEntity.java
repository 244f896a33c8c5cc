package com.jd.lib.icssdk.ui.entity;

import java.io.Serializable;

/**
 * Answer of getEvaluationCondition, also kept per vender (MessageShowUitl.saveEvaluateInfo) to
 * decide whether the service-evaluation quick entry is shown.
 */
public class EvaluationConditionEntity implements Serializable {
    public String code;
    public String subCode;
    /** "1" the evaluation entry may be shown, "0" not. */
    public String display;
    /** "1" while the entry is being shown. */
    public String isdisplaying;
    /** Time in ms the entry was first shown. */
    public String displayFirstTime;
    public String limitNum;
    /** Seconds. */
    public String limitTime;
}
