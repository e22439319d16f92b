/*
 * Lists saved cards in row_card views, each showing its last4 string and a check mark view.
 */
package ca.drasavik.admin.kuaichedriver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.drasavik.admin.kuaichedriver.Bean.Card;
import ca.drasavik.admin.kuaichedriver.Global;
import ca.drasavik.admin.kuaichedriver.R;

import java.util.List;

/**
 * Works over the screen's own list. The card whose last4 is Global.last4 shows the check mark.
 */
public class CardsAdapter extends ArrayAdapter<Card> {

    public CardsAdapter(Context context, List<Card> cards) {
        super(context, 0, cards);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_card, parent, false);
        }
        Card card = getItem(position);
        ((TextView) convertView.findViewById(R.id.last4)).setText(card.getLast4());
        // INVISIBLE rather than GONE keeps the mark's space, so selected and unselected rows line
        // up. The comparison runs on the card's value, so a null Global.last4 leaves every mark
        // hidden.
        convertView.findViewById(R.id.checked).setVisibility(
                card.getLast4().equals(Global.last4) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
