/*
 * Mutable holder for one AdApplicability value; it reads as null until setApplicability is first
 * called, and the setter accepts any value, null included.
 */
package app.ads.applicability;

public class ApplicabilityHolder {

    private AdApplicability applicability;

    public AdApplicability getApplicability() {
        return applicability;
    }

    public void setApplicability(AdApplicability applicability) {
        this.applicability = applicability;
    }
}
