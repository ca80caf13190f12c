/*
 * Lists the string codes for survey question answer types as constants grouped under a source-only
 * annotation.
 */
package com.talsano.surveys.surveys;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention drops the annotation at compile time, so reflection cannot read it; only the
 * constants remain usable at runtime.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface QuestionSurveyAnswerType {
    public static final String CSAT              = "csat";
    public static final String DATE              = "date";
    public static final String FILE_UPLOAD       = "file_upload";
    public static final String MATRIX            = "matrix";
    public static final String MULTIPLE          = "multiple";
    public static final String NUMERICAL         = "numerical_scale";
    /**
     * SHAPE carries the code "rating", so compare incoming answer types against the constant's
     * value, not against its name.
     */
    public static final String SHAPE             = "rating";
    public static final String SINGLE            = "single";
    public static final String SMILEY_SCALE      = "smiley_scale";
    public static final String TEXT              = "text";
}
