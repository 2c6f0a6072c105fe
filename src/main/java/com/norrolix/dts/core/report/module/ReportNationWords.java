package com.norrolix.dts.core.report.module;

/**
 * Declares an empty class with no fields or methods.
 */
public class ReportNationWords {
}
