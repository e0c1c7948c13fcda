/*
 * Runs one game screen. onCreate loads the saved game into a Handler, wires the tool buttons,
 * touch input, the optional tutorial and sounds, and registers for surface callbacks. When the
 * surface is created, a render thread starts. On each pass, paced to about 100 ms, it runs two
 * handler updates and draws the map while holding the surfaceHolder lock. Every fifth pass it
 * posts a label refresh to the UI thread. Touch and button input take the same lock, so they never
 * interleave with a frame. The Handler reports state changes back through handleStateChange, which
 * builds levels, saves progress, plays sounds, feeds tutorial triggers or finishes the activity.
 */
package com.valrelor.android;

import android.app.Activity;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrelor.android.control.Handler;
import com.valrelor.android.control.Handler.Action;
import com.valrelor.android.control.Handler.Orientation;
import com.valrelor.android.control.Handler.Selection;
import com.valrelor.android.control.Handler.State;
import com.valrelor.android.control.Tutorial;
import com.valrelor.android.control.Tutorial.Item;
import com.valrelor.android.control.Tutorial.Position;
import com.valrelor.android.control.Tutorial.Trigger;
import com.valrelor.android.control.Tutorial.TutorialListener;
import com.valrelor.android.manager.Content;
import com.valrelor.android.manager.ContentLoader;
import com.valrelor.android.manager.Settings;
import com.valrelor.android.manager.Statistic;
import com.valrelor.android.manager.StatisticLoader;
import com.valrelor.android.view.MapPanel;
import com.valrelor.core.manager.GameCreator;
import com.valrelor.core.misc.log.Output;
import com.valrelor.core.model.Game;
import com.valrelor.core.model.Miner;
import com.valrelor.core.model.MinerList;
import com.valrelor.core.model.World;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the Handler's state listener, the render loop's Runnable, the orientation listener and
 * the map surface's callback, so all of these entry points share the fields below.
 */
public class GameActivity extends Activity implements
		Handler.HandlerListener, Runnable, SensorEventListener,
		SurfaceHolder.Callback {

	/**
	 * Created in onCreate even when no tutorial runs; it only gets items when the launching intent
	 * sets the Tutorial extra.
	 */
	private Tutorial tutorial;
	private Handler handler;
	/**
	 * Also the lock that keeps the render thread and the UI input listeners from using the handler
	 * at the same time.
	 */
	private SurfaceHolder surfaceHolder;
	private MapPanel mapPanel;
	private Button viewButton;
	private Button diggButton;
	private Button fillButton;
	private TextView timeLabel;
	private TextView pointsLabel;
	private TextView levelLabel;
	private TextView minersLabel;
	private TextView scoreLabel;
	/**
	 * Created on the main thread, so anything posted to it runs there; this is how the render
	 * thread reaches the views.
	 */
	private android.os.Handler uiHandler;
	/**
	 * Read once in onCreate; the five players are only created when it is true, and each use of
	 * them checks it first.
	 */
	private boolean playAudio;
	/**
	 * Volatile so the render loop sees surfaceDestroyed clear it; the loop keeps going only while
	 * this field still refers to its own thread.
	 */
	private volatile Thread thread;
	private MediaPlayer fxCompleted;
	private MediaPlayer fxGameOver;
	private MediaPlayer fxGamePass;
	private MediaPlayer fxLevelReady;
	private MediaPlayer fxTimeNotify;
	private SensorManager sensorManager;

	@Override
	public void onCreate(Bundle bundle) {
		// call super hook method
		super.onCreate(bundle);
		// remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// set xml layout
		setContentView(R.layout.game);

		// If the content cannot be loaded the IOException is logged and the activity finishes,
		// which leaves handler null and goes straight on to onDestroy.
		try {
			// get game content
			Content content = ContentLoader.getContent(this);
			Game game = content.getGame();
			// setup handler
			handler = new Handler(game);
			// setup tutorial panel
			final LinearLayout tutorialPanel = (LinearLayout) findViewById(R.id.game_view_tutorial);
			final TextView tutorialText = (TextView) findViewById(R.id.game_view_tutorial_text);
			final Button tutorialButton = (Button) findViewById(R.id.game_view_tutorial_button);
			tutorial = new Tutorial();
			// Redraws the tutorial panel for the current item. The button shows only for items
			// without a trigger, so those are the ones dismissed by tapping. A null item hides the
			// panel.
			tutorial.addTutorialListener(new TutorialListener() {
				@Override
				public void handleTutorial() {
					Item item = tutorial.getItem();
					if (item != null) {
						tutorialText.setText(item.getText());
						tutorialButton
								.setVisibility(item.getTrigger() == null ? View.VISIBLE
										: View.GONE);
						// A position other than TOP or BOTTOM keeps the previous gravity.
						if (item.getPosition() == Position.TOP) {
							tutorialPanel.setGravity(Gravity.TOP);
						} else if (item.getPosition() == Position.BOTTOM) {
							tutorialPanel.setGravity(Gravity.BOTTOM);
						}
						tutorialPanel.setVisibility(View.VISIBLE);
					} else {
						tutorialPanel.setVisibility(View.GONE);
					}
				}
			});
			tutorialButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					tutorial.proceed();
				}
			});
			// tutorial active?
			if (getIntent().getBooleanExtra(
					Tutorial.class.getName(),
					false)) {
				// Thirteen items: four opening pages with no trigger, eight pages that each wait
				// on a trigger, and a closing page with no trigger.
				List<Item> items = new ArrayList<Item>();
				items.add(new Item(getString(R.string.tutorial_intro),
						Position.TOP, null));
				items.add(new Item(getString(R.string.tutorial_goal),
						Position.TOP, null));
				items.add(new Item(getString(R.string.tutorial_panel1),
						Position.TOP, null));
				items.add(new Item(getString(R.string.tutorial_panel2),
						Position.TOP, null));

				items.add(new Item(getString(R.string.tutorial_start),
						Position.BOTTOM, Trigger.RUNNING));
				items.add(new Item(getString(R.string.tutorial_scroll),
						Position.BOTTOM, Trigger.AREA_2_VIEW));
				items.add(new Item(getString(R.string.tutorial_fill1),
						Position.BOTTOM, Trigger.FILL));
				items.add(new Item(getString(R.string.tutorial_fill2),
						Position.BOTTOM, Trigger.AREA_2_FILL));

				items.add(new Item(getString(R.string.tutorial_dig1),
						Position.BOTTOM, Trigger.DIGG));
				items.add(new Item(getString(R.string.tutorial_dig2),
						Position.BOTTOM, Trigger.AREA_2_MARCH));
				items.add(new Item(getString(R.string.tutorial_pickup),
						Position.TOP, Trigger.AREA_3_MARCH));
				items.add(new Item(getString(R.string.tutorial_rotate),
						Position.BOTTOM, Trigger.FINISHED));

				items.add(new Item(getString(R.string.tutorial_end),
						Position.BOTTOM, null));

				tutorial.setItems(items);
				// Clears the save after it has been loaded for the tutorial; handleStateChange
				// skips persisting while the tutorial is active, so tutorial play is never saved.
				ContentLoader.clearContent(this);
			}
			// setup tool buttons
			viewButton = (Button) findViewById(R.id.game_button_view);
			diggButton = (Button) findViewById(R.id.game_button_digg);
			fillButton = (Button) findViewById(R.id.game_button_fill);

			// Each tool listener changes the selection under the surface lock, so no frame runs
			// mid-change. It disables only the chosen button, so exactly one tool appears
			// selected.
			final OnClickListener viewListener = new OnClickListener() {
				@Override
				public void onClick(View view) {
					synchronized (surfaceHolder) {
						handler.setSelection(Selection.VIEW);
						viewButton.setEnabled(false);
						diggButton.setEnabled(true);
						fillButton.setEnabled(true);
					}
				}
			};
			// In tutorial mode the listener is wrapped so that a press also reports its trigger,
			// after the selection has changed.
			if (tutorial.isActive()) {
				viewButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						viewListener.onClick(view);
						tutorial.handle(Trigger.VIEW);
					}
				});
			} else {
				viewButton.setOnClickListener(viewListener);
			}
			// The starting enabled state mirrors the handler's selection; for example, a game
			// restored with DIGG selected starts with only the dig button disabled.
			viewButton.setEnabled(handler.getSelection() != Selection.VIEW);

			final OnClickListener diggListener = new OnClickListener() {
				@Override
				public void onClick(View view) {
					synchronized (surfaceHolder) {
						handler.setSelection(Selection.DIGG);
						viewButton.setEnabled(true);
						diggButton.setEnabled(false);
						fillButton.setEnabled(true);
					}
				}
			};
			if (tutorial.isActive()) {
				diggButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						diggListener.onClick(view);
						tutorial.handle(Trigger.DIGG);
					}
				});
			} else {
				diggButton.setOnClickListener(diggListener);
			}
			diggButton.setEnabled(handler.getSelection() != Selection.DIGG);

			final OnClickListener fillListener = new OnClickListener() {
				@Override
				public void onClick(View view) {
					synchronized (surfaceHolder) {
						handler.setSelection(Selection.FILL);
						viewButton.setEnabled(true);
						diggButton.setEnabled(true);
						fillButton.setEnabled(false);
					}
				}
			};
			if (tutorial.isActive()) {
				fillButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						fillListener.onClick(view);
						tutorial.handle(Trigger.FILL);
					}
				});
			} else {
				fillButton.setOnClickListener(fillListener);
			}
			fillButton.setEnabled(handler.getSelection() != Selection.FILL);
			// setup labels
			timeLabel = (TextView) findViewById(R.id.game_label_time);
			pointsLabel = (TextView) findViewById(R.id.game_label_points);
			levelLabel = (TextView) findViewById(R.id.game_label_level);
			minersLabel = (TextView) findViewById(R.id.game_label_miners);
			scoreLabel = (TextView) findViewById(R.id.game_label_score);
			// setup map panel
			mapPanel = (MapPanel) findViewById(R.id.game_map_panel);
			// Adds the view's scroll to the touch position and passes both the previous and the
			// current point to the handler.
			final OnTouchListener touchListener = new OnTouchListener() {
				private int x0;
				private int y0;

				public boolean onTouch(View view, MotionEvent event) {
					int x = Math.round(event.getX()) + view.getScrollX();
					int y = Math.round(event.getY()) + view.getScrollY();
					synchronized (surfaceHolder) {
						// DOWN starts with both points equal. MOVE sends the segment from the last
						// point and then advances that point, so consecutive moves chain. UP
						// reports the end against the last MOVE point.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							x0 = x;
							y0 = y;
							handler.handle(x0, y0, x, y, Action.DOWN);
						} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
							handler.handle(x0, y0, x, y, Action.MOVE);
							x0 = x;
							y0 = y;
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							handler.handle(x0, y0, x, y, Action.UP);
						}
					}
					// Gives up the CPU after the lock is released; the scheduler may treat this
					// only as a hint.
					Thread.yield();
					// Returning true consumes the event, which Android needs in order to keep
					// delivering MOVE and UP for the gesture.
					return true;
				}
			};
			if (tutorial.isActive()) {
				mapPanel.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						boolean returnValue = touchListener.onTouch(view,
								event);
						// Checked after the normal handling, so the test sees the scroll that this
						// touch just caused.
						if (handler.getScrollY() < -220) {
							tutorial.handle(Trigger.AREA_2_VIEW);
						}
						// Subtracts the handler's own scroll, so the thresholds below apply to the
						// scrolled content rather than to the view.
						int x = Math.round(event.getX())
								+ view.getScrollX()
								- handler.getScrollX();
						int y = Math.round(event.getY())
								+ view.getScrollY()
								- handler.getScrollY();
						if (x >= 334 && y >= 320) {
							tutorial.handle(Trigger.AREA_2_FILL);
						}
						return returnValue;
					}
				});
			} else {
				mapPanel.setOnTouchListener(touchListener);
			}
			mapPanel.init(handler);
			// setup sensors
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			// setup audio
			playAudio = Settings.isPlayAudio(this);
			if (playAudio) {
				fxLevelReady = MediaPlayer.create(this, R.raw.fx_level_ready);
				fxTimeNotify = MediaPlayer.create(this, R.raw.fx_time_notify);
				fxGamePass = MediaPlayer.create(this, R.raw.fx_game_pass);
				fxGameOver = MediaPlayer.create(this, R.raw.fx_game_over);
				fxCompleted = MediaPlayer.create(this, R.raw.fx_game_completed);
			}
			// setup ui handler
			uiHandler = new android.os.Handler();
			// setup surface view
			surfaceHolder = mapPanel.getHolder();
			// surfaceCreated, surfaceChanged and surfaceDestroyed reach this activity through this
			// registration.
			surfaceHolder.addCallback(this);
		} catch (IOException ex) {
			Output.error(ex);
			finish();
		}
	}

	/**
	 * Orientation updates arrive at game rate from each resume; onStop and onDestroy remove the
	 * listener.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// register listener
		sensorManager.registerListener(
				this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// unregister listener
		sensorManager.unregisterListener(this);
	}

	/**
	 * Undoes what onCreate built: it recycles the world map bitmap and drops the world's canvas
	 * and map data, the touch listener, the sensor listener and the media players.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// nothing was set up
		if (handler == null) {
			return;
		}
		// recycle map bitmap
		World world = handler.getGame().getWorld();
		world.getMap().recycle();
		// remove back references
		world.setCanvas(null);
		world.setMapData(null);
		mapPanel.setOnTouchListener(null);
		// unregister listener
		sensorManager.unregisterListener(this);
		// release mediaplayers
		if (playAudio) {
			fxLevelReady.release();
			fxLevelReady = null;
			fxTimeNotify.release();
			fxTimeNotify = null;
			fxGamePass.release();
			fxGamePass = null;
			fxGameOver.release();
			fxGameOver = null;
			fxCompleted.release();
			fxCompleted = null;
		}
		// clean up vms heap
		System.gc();
		System.runFinalization();
		System.gc();
	}

	/**
	 * All work is posted to the UI thread, so the Handler may call this from any thread while
	 * views are only touched there.
	 */
	public void handleStateChange() {
		uiHandler.post(new Runnable() {
			public void run() {
				State state = handler.getState();
				if (state != State.LOAD) {
					Game game = handler.getGame();
					// setup labels
					levelLabel.setText(String.valueOf(game.getLevelNr()));
					scoreLabel
							.setText(String.valueOf(game.getPlayer().getScore()));
					if (state == State.READY) {
						// play sound
						if (playAudio) {
							fxLevelReady.start();
						}
					} else if (state == State.PASSED) {
						// tutorial?
						if (!tutorial.isActive()) {
							// persist game state
							try {
								Content content = new Content();
								content.setGame(handler.getGame());
								ContentLoader.persistContent(GameActivity.this,
										content);
							} catch (IOException ex) {
								Output.error(ex);
							}
						}
						// tutorial
						tutorial.handle(Trigger.FINISHED);
						// play sound
						if (playAudio) {
							fxGamePass.start();
						}
					} else if (state == State.FAILED) {
						// tutorial?
						if (!tutorial.isActive()) {
							// persist game state
							try {
								Content content = new Content();
								content.setGame(handler.getGame());
								ContentLoader.persistContent(GameActivity.this,
										content);
							} catch (IOException ex) {
								Output.error(ex);
							}
						}
						// tutorial
						tutorial.handle(Trigger.FINISHED);
						// play sound
						if (playAudio) {
							fxGameOver.start();
						}
					} else if (state == State.COMPLETED) {
						// tutorial?
						if (!tutorial.isActive()) {
							// clear saved content
							ContentLoader.clearContent(GameActivity.this);
						}
						// tutorial?
						if (!tutorial.isActive()) {
							// store hiscore
							try {
								Statistic statistic = StatisticLoader
										.getStatistic(GameActivity.this);
								int score = game.getPlayer().getScore();
								// The high score only rises: with 1200 stored and a score of 900,
								// 1200 stays, though the statistic is still persisted.
								if (statistic.getHighScore() < score) {
									statistic.setHighScore(score);
								}
								StatisticLoader.persistStatistic(
										GameActivity.this, statistic);
							} catch (IOException ex) {
								Output.error(ex);
							}
						}
						// play sound
						if (playAudio) {
							fxCompleted.start();
						}
					} else if (state == State.EXIT) {
						finish();
					}
				} else {
					// In LOAD the level is built on the UI thread before proceed moves the handler
					// on; surfaceCreated posts this once, so a game still loading gets set up.
					Game game = handler.getGame();
					// loading the game
					GameCreator.setup(GameActivity.this, game);
					handler.proceed();
				}
			}
		});
	}

	/**
	 * Render loop; runs on the thread started in surfaceCreated until surfaceDestroyed clears the
	 * thread field.
	 */
	public void run() {
		final Runnable updater = new Runnable() {
			private long lastTimeLeft = 0;

			public void run() {
				Game game = handler.getGame();
				// set labels
				long timeLeft = (game.getGoal().getTimeLimit() - game
						.getWorld().getTime()) / 1000;
				timeLabel.setText(String.valueOf(timeLeft));
				int pointsLeft = game.getGoal().getPointsRequired()
						- game.getPoints();
				// Clamped so the label never shows a negative number once the goal is exceeded.
				if (pointsLeft < 0) {
					pointsLeft = 0;
				}
				pointsLabel.setText(String.valueOf(pointsLeft));
				minersLabel.setText(String.valueOf(game.getWorld().getMiners().aliveCount()));
				// play time info when ten sec left
				if (timeLeft <= 10 && lastTimeLeft > 10) {
					if (playAudio) {
						fxTimeNotify.start();
					}
				}
				lastTimeLeft = timeLeft;
			}
		};
		Runnable uiUpdater;

		if (tutorial.isActive()) {
			// Does the same label update, then checks tutorial triggers on the UI thread while
			// RUNNING, testing each miner's x against fixed ranges.
			uiUpdater = new Runnable() {
				public void run() {
					updater.run();
					// check tutorial trigger
					if (handler.getState() == State.RUNNING) {
						tutorial.handle(Trigger.RUNNING);
						MinerList miners = handler.getGame().getWorld()
								.getMiners();
						for (int i = 0; i < miners.size(); i++) {
							Miner miner = miners.get(i);
							int x = miner.getX();
							if (x >= 266 && x < 300) {
								tutorial.handle(Trigger.AREA_2_MARCH);
							} else if (x >= 425) {
								tutorial.handle(Trigger.AREA_3_MARCH);
							}
						}
					}
				}
			};
		} else {
			uiUpdater = updater;
		}
		// Fixed schedule: next advances by 100 ms per pass from the start, so a slow frame
		// shortens the following sleep instead of causing drift. If frames fall behind, the delay
		// stays at zero or below and passes run back to back until they catch up.
		long next = SystemClock.uptimeMillis() + 100;
		int counter = 0;
		Thread me = Thread.currentThread();
		while (thread == me) {
			Canvas canvas = null;
			try {
				// lockCanvas can return null; the finally block only unlocks and posts a canvas
				// that was actually obtained.
				canvas = surfaceHolder.lockCanvas(null);
				synchronized (surfaceHolder) {
					// Two game updates for each drawn frame.
					handler.update();
					handler.update();
					mapPanel.render(canvas);
				}
			} finally {
				if (canvas != null) {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
			// Labels refresh every fifth pass, about twice a second at 100 ms per pass.
			if (counter % 5 == 0) {
				uiHandler.post(uiUpdater);
			}
			try {
				long delay = next - SystemClock.uptimeMillis();
				if (delay > 0) {
					Thread.sleep(delay);
				}
				next += 100;
			} catch (InterruptedException ex) {
				Output.error(ex);
			}
			counter++;
		}
	}

	// implementation of SensorEventListener

	public void onSensorChanged(SensorEvent event) {
		// Pitch beyond ±20 degrees picks LEFT or RIGHT; otherwise the sign of roll picks TOP (at
		// or below 0) or BOTTOM. For example, pitch 5 and roll -30 give TOP.
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			float roll = event.values[2];
			float pitch = event.values[1];
			if (pitch > 20) {
				handler.setOrientation(Orientation.LEFT);
			} else if (pitch < -20) {
				handler.setOrientation(Orientation.RIGHT);
			} else if (roll <= 0) {
				handler.setOrientation(Orientation.TOP);
			} else {
				handler.setOrientation(Orientation.BOTTOM);
			}
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// implementation of SurfaceHolder.Callback

	public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
			int width, int height) {
		// Passes the new surface size and the user's action offset setting to the handler; this
		// can be called again whenever the surface changes.
		handler.init(width, height, Settings.getActionOffset(this));
	}

	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// The listener is added and the current state is posted before the thread starts, so a
		// game still in LOAD gets built.
		handler.addHandlerListener(this);
		handleStateChange();
		thread = new Thread(this);
		// Highest priority for the render thread, which does the drawing and game updates.
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Clearing the field makes the render loop exit after its current frame, which is waited
		// for so that nothing draws once the surface is gone. The listener is removed so no state
		// changes are posted while there is no surface.
		Thread renderThread = thread;
		thread = null;
		handler.removeHandlerListener(this);
		if (renderThread != null) {
			try {
				renderThread.join();
			} catch (InterruptedException ex) {
				Output.error(ex);
			}
		}
	}

}
