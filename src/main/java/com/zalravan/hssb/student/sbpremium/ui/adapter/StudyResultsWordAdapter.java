/*
 * A scrollable results list for a word quiz, where each row shows a question's order number and
 * its text, with a correct or incorrect image behind the number. The two lists are read by the
 * same position, so an entry's result must sit at the same index as its question. The list always
 * has at least eight rows, and rows past the last question are drawn empty.
 */
package com.zalravan.hssb.student.sbpremium.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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

public class StudyResultsWordAdapter extends RecyclerView.Adapter<StudyResultsWordAdapter.ViewHolder> {

    /**
     * Read by adapter position; wordResultList must hold at least as many entries as this list, or
     * binding a question row fails on the result lookup.
     */
    private ArrayList<StudyData.WordQuestion> wordQuestionList;
    private ArrayList<StudyData.WordResult> wordResultList;
    private Context mContext;

    public StudyResultsWordAdapter(ArrayList<StudyData.WordQuestion> wordQuestionList, ArrayList<StudyData.WordResult> wordResultList, Context context) {
        this.wordQuestionList = wordQuestionList;
        this.wordResultList = wordResultList;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemLayoutView = inflater.inflate(R.layout.word_list_item, parent, false);
        CommonUtil.setSizeLayout(mContext, itemLayoutView);

        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        String itemString = "", numberString = "";
        Drawable resultDrawable = null;

        // These are padding rows from getItemCount. Text and background are cleared because a
        // recycled holder may still show an earlier question.
        if(position >= wordQuestionList.size()) {
            itemString = "";
            numberString = "";
            resultDrawable = null;
            // Even positions hide the start divider and odd positions show it, the same rule as in
            // the question branch.
            holder.itemStartDivider.setVisibility(position % 2 == 0 ? View.GONE : View.VISIBLE);
            holder.itemText.setText(itemString);
            holder.numberText.setText(numberString);
            holder.numberText.setBackground(resultDrawable);
        } else {
            itemString = wordQuestionList.get(position).mQuestion;
            numberString = String.valueOf(wordQuestionList.get(position).mQuestionOrder);

            // The result is taken from the same index as the question.
            boolean isCorrect = wordResultList.get(position).mIsCorrect;
            resultDrawable =  ContextCompat.getDrawable(mContext, isCorrect ? R.drawable.img_result_correct : R.drawable.img_result_incorrect);

            holder.itemStartDivider.setVisibility(position % 2 == 0 ? View.GONE : View.VISIBLE);
            holder.itemText.setText(itemString);
            holder.numberText.setText(numberString);
            holder.numberText.setBackground(resultDrawable);
        }

        // 폰트 적용
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/nanumsquareroundeb.ttf");
        // The typeface is loaded from assets again on every bind and set on both text views.
        holder.numberText.setTypeface(typeface);
        holder.itemText.setTypeface(typeface);
    }

    @Override
    public int getItemCount() {
        int showCount = 0;
        // The minimum of eight rows pads short lists: with 5 questions this returns 8, so
        // positions 5 to 7 are blank; with 12 questions it returns 12.
        if(wordQuestionList.size() < 8) { showCount = 8; } else { showCount = wordQuestionList.size(); }
        return showCount;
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
