package com.solretra.gogovisionsdk.constants;

/**
 * Enumeration of info codes used by the SDK.
 */
public enum InfoCode {

    /**
     * Sending accounting grade logs to the accounting server succeeded.
     */
    ACCOUNTING_GRADE_LOG_SUCCESS(11),

    /**
     * Device individualization succeeded.
     */
    INDIV_SUCCESS(12),

    /**
     * DRM license successfully acquired.
     */
    DRM_LIC_SUCCESS(19),

    /**
     * Quality of service information.
     */
    QOS_INFO(16),

    /**
     * Time duration it takes to prepare to play.
     */
    PREPARE_TIME_INFO(17),

    /**
     * User selected a subtitle track.
     */
    SUBTITLE_SELECTED(14),

    /**
     * User selected an audio track.
     */
    AUDIO_TRACK__SELECTED(15),

    /**
     * Generic informative message; details are in the description.
     */
    GENERIC_INFO_MESSAGE(18);


    /**
     * Declaration order does not follow the code values, so use getCode rather than ordinal.
     * Values interleave with GVErrorCode, so new codes must avoid both.
     */
    private final int code;

    InfoCode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
