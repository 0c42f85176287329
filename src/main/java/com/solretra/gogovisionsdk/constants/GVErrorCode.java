package com.solretra.gogovisionsdk.constants;

/**
 * Error ids reported to the error listeners and used as the index part of an error log's code,
 * through getValue() like {@link LogCode#getCode()}.
 */
public enum GVErrorCode {
    ACCOUNTING_GRADE_LOG_FAIL(21),
    INDIV_FAIL(22),
    DRM_AUTH_FAIL(23),
    DRM_LIC_FAIL(24),
    PLAYBACK_FAIL(25);

    private final int value;

    GVErrorCode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
