/*
 * One referred contact's phone, status and amount, all strings shown unchanged by
 * ReferralsAdapter.
 */
package ca.drasavik.admin.kuaichedriver.Bean;

public class Referral {
    private String phone;
    private String status;
    private String amount;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
