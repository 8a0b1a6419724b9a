/*
 * Binds each SentenceResult to a reused word_list_item row: the question order goes into the
 * number badge and the correct answer into the item text. The badge drawable is chosen on each
 * bind from the result's level, and one font is applied to both texts. The caller's list is stored
 * as is, with no copying or sorting.
 */
package com.zalravan.hssb.student.sbpremium.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;

import java.util.ArrayList;

/**
 * Shows sentence-test results, one row each: the question number on a correct or incorrect badge
 * and the sentence. A level of 3 or more is correct, as the wrong-sentence queries count it.
 */
public class StudyResultsSentenceAdapter extends RecyclerView.Adapter<StudyResultsSentenceAdapter.ViewHolder> {

    private ArrayList<StudyData.SentenceResult> sentenceResultList;
    private Context mContext;

    public StudyResultsSentenceAdapter(ArrayList<StudyData.SentenceResult> sentenceResultList, Context context) {
        this.sentenceResultList = sentenceResultList;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(mContext).inflate(R.layout.word_list_item, parent, false);
        // Runs once per inflated row rather than per bind, so whatever it applies carries over
        // when the row is reused.
        CommonUtil.setSizeLayout(mContext, itemLayoutView);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StudyData.SentenceResult result = sentenceResultList.get(position);
        // Example: a level of 3 or higher picks img_result_correct; 2, 1 or 0 picks
        // img_result_incorrect.
        boolean isCorrect = result.mIsCorrect >= 3;

        // The shared word_list_item layout has a leading divider that this list hides; it is set
        // on every bind because holders are reused.
        holder.itemStartDivider.setVisibility(View.GONE);
        holder.numberText.setText(String.valueOf(result.mQuestionOrder));
        holder.numberText.setBackground(ContextCompat.getDrawable(mContext, isCorrect ? R.drawable.img_result_correct : R.drawable.img_result_incorrect));
        holder.itemText.setText(result.mCorrectAnswer);

        // 폰트 적용
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/nanumsquareroundeb.ttf");
        // The font is loaded from assets on each bind and set on both texts, so a recycled holder
        // always carries it.
        holder.numberText.setTypeface(typeface);
        holder.itemText.setTypeface(typeface);
    }

    @Override
    public int getItemCount() {
        return sentenceResultList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView numberText;
        TextView itemText;
        View itemStartDivider;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            numberText = (TextView) itemLayoutView.findViewById(R.id.item_number);
            itemText = (TextView) itemLayoutView.findViewById(R.id.item_text);
            itemStartDivider = itemLayoutView.findViewById(R.id.item_start_divider);
        }
    }
}
