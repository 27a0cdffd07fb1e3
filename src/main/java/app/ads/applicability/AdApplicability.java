/*
 * Three-valued applicability state, where UNKNOWN is a value separate from both APPLIES and
 * DOES_NOT_APPLY.
 */
package app.ads.applicability;

public enum AdApplicability {
    UNKNOWN,
    APPLIES,
    DOES_NOT_APPLY
}
