/*
 * Settings screen whose controls read from and write to the Settings store. The audio checkbox
 * saves its state on every change. The offset spinner lists 0 to 89 pixels, and the selected
 * position is saved directly as the action offset. The offset checkbox shows or hides the spinner,
 * and an offset of 0 means the feature is off.
 */
package com.valrelor.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.valrelor.android.manager.Settings;

/**
 * This is the settings screen activity class.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.settings);

        CheckBox playAudioCheckbox = (CheckBox) findViewById(R.id.settings_play_audio);
        CheckBox drawOffsetCheckbox = (CheckBox) findViewById(R.id.settings_draw_offset_checkbox);
        final Spinner drawOffsetSpinner = (Spinner) findViewById(R.id.settings_draw_offset_spinner);

        // The listener is attached before setChecked, so loading a stored true value fires it once
        // and writes the same value back.
        playAudioCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.setPlayAudio(SettingsActivity.this, isChecked);
            }
        });
        playAudioCheckbox.setChecked(Settings.isPlayAudio(this));

        // setup offset spinner:
        int actionOffset = Settings.getActionOffset(this);

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Position i is labelled "i Pixels" and stored as offset i, so position 25 saves an offset
        // of 25.
        for (int i = 0; i < 90; i++) {
            adapter.add(i + " Pixels");
        }
        drawOffsetSpinner.setAdapter(adapter);

        drawOffsetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View v, int position, long id) {
                Settings.setActionOffset(SettingsActivity.this, position);
            }

            public void onNothingSelected(AdapterView view) {
            }
        });
        // The selection is applied after the listener is attached, so the spinner's first
        // selection event may write the stored offset back unchanged.
        drawOffsetSpinner.setSelection(actionOffset);

        // A stored offset of 0 counts as disabled, so the spinner is hidden.
        drawOffsetSpinner.setVisibility(actionOffset == 0 ? View.GONE : View.VISIBLE);

        // setChecked runs before this checkbox's listener is attached, so setting the initial
        // state does not trigger the reset below.
        drawOffsetCheckbox.setChecked(actionOffset != 0);
        drawOffsetCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box also stores 0. If the user then leaves without choosing a
                // value, the screen reopens with the box unchecked.
                Settings.setActionOffset(SettingsActivity.this, 0); // reset offset on every check/uncheck
                drawOffsetSpinner.setSelection(0);

                drawOffsetSpinner.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }
}
