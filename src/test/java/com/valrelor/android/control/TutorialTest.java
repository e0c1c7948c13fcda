/*
 * Tests how a tutorial moves through its items. An item with a null trigger advances only through
 * proceed, and an item with a trigger advances only when that trigger is handled. The listener is
 * called once for each change of the current item, including the first item set by setItems. Once
 * the last item is done there is no current item, although the tutorial stays active.
 */
package com.valrelor.android.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valrelor.android.control.Tutorial.Item;
import com.valrelor.android.control.Tutorial.Trigger;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class TutorialTest {
    private final Item explain = new Item("explain", Tutorial.Position.TOP, null);
    private final Item dig = new Item("dig", Tutorial.Position.BOTTOM, Trigger.DIGG);
    private final Item end = new Item("end", Tutorial.Position.BOTTOM, Trigger.FINISHED);
    private final Tutorial tutorial = new Tutorial();
    private final int[] heard = {0};

    /**
     * Each test calls this once, so exactly one listener is registered and each change is counted
     * once.
     */
    private List<Item> items() {
        tutorial.addTutorialListener(() -> heard[0]++);
        return Arrays.asList(explain, dig, end);
    }

    @Test
    public void proceedAndHandleMoveOnlyFromTheirOwnSteps() {
        tutorial.setItems(items());
        // The first item has no trigger, so DIGG does not move it on.
        tutorial.handle(Trigger.DIGG);
        assertSame(explain, tutorial.getItem());
        tutorial.proceed();
        assertSame(dig, tutorial.getItem());
        // This proceed has no effect because the dig item waits for DIGG, and the FILL and
        // FINISHED triggers below are ignored for the same reason.
        tutorial.proceed();
        tutorial.handle(Trigger.FILL);
        tutorial.handle(Trigger.FINISHED);
        assertSame(dig, tutorial.getItem());
        tutorial.handle(Trigger.DIGG);
        assertSame(end, tutorial.getItem());
        // Three calls: one from setItems, one from proceed and one from DIGG.
        assertEquals(3, heard[0]);
    }

    @Test
    public void nothingHappensPastTheLastStepAndSetItemsStartsAgain() {
        tutorial.setItems(items());
        tutorial.proceed();
        tutorial.handle(Trigger.DIGG);
        tutorial.handle(Trigger.FINISHED);
        // FINISHED on the last item leaves the tutorial with no current item.
        assertNull(tutorial.getItem());
        tutorial.handle(Trigger.FINISHED);
        tutorial.proceed();
        assertNull(tutorial.getItem());
        assertTrue(tutorial.isActive());
        // Four calls, one each from setItems, proceed, DIGG and FINISHED; the calls made after the
        // last step add nothing.
        assertEquals(4, heard[0]);

        tutorial.setItems(Arrays.asList(dig, end));
        assertSame(dig, tutorial.getItem());
        // Setting new items restarts at their first item and notifies once more.
        assertEquals(5, heard[0]);
    }
}
