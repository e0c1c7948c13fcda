/*
 * Checks each main-menu job by clicking its button on a MainActivity that Robolectric builds, then
 * reading the intent the click started and the state it stored. The helper click returns that
 * intent without running the target screen; where a screen's own behaviour matters, the test
 * builds that activity from the intent. Stored state lives in the app's private files content.data
 * and statistic.data, read through ContentLoader and StatisticLoader. The menu's panels and
 * high-score label follow that state on every resume, so tests store before a resume and then
 * check the views.
 */
package com.valrelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valrelor.android.control.Tutorial;
import com.valrelor.android.manager.Content;
import com.valrelor.android.manager.ContentLoader;
import com.valrelor.android.manager.Settings;
import com.valrelor.android.manager.Statistic;
import com.valrelor.android.manager.StatisticLoader;
import com.valrelor.core.manager.GameCreator;
import com.valrelor.core.model.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The jobs of the main menu, each started as a user starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start and resume, so the returned menu has already shown whatever was
     * stored at that moment.
     */
    private ActivityController<MainActivity> menu() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * performClick runs the listener synchronously; getNextStartedActivity then pops the next
     * intent from the shadow's queue, so each intent is returned only once and the result is null
     * if the click started nothing.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Only VISIBLE counts as shown; both INVISIBLE and GONE read as false.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * With no stored game, Play must store a fresh game of 10 levels at level id 0 and score 0,
     * and open GameActivity without the tutorial extra.
     */
    @Test
    public void playStoresNewStandardGameAndOpensGame() throws IOException {
        MainActivity main = menu().get();
        assertTrue(shown(main, R.id.main_panel_game_non_existing));
        assertFalse(shown(main, R.id.main_panel_game_existing));

        Intent intent = click(main, R.id.main_button_play);
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.hasExtra(Tutorial.class.getName()));
        Game game = ContentLoader.getContent(context).getGame();
        assertEquals(10, game.getLevels().size());
        assertEquals(0, game.getLevelId());
        assertEquals(0, game.getPlayer().getScore());
    }

    /**
     * Tutorial must store a one-level game whose level is named level_tutorial, and pass true
     * under the extra keyed by Tutorial's class name.
     */
    @Test
    public void tutorialStoresTutorialGameAndOpensGameWithExtra() throws IOException {
        Intent intent = click(menu().get(), R.id.main_button_tutorial);
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(Tutorial.class.getName(), false));
        Game game = ContentLoader.getContent(context).getGame();
        assertEquals(1, game.getLevels().size());
        assertEquals("level_tutorial", game.getLevels().get(0).getName());
    }

    /**
     * A game at level id 3 is stored before the menu is built, so the first resume already shows
     * the existing-game panel.
     */
    @Test
    public void savedGameContinuesAndDeletes() throws IOException {
        Content content = new Content();
        content.setGame(GameCreator.create(false));
        content.getGame().setLevelId(3);
        ContentLoader.persistContent(context, content);
        ActivityController<MainActivity> controller = menu();
        MainActivity main = controller.get();
        assertTrue(shown(main, R.id.main_panel_game_existing));
        assertFalse(shown(main, R.id.main_panel_game_non_existing));

        // Continue opens the game and leaves the stored level id at 3.
        Intent intent = click(main, R.id.main_button_continue);
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, ContentLoader.getContent(context).getGame().getLevelId());

        // Delete removes the stored game and swaps the panels at once, with no resume needed.
        click(main, R.id.main_button_delete);
        assertFalse(ContentLoader.hasContent(context));
        assertTrue(shown(main, R.id.main_panel_game_non_existing));
        assertFalse(shown(main, R.id.main_panel_game_existing));

        // the panels follow the stored content on every resume
        controller.pause();
        // Storing while the menu is paused shows the panels are refreshed on resume, not only when
        // the activity is created.
        ContentLoader.persistContent(context, content);
        controller.resume();
        assertTrue(shown(main, R.id.main_panel_game_existing));
        assertFalse(shown(main, R.id.main_panel_game_non_existing));
    }

    /**
     * No statistic stored shows 0; after storing 42, one pause and resume is enough for the label
     * to read 42.
     */
    @Test
    public void highScoreLabelShowsStoredStatistic() throws IOException {
        ActivityController<MainActivity> controller = menu();
        TextView label = (TextView) controller.get().findViewById(R.id.main_high_score);
        assertEquals("0", label.getText().toString());

        Statistic statistic = new Statistic();
        statistic.setHighScore(42);
        StatisticLoader.persistStatistic(context, statistic);
        controller.pause().resume();
        assertEquals("42", label.getText().toString());
    }

    /**
     * A missing statistic.data and one of zero bytes must both read as a high score of 0;
     * openFileOutput in MODE_PRIVATE creates or truncates the file, so closing it at once leaves
     * it empty.
     */
    @Test
    public void emptyOrMissingStatisticReadsAsZero() throws IOException {
        assertEquals(0, StatisticLoader.getStatistic(context).getHighScore());
        context.openFileOutput("statistic.data", Context.MODE_PRIVATE).close();
        assertEquals(0, StatisticLoader.getStatistic(context).getHighScore());
    }

    /**
     * Rewrites content.data with only its first 30 bytes and expects getContent to throw
     * IOException rather than return a partial game.
     */
    @Test
    public void contentCutShortThrows() throws IOException {
        Content content = new Content();
        content.setGame(GameCreator.create(false));
        ContentLoader.persistContent(context, content);
        // A single read fills at most 30 bytes; any unfilled tail stays zero and is written back
        // too.
        byte[] data = new byte[30];
        context.openFileInput("content.data").read(data);
        FileOutputStream out = context.openFileOutput("content.data", Context.MODE_PRIVATE);
        out.write(data);
        out.close();
        // The catch block is empty on purpose: the IOException is the expected outcome, and
        // reaching fail means the cut file was accepted.
        try {
            ContentLoader.getContent(context);
            fail("a cut content.data was read");
        } catch (IOException expected) {
        }
    }

    /**
     * Settings opened from the menu start with audio on, the offset box off and its spinner GONE
     * with 90 entries; each pick is stored at once, since Settings reads it back right after the
     * click.
     */
    @Test
    public void settingsStoreAndShowWhatTheUserPicks() {
        Intent intent = click(menu().get(), R.id.main_button_settings);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        SettingsActivity settings = controller.get();
        CheckBox audio = (CheckBox) settings.findViewById(R.id.settings_play_audio);
        CheckBox offset = (CheckBox) settings.findViewById(R.id.settings_draw_offset_checkbox);
        Spinner spinner = (Spinner) settings.findViewById(R.id.settings_draw_offset_spinner);
        assertTrue(audio.isChecked());
        assertFalse(offset.isChecked());
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(90, spinner.getCount());

        // Unchecking audio stores false at once.
        audio.performClick();
        assertFalse(Settings.isPlayAudio(settings));
        offset.performClick();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The spinner reports a selection through a posted callback, so the main looper must idle
        // before the stored offset reads 25.
        spinner.setSelection(25);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, Settings.getActionOffset(settings));

        // reopened, the screen shows what was stored
        controller.pause().stop().destroy();
        // Built without a saved bundle, so the new views can only take their values from storage.
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        audio = (CheckBox) settings.findViewById(R.id.settings_play_audio);
        offset = (CheckBox) settings.findViewById(R.id.settings_draw_offset_checkbox);
        spinner = (Spinner) settings.findViewById(R.id.settings_draw_offset_spinner);
        assertFalse(audio.isChecked());
        assertTrue(offset.isChecked());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(25, spinner.getSelectedItemPosition());
        assertEquals(25, Settings.getActionOffset(settings));

        // every check or uncheck resets the offset to 0
        offset.performClick();
        // Idling runs any posted spinner callback before the stored offset is read; unchecking
        // must leave it at 0 with the spinner hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Settings.getActionOffset(settings));
        assertEquals(View.GONE, spinner.getVisibility());
        // Checking again keeps 0 and moves the spinner to position 0, so the earlier pick of 25
        // does not return.
        offset.performClick();
        assertEquals(0, Settings.getActionOffset(settings));
        assertEquals(0, spinner.getSelectedItemPosition());
    }

    /**
     * Manual and Information each open their own screen, whose text view sits inside a ScrollView
     * and holds the matching string resource.
     */
    @Test
    public void manualAndInformationShowTheirTexts() {
        MainActivity main = menu().get();
        assertText(click(main, R.id.main_button_manual), R.id.manual_text, R.string.app_manual);
        assertText(click(main, R.id.main_button_information), R.id.information_text, R.string.app_information);
    }

    /**
     * Builds whichever activity class the intent names, so one check serves both screens.
     */
    private void assertText(Intent intent, int textId, int stringId) {
        Activity screen = Robolectric.buildActivity(intentClass(intent), intent).setup().get();
        TextView text = (TextView) screen.findViewById(textId);
        assertEquals(context.getString(stringId), text.getText().toString());
        assertTrue(text.getParent() instanceof ScrollView);
        // isShown holds only when the view and every ancestor are visible and the view is attached
        // to a window.
        assertTrue(text.isShown());
    }

    /**
     * Loads the class the intent names; a missing class becomes an AssertionError so callers need
     * no throws clause.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> intentClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * onCreateOptionsMenu fills a RoboMenu; its first item must carry the about title, an icon,
     * and a VIEW intent whose data is the site address checked below.
     */
    @Test
    public void aboutItemViewsTheSite() {
        MainActivity main = menu().get();
        RoboMenu menu = new RoboMenu(main);
        assertTrue(main.onCreateOptionsMenu(menu));
        MenuItem item = menu.getItem(0);
        assertEquals(context.getString(R.string.about_noble_master), item.getTitle().toString());
        assertNotNull(item.getIcon());
        assertEquals(Intent.ACTION_VIEW, item.getIntent().getAction());
        assertEquals("http://www.games-studio.example", item.getIntent().getDataString());
    }
}
