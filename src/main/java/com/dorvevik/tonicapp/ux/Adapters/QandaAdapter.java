package com.dorvevik.tonicapp.ux.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevik.tonicapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** Answered questions: each row shows a question and its answer. */
public class QandaAdapter extends RecyclerView.Adapter<QandaAdapter.QuestionHolder> {
    private final Context mContext;
    private JSONArray questions = new JSONArray();

    public QandaAdapter(Context context, boolean paged) {
        this.mContext = context;
    }

    public void setData(JSONArray data) {
        questions = data;
        notifyDataSetChanged();
    }

    public void appendData(JSONArray data) {
        int start = questions.length();
        for (int i = 0; i < data.length(); i++) {
            questions.put(data.opt(i));
        }
        notifyItemRangeInserted(start, data.length());
    }

    @NonNull
    @Override
    public QuestionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new QuestionHolder(LayoutInflater.from(mContext).inflate(R.layout.qanda_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionHolder holder, int position) {
        JSONObject question = questions.optJSONObject(position);
        holder.question.setText(question.optString("question"));
        holder.answer.setText(question.optString("answer"));
    }

    @Override
    public int getItemCount() {
        return questions.length();
    }

    static class QuestionHolder extends RecyclerView.ViewHolder {
        final TextView question, answer;

        QuestionHolder(View view) {
            super(view);
            question = view.findViewById(R.id.qanda_question);
            answer = view.findViewById(R.id.qanda_answer);
        }
    }
}
