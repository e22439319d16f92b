/*
 * Plain holder for one order's billing breakdown: thirteen string fields, each read by
 * BillOrdersAdapter and shown as text without parsing. Money values are kept as strings, so any
 * arithmetic on them must parse them first.
 */
package ca.drasavik.admin.kuaichedriver.Bean;

public class BillOrder {
    private String orderNumber;
    private String createDatetime;
    private String totalMoney;
    private String reward;
    private String receivable;
    /**
     * commission and commissionAmount are separate fields bound to separate views; nothing here
     * derives one from the other.
     */
    private String commission;
    private String commissionAmount;
    private String coupon;
    /**
     * reward2 is independent of reward; each has its own view in the row.
     */
    private String reward2;
    private String moneyReceived;
    /**
     * payable and moneyReceived are stored as given; no balance is computed from them in this
     * class.
     */
    private String payable;
    /**
     * amount and amountText are shown in two separate views, so a change to one does not update
     * the other.
     */
    private String amount;
    private String amountText;

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getReceivable() {
        return receivable;
    }

    public void setReceivable(String receivable) {
        this.receivable = receivable;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getCommissionAmount() {
        return commissionAmount;
    }

    public void setCommissionAmount(String commissionAmount) {
        this.commissionAmount = commissionAmount;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getReward2() {
        return reward2;
    }

    public void setReward2(String reward2) {
        this.reward2 = reward2;
    }

    public String getMoneyReceived() {
        return moneyReceived;
    }

    public void setMoneyReceived(String moneyReceived) {
        this.moneyReceived = moneyReceived;
    }

    public String getPayable() {
        return payable;
    }

    public void setPayable(String payable) {
        this.payable = payable;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmountText() {
        return amountText;
    }

    public void setAmountText(String amountText) {
        this.amountText = amountText;
    }
}
