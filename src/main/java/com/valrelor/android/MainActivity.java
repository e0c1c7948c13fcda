/*
 * Main menu screen that starts a new standard or tutorial game, resumes or deletes a stored one,
 * and opens the manual, settings and information screens. onCreate sets up the fullscreen window
 * and connects each button. The play and tutorial buttons build a game with GameCreator, wrap it
 * in a Content, and persist it through ContentLoader before starting GameActivity. onResume reads
 * storage again to choose which panel is visible and to show the stored high score. The options
 * menu adds one item that opens a web page.
 */
package com.valrelor.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrelor.android.control.Tutorial;
import com.valrelor.android.manager.Content;
import com.valrelor.android.manager.ContentLoader;
import com.valrelor.android.manager.Statistic;
import com.valrelor.android.manager.StatisticLoader;
import com.valrelor.core.manager.GameCreator;
import com.valrelor.core.misc.log.Output;
import com.valrelor.core.model.Game;

import java.io.IOException;

/**
 * This is the main activity class that is the initial access point for all
 * other screens.
 */
public class MainActivity extends Activity {
    // UI
    private LinearLayout gameExistingPanel, gameNonExistingPanel;

    private Button continueButton, deleteButton, tutorialButton, playButton, manualButton, settingsButton, informationButton;
    private TextView highScoreLabel;


    /** @see Activity#onCreate(Bundle) */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init.initialize runs first in onCreate, before the window is configured and before the
        // layout is inflated.
        Init.initialize();

        // Window features must be requested before setContentView; Android throws if this is done
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.main);

        // The view lookups are only valid after setContentView has inflated the layout; before
        // that they return null.
        gameExistingPanel = (LinearLayout) findViewById(R.id.main_panel_game_existing);
        gameNonExistingPanel = (LinearLayout) findViewById(R.id.main_panel_game_non_existing);
        continueButton = (Button) findViewById(R.id.main_button_continue);
        deleteButton = (Button) findViewById(R.id.main_button_delete);
        tutorialButton = (Button) findViewById(R.id.main_button_tutorial);
        playButton = (Button) findViewById(R.id.main_button_play);
        manualButton = (Button) findViewById(R.id.main_button_manual);
        settingsButton = (Button) findViewById(R.id.main_button_settings);
        informationButton = (Button) findViewById(R.id.main_button_information);
        highScoreLabel = (TextView) findViewById(R.id.main_high_score);

        // Continue creates nothing and only opens the game screen, so it depends on content that
        // an earlier play or tutorial action stored.
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // just launch game screen:
                startActivity(new Intent(MainActivity.this, GameActivity.class));
            }
        });

        // Delete switches the panels at once instead of waiting for onResume, so the screen
        // matches the cleared storage right away.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // clear content from storage:
                ContentLoader.clearContent(MainActivity.this);

                // refresh UI:
                gameExistingPanel.setVisibility(View.GONE);
                gameNonExistingPanel.setVisibility(View.VISIBLE);
            }
        });

        tutorialButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The persist call and startActivity share one try block, so if persisting throws
                // IOException the error is logged and the game screen never opens.
                try {
                    // create a (special tutorial) game:
                    Game game = GameCreator.create(true);

                    // store this game:
                    Content content = new Content();
                    content.setGame(game);
                    ContentLoader.persistContent(MainActivity.this, content);

                    // go directly to game screen:
                    Intent intent = new Intent(MainActivity.this, GameActivity.class);
                    // The tutorial flag is keyed by the Tutorial class's fully qualified name with
                    // the value true; the standard play path below sends no such extra.
                    intent.putExtra(Tutorial.class.getName(), true);
                    startActivity(intent);

                } catch (IOException e) {
                    Output.error(e);
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // create a new standard game:
                    Game game = GameCreator.create(false);

                    // store this game:
                    Content content = new Content();
                    // This path matches the tutorial handler except for the false argument to
                    // create and the missing tutorial extra.
                    content.setGame(game);
                    ContentLoader.persistContent(MainActivity.this, content);

                    // go directly to game screen:
                    Intent intent = new Intent(MainActivity.this, GameActivity.class);
                    startActivity(intent);

                } catch (IOException e) {
                    Output.error(e);
                }
            }
        });

        manualButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // start manual activity
                Intent intent = new Intent(MainActivity.this, ManualActivity.class);
                startActivity(intent);
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // start settings:
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        informationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // start information:
                Intent intent = new Intent(MainActivity.this, InformationActivity.class);
                startActivity(intent);
            }
        });
    }

    /** @see Activity#onResume() */
    @Override
    protected void onResume() {
        // onResume runs after onCreate and again whenever this screen returns to the front, so
        // panel visibility and the high score reflect changes made on other screens.
        super.onResume();

        // refresh panel to show based on existing content:
        if (ContentLoader.hasContent(this)) {
            gameExistingPanel.setVisibility(View.VISIBLE);
            gameNonExistingPanel.setVisibility(View.GONE);

        } else {
            gameExistingPanel.setVisibility(View.GONE);
            gameNonExistingPanel.setVisibility(View.VISIBLE);
        }

        // update highscore:
        try {
            // If loading statistics fails, the error is logged and the label keeps whatever text
            // it already had.
            Statistic statistic = StatisticLoader.getStatistic(this);
            highScoreLabel.setText(String.valueOf(statistic.getHighScore()));

        } catch (IOException e) {
            Output.error(e);
        }
    }

    /** @see Activity#onCreateOptionsMenu(Menu) */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The item goes in group 0 with order 0 and id 1. Because onOptionsItemSelected is not
        // overridden, Android fires the item's attached intent when it is tapped.
        int itemId = 1;
        MenuItem item = menu.add(0, itemId, 0, R.string.about_noble_master);
        item.setIcon(R.drawable.icon_noble_master);
        // ACTION_VIEW with an http URI lets the system open the page in a browser app.
        item.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.games-studio.example")));

        // Returning true makes the menu appear.
        return true;
    }
}
