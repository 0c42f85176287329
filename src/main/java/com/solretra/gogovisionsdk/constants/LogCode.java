package com.solretra.gogovisionsdk.constants;

/**
 * Log message ids use getCode(), not the ordinal, so declaration order does not matter.
 */
public enum LogCode {
    /**
     * Sent when the sdk has successfully sent an accounting grade log
     */
    ACCOUNTING_GRADE_LOG_SUCCESS(11),
    INDIV_SUCCESS(12),
    DRM_LIC_SUCCESS(19),
    QOS_INFO(16),
    PREPARE_TIME_INFO(17),
    SUBTITLE_SELECTED(14),
    AUDIO_TRACK__SELECTED(15),
    GENERIC_INFO_MESSAGE(18);

    private final int code;

    LogCode(int code){
        this.code = code;
    }

    public final int getCode(){
        return code;
    }

}
