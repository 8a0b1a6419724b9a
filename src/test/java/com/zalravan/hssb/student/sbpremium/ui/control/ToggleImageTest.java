/*
 * Tests ToggleImage under Robolectric: one test builds the view from an attribute set naming both
 * images and a checked start, then records which state changes reach its listener; the other pins
 * the ids of the three loading backgrounds.
 */
package com.zalravan.hssb.student.sbpremium.ui.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;

import com.zalravan.hssb.student.sbpremium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToggleImageTest {

    @Test
    public void readsItsAttributesAndReportsOnlyRealChanges() {
        Context context = RuntimeEnvironment.getApplication();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.check_image, "@drawable/loading_bg_1")
                .addAttribute(R.attr.uncheck_image, "@drawable/loading_bg_2")
                .addAttribute(R.attr.checked, "true")
                .build();
        // The checked attribute of "true" makes the view start in the on state.
        ToggleImage toggle = new ToggleImage(context, attrs);
        assertTrue(toggle.isOn());

        List<Boolean> changes = new ArrayList<>();
        toggle.setOnChangeListener((isOn, view) -> changes.add(isOn));
        // The listener must end with just one value, false: the click turns the view off,
        // setOn(false) asks for the state it already has, and setOnDefault(true) brings it back on
        // without adding anything to the list.
        toggle.performClick();
        toggle.setOn(false);
        toggle.setOnDefault(true);
        assertTrue(toggle.isOn());
        assertEquals(List.of(false), changes);
    }

    @Test
    public void loadingBackgroundsKeepTheIdsTheCodeNames() {
        // BookDownloadActivity selects them by the literal 2131165747 plus 0..2
        assertEquals(2131165747, R.drawable.loading_bg_1);
        // Each id is one above the previous, so the literal plus 0, 1 and 2 lands on loading_bg_1,
        // _2 and _3 in that order.
        assertEquals(2131165748, R.drawable.loading_bg_2);
        assertEquals(2131165749, R.drawable.loading_bg_3);
        // Resolving the highest id through the resources shows that it names a loadable drawable,
        // not just a matching constant.
        assertFalse(RuntimeEnvironment.getApplication().getResources()
                .getDrawable(2131165749, null) == null);
    }
}
