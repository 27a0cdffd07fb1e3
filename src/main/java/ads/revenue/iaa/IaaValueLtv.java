/*
 * Holds the four daily LTV tier flags that AdRevenueReporter stores as JSON. A true flag means
 * that tier's event may still be sent, and the reporter clears it after sending.
 */
package ads.revenue.iaa;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Fields default to true and Gson uses the implicit no-argument constructor, so keys missing from
 * the stored JSON leave those tiers enabled.
 */
public class IaaValueLtv implements Serializable {
    // Serialized keys kept compatible with the stored JSON
    @SerializedName("a")
    private boolean top10 = true;
    @SerializedName("b")
    private boolean top20 = true;
    @SerializedName("c")
    private boolean top30 = true;
    @SerializedName("d")
    private boolean top40 = true;

    public boolean isTop10() {
        return this.top10;
    }

    public boolean isTop20() {
        return this.top20;
    }

    public boolean isTop30() {
        return this.top30;
    }

    public boolean isTop40() {
        return this.top40;
    }

    public void setTop10(boolean top10) {
        this.top10 = top10;
    }

    public void setTop20(boolean top20) {
        this.top20 = top20;
    }

    public void setTop30(boolean top30) {
        this.top30 = top30;
    }

    public void setTop40(boolean top40) {
        this.top40 = top40;
    }

    @Override
    public String toString() {
        return "IaaValueLtv{top10=" + this.top10 + ", top20=" + this.top20 + ", top30=" + this.top30 + ", top40=" + this.top40 + '}';
    }
}
