package ca.drasavik.admin.kuaichedriver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.drasavik.admin.kuaichedriver.Bean.Question;
import ca.drasavik.admin.kuaichedriver.R;

import java.util.List;

public class QuestionsAdapter extends ArrayAdapter<Question> {

    public QuestionsAdapter(Context context, List<Question> questions) {
        super(context, 0, questions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_question, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.question)).setText(getItem(position).getQuestion());
        return convertView;
    }
}
