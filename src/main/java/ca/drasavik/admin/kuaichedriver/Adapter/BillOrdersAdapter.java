/*
 * Binds each BillOrder in the list to a row_bill_order view by copying its thirteen string fields,
 * unchanged, into the matching TextViews. Rows the ListView hands back are reused rather than
 * inflated again. Every field is written on every call, so no text from an earlier item survives
 * on a recycled row.
 */
package ca.drasavik.admin.kuaichedriver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.drasavik.admin.kuaichedriver.Bean.BillOrder;
import ca.drasavik.admin.kuaichedriver.R;

import java.util.List;

public class BillOrdersAdapter extends ArrayAdapter<BillOrder> {

    public BillOrdersAdapter(Context context, List<BillOrder> bills) {
        // Resource id 0 is passed because getView inflates the row itself, so the superclass never
        // creates views from a resource.
        super(context, 0, bills);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the ListView attaches the row itself; passing parent
            // still lets the row root's layout params apply.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_bill_order, parent, false);
        }
        BillOrder bill = getItem(position);
        setText(convertView, R.id.orderNumber, bill.getOrderNumber());
        setText(convertView, R.id.createDatetime, bill.getCreateDatetime());
        setText(convertView, R.id.totalMoney, bill.getTotalMoney());
        setText(convertView, R.id.reward, bill.getReward());
        setText(convertView, R.id.receivable, bill.getReceivable());
        setText(convertView, R.id.commission, bill.getCommission());
        setText(convertView, R.id.commissionAmount, bill.getCommissionAmount());
        setText(convertView, R.id.coupon, bill.getCoupon());
        setText(convertView, R.id.reward2, bill.getReward2());
        setText(convertView, R.id.moneyReceived, bill.getMoneyReceived());
        setText(convertView, R.id.payable, bill.getPayable());
        setText(convertView, R.id.amountText, bill.getAmountText());
        setText(convertView, R.id.amount, bill.getAmount());
        return convertView;
    }

    /**
     * The found view is cast to TextView, so every id passed here must exist in row_bill_order as
     * a TextView.
     */
    private void setText(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }
}
