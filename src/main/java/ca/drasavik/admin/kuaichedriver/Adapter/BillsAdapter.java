/*
 * Binds each Bill to a row_bill view showing its creation time, amount and paid text as given;
 * billId is not shown.
 */
package ca.drasavik.admin.kuaichedriver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.drasavik.admin.kuaichedriver.Bean.Bill;
import ca.drasavik.admin.kuaichedriver.R;

import java.util.List;

public class BillsAdapter extends ArrayAdapter<Bill> {

    public BillsAdapter(Context context, List<Bill> bills) {
        super(context, 0, bills);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when the ListView has no recycled one to offer; a reused row
            // is overwritten field by field below.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_bill, parent, false);
        }
        Bill bill = getItem(position);
        ((TextView) convertView.findViewById(R.id.created)).setText(bill.getCreated());
        ((TextView) convertView.findViewById(R.id.amount)).setText(bill.getAmount());
        ((TextView) convertView.findViewById(R.id.paidText)).setText(bill.getPaidText());
        return convertView;
    }
}
