/*
 * Exercises two list adapters directly on a bare Robolectric activity rather than through the
 * app's screens. The review book list is checked for its rows, their nested unit rows and the
 * clicks they report. The sentence result list is checked for its numbering and its correct or
 * incorrect badges.
 */
package com.zalravan.hssb.student.sbpremium.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.ui.data.ReviewBookSelectListItem;
import com.zalravan.hssb.student.sbpremium.ui.data.ReviewStudyUnitListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReviewAndResultAdaptersTest {

    /**
     * A plain Activity built for each test instance, used as context and as the list view's host.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void bookRowsReportBookAndUnitClicksFromInsideTheirRow() {
        ArrayList<ReviewBookSelectListItem.ItemInfo> books = new ArrayList<>();
        for (int b = 0; b < 2; b++) {
            ReviewBookSelectListItem.ItemInfo book = new ReviewBookSelectListItem.ItemInfo();
            book.mBookName = "Book " + b;
            // Three units per book, each 40 percent downloaded.
            for (int u = 1; u <= 3; u++) {
                ReviewStudyUnitListItem.ItemInfo unit = new ReviewStudyUnitListItem.ItemInfo();
                unit.mStudyUnitNumber = u;
                unit.mContentDownloadPercent = 40;
                book.mUnitList.add(unit);
            }
            books.add(book);
        }
        ListView listView = new ListView(mActivity);
        // A fixed 800 × 1200 size gives the list room to lay out both book rows.
        mActivity.setContentView(listView, new ViewGroup.LayoutParams(800, 1200));
        List<String> clicks = new ArrayList<>();
        // The listener records each click as the row's list position, the click type and the child
        // index; the adapter starts empty and gets its books through setItemInfoList.
        ReviewBookSelectListAdapter adapter = new ReviewBookSelectListAdapter(mActivity, new ArrayList<>(),
                (view, type, childPos) -> clicks.add(listView.getPositionForView(view) + " " + type + " " + childPos));
        adapter.setDisListView(listView);
        listView.setAdapter(adapter);
        // Only the second book is expanded, and it is set before the list reaches the adapter.
        books.get(1).mIsExpanded = true;
        adapter.setItemInfoList(books);
        // populateItems makes the ListView build its rows, so getChildAt returns them.
        shadowOf(listView).populateItems();

        ViewGroup closed = (ViewGroup) listView.getChildAt(0).findViewById(R.id.list_data);
        ViewGroup open = (ViewGroup) listView.getChildAt(1).findViewById(R.id.list_data);
        // The collapsed book hides its unit container; the expanded one holds one child per unit.
        assertEquals(View.GONE, closed.getVisibility());
        assertEquals(3, open.getChildCount());
        assertEquals("40%", ((TextView) open.getChildAt(2).findViewById(R.id.download_percent)).getText().toString());

        listView.getChildAt(0).findViewById(R.id.study_book_layout).performClick();
        open.getChildAt(2).performClick();
        // A book click reports child -1; the third unit of row 1 reports 2, a zero-based index.
        assertEquals(List.of("0 CLICK_TYPE_BOOK -1", "1 CLICK_TYPE_UNIT 2"), clicks);
    }

    @Test
    public void sentenceResultIsCorrectFromLevelThree() {
        ArrayList<StudyData.SentenceResult> results = new ArrayList<>();
        // Levels 3 and 2 sit on either side of the correct mark, and question orders come out as 1
        // and 2.
        for (int level : new int[] { 3, 2 }) {
            StudyData.SentenceResult r = new StudyData.SentenceResult();
            r.mQuestionOrder = results.size() + 1;
            r.mIsCorrect = level;
            r.mCorrectAnswer = "Sentence " + r.mQuestionOrder;
            results.add(r);
        }
        StudyResultsSentenceAdapter adapter = new StudyResultsSentenceAdapter(results, mActivity);
        assertEquals(2, adapter.getItemCount());
        FrameLayout parent = new FrameLayout(mActivity);
        int[] badges = new int[2];
        for (int i = 0; i < 2; i++) {
            // createViewHolder and bindViewHolder run the adapter's own create and bind code with
            // view type 0.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder((StudyResultsSentenceAdapter.ViewHolder) holder, i);
            TextView number = holder.itemView.findViewById(R.id.item_number);
            assertEquals(String.valueOf(i + 1), number.getText().toString());
            // getCreatedFromResId gives the drawable resource that the number's background came
            // from.
            badges[i] = shadowOf(number.getBackground()).getCreatedFromResId();
        }
        // Level 3 gets the correct badge and level 2 the incorrect one.
        assertEquals(R.drawable.img_result_correct, badges[0]);
        assertEquals(R.drawable.img_result_incorrect, badges[1]);
    }
}
