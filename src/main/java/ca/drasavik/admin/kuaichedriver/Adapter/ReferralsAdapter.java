package ca.drasavik.admin.kuaichedriver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.drasavik.admin.kuaichedriver.Bean.Referral;
import ca.drasavik.admin.kuaichedriver.R;

import java.util.List;

public class ReferralsAdapter extends ArrayAdapter<Referral> {

    public ReferralsAdapter(Context context, List<Referral> referrals) {
        super(context, 0, referrals);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_referral, parent, false);
        }
        Referral referral = getItem(position);
        ((TextView) convertView.findViewById(R.id.phone)).setText(referral.getPhone());
        ((TextView) convertView.findViewById(R.id.status)).setText(referral.getStatus());
        ((TextView) convertView.findViewById(R.id.amount)).setText(referral.getAmount());
        return convertView;
    }
}
