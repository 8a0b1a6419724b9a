/*
 * Checks which words VanishingWord hides at each step and which text it splits into words. shown()
 * renders each word, or "_" when isVanished(i, step) is true, and joins the results with spaces,
 * so one string shows a whole step. The first test traces a seven-word sentence through steps 0,
 * 1, 2 and STEP_COUNT. The second shows that a non-empty mTextSentence, not mSentence, supplies
 * the words.
 */
package com.zalravan.hssb.student.sbpremium.vanishing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.vanishing.data.VanishingWord;

import org.junit.Test;

public class VanishingWordTest {

    /** The words left at each step, "_" for a vanished one. */
    private static String shown(VanishingWord word, int step) {
        StringBuilder sb = new StringBuilder();
        String[] words = word.getWords();
        for (int i = 0; i < words.length; i++) {
            sb.append(i > 0 ? " " : "").append(word.isVanished(i, step) ? "_" : words[i]);
        }
        return sb.toString();
    }

    @Test
    public void moreWordsVanishAtEachStepUntilNoneIsLeft() {
        StudyData.VanishingQuestion q = new StudyData.VanishingQuestion();
        // Seven words, with "pears." keeping its period. Step 1 hides words 0, 3 and 6, step 2
        // also hides 1 and 4, and by STEP_COUNT all seven are hidden.
        q.mSentence = "I like red apples and green pears.";
        // An empty display text means the words come from mSentence.
        q.mTextSentence = "";
        VanishingWord word = new VanishingWord(q);

        assertEquals("I like red apples and green pears.", shown(word, 0));
        assertEquals("_ like red _ and green _", shown(word, 1));
        assertEquals("_ _ red _ _ green _", shown(word, 2));
        assertEquals("_ _ _ _ _ _ _", shown(word, VanishingWord.STEP_COUNT));
    }

    @Test
    public void theDisplayTextIsSplitWhenThereIsOne() {
        StudyData.VanishingQuestion q = new StudyData.VanishingQuestion();
        q.mSentence = "the cat sat";
        q.mTextSentence = " The cat\n sat. ";
        // The display text is trimmed and split on spaces and newlines, giving three words; "sat."
        // keeps its period even though mSentence has none.
        assertArrayEquals(new String[] {"The", "cat", "sat."}, new VanishingWord(q).getWords());
    }
}
