/*
 * Holds one bill as display strings: amount, creation time and a paid label, plus a billId that
 * BillsAdapter does not show.
 */
package ca.drasavik.admin.kuaichedriver.Bean;

public class Bill {
    /**
     * Kept with the bill but never read by the list rows.
     */
    private String billId;
    private String amount;
    private String created;
    private String paidText;

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getPaidText() {
        return paidText;
    }

    public void setPaidText(String paidText) {
        this.paidText = paidText;
    }
}
