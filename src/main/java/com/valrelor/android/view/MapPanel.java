/*
 * Draws the game screen onto a SurfaceView from state held by a Handler. init must run first: it
 * stores the handler, builds the text paints and decodes every sprite bitmap, loading miner
 * sprites by resource names built from character codes. render then reads the world, game state,
 * scroll offset, orientation and cursor from the handler and draws the map, a blinking altar at
 * the drop, animated miners, a crosshair, scroll arrows and a state overlay, in that order.
 * onDetachedFromWindow recycles the bitmaps, so render cannot draw them afterwards.
 */
package com.valrelor.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.valrelor.android.R;
import com.valrelor.android.control.Handler;
import com.valrelor.android.control.Handler.State;
import com.valrelor.core.model.Drop;
import com.valrelor.core.model.Item;
import com.valrelor.core.model.Miner;
import com.valrelor.core.model.MinerList;
import com.valrelor.core.model.World;

public class MapPanel extends SurfaceView {

	/**
	 * Set only by init; render reads the game, state, scroll offset, orientation and cursor
	 * through it on every frame.
	 */
	private Handler handler;

	private Paint infoPaint;
	private Paint subInfoPaint;
	private Paint pointsPaint;

	private Bitmap arrowUp;
	private Bitmap arrowDown;
	private Bitmap crossX;
	private Bitmap crossY;
	private Bitmap altar;
	private Bitmap altarArrow;
	/**
	 * Indexed [orientation ordinal][side][animation slot]. render picks minerN, minerG, minerR or
	 * minerD by the carried item: none, GOLD, RUBIDIUM or LIFE_WATER.
	 */
	private Bitmap minerN[][][];
	private Bitmap minerG[][][];
	private Bitmap minerR[][][];
	private Bitmap minerD[][][];
	/**
	 * Indexed [orientation ordinal][death frame 0..4].
	 */
	private Bitmap minerDeath[][];

	public MapPanel(Context context) {
		super(context);
	}

	public MapPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(Handler handler) {
		this.handler = handler;

		infoPaint = new Paint();
		infoPaint.setAntiAlias(true);
		infoPaint.setTextSize(32);
		infoPaint.setFakeBoldText(true);
		infoPaint.setTextAlign(Align.CENTER);

		subInfoPaint = new Paint();
		subInfoPaint.setAntiAlias(true);
		subInfoPaint.setTextSize(14);
		subInfoPaint.setFakeBoldText(false);
		subInfoPaint.setTextAlign(Align.CENTER);

		pointsPaint = new Paint();
		pointsPaint.setAntiAlias(true);
		pointsPaint.setTextSize(48);
		pointsPaint.setFakeBoldText(true);
		pointsPaint.setTextAlign(Align.CENTER);

		arrowUp = BitmapFactory.decodeResource(getResources(),
				R.drawable.arrow_up);
		arrowDown = BitmapFactory.decodeResource(getResources(),
				R.drawable.arrow_down);

		crossX = BitmapFactory
				.decodeResource(getResources(), R.drawable.cross_x);
		crossY = BitmapFactory
				.decodeResource(getResources(), R.drawable.cross_y);

		altar = BitmapFactory.decodeResource(getResources(), R.drawable.altar);
		altarArrow = BitmapFactory.decodeResource(getResources(),
				R.drawable.altar_arrow);

		char[] sides = { 'l', 'r' };
		char[] colors = { 't', 'b', 'l', 'r' };
		// frames 3, 4 and 7 reuse the images of the frames they map to
		int[] frames = { 2, 3, 4, 1, 0, 1, 0, 5 };

		// The first dimension has four entries, one per code in colors, and render indexes it by
		// the orientation ordinal.
		minerN = new Bitmap[colors.length][sides.length][frames.length];
		minerG = new Bitmap[colors.length][sides.length][frames.length];
		minerR = new Bitmap[colors.length][sides.length][frames.length];
		minerD = new Bitmap[colors.length][sides.length][frames.length];
		for (int i = 0; i < colors.length; i++) {
			for (int j = 0; j < sides.length; j++) {
				for (int k = 0; k < frames.length; k++) {
					// Aliasing only works because each aliased slot points to a lower slot that is
					// already loaded (3 to 1, 4 to 0, 7 to 5). Slots 0 to 7 therefore show images
					// 2,3,4,3,2,1,0,1, a back-and-forth cycle drawn from five decoded images.
					if (k == 3 || k == 4 || k == 7) {
						minerN[i][j][k] = minerN[i][j][frames[k]];
						minerG[i][j][k] = minerG[i][j][frames[k]];
						minerR[i][j][k] = minerR[i][j][frames[k]];
						minerD[i][j][k] = minerD[i][j][frames[k]];
					} else {
						// For i=0, j=0, k=0 this builds "miner_image_l2nt"; the letter before the
						// color code picks the item variant.
						String name = new StringBuffer("miner_image_").append(
								sides[j]).append(frames[k]).append("n").append(
								colors[i]).toString();
						// The drawable is looked up by name under a fixed package name, so a
						// renamed package or a missing drawable breaks this lookup.
						int id = getResources().getIdentifier(name, "drawable",
								"com.valrelor.android");
						minerN[i][j][k] = BitmapFactory.decodeResource(
								getResources(), id);

						name = new StringBuffer("miner_image_").append(
								sides[j]).append(frames[k]).append("g").append(
								colors[i]).toString();
						id = getResources().getIdentifier(name, "drawable",
								"com.valrelor.android");
						minerG[i][j][k] = BitmapFactory.decodeResource(
								getResources(), id);

						name = new StringBuffer("miner_image_").append(
								sides[j]).append(frames[k]).append("r").append(
								colors[i]).toString();
						id = getResources().getIdentifier(name, "drawable",
								"com.valrelor.android");
						minerR[i][j][k] = BitmapFactory.decodeResource(
								getResources(), id);

						name = new StringBuffer("miner_image_").append(
								sides[j]).append(frames[k]).append("d").append(
								colors[i]).toString();
						id = getResources().getIdentifier(name, "drawable",
								"com.valrelor.android");
						minerD[i][j][k] = BitmapFactory.decodeResource(
								getResources(), id);
					}
				}
			}
		}

		// Unlike the walking sprites, each death frame is decoded once, with no side dimension.
		minerDeath = new Bitmap[colors.length][5];
		for (int i = 0; i < colors.length; i++) {
			for (int j = 0; j < 5; j++) {
				String name = new StringBuffer("miner_image_death").append(j)
						.append(colors[i]).toString();
				int id = getResources().getIdentifier(name, "drawable",
						"com.valrelor.android");
				minerDeath[i][j] = BitmapFactory.decodeResource(getResources(),
						id);
			}
		}
	}

	@Override
	protected boolean onSetAlpha(int alpha) {
		// Returning true tells the view system that this view handles alpha itself. The alpha
		// value is not used here.
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Recycling frees the pixel memory, so any render call after this needs init to run again
		// first.
		arrowUp.recycle();
		arrowDown.recycle();
		crossX.recycle();
		crossY.recycle();
		altar.recycle();
		altarArrow.recycle();
		
		// Aliased slots share bitmaps with other slots, so the same Bitmap is recycled more than
		// once here.
		for (int i = 0; i < minerN.length; i++) {
			for (int j = 0; j < minerN[0].length; j++) {
				for (int k = 0; k < minerN[0][0].length; k++) {
					minerN[i][j][k].recycle();
					minerG[i][j][k].recycle();
					minerR[i][j][k].recycle();
					minerD[i][j][k].recycle();
				}
			}
		}
		
		for (int i = 0; i < minerDeath.length; i++) {
			for (int j = 0; j < minerDeath[0].length; j++) {
				minerDeath[i][j].recycle();
			}
		}

		System.gc();
		System.runFinalization();
		System.gc();
	}

	public void render(Canvas canvas) {
		// If the world has no map yet, nothing at all is drawn for this frame.
		Bitmap worldMap = handler.getGame().getWorld().getMap();

		if (worldMap != null) {
			State state = handler.getState();

			if (state == State.LOAD || state == State.EXIT) {
				canvas.drawARGB(255, 0, 0, 0);
			} else {
				World world = handler.getGame().getWorld();
				int originX = handler.getScrollX();
				int originY = handler.getScrollY();

				// The scroll offset is the map's top-left position on screen, and every sprite
				// below is placed relative to it.
				canvas.drawBitmap(worldMap, originX, originY, null);

				Drop drop = world.getDrop();
				// The altar blinks once per second: for example, a time ending in 750 ms draws the
				// altar and 250 ms draws altarArrow, which sits 11 pixels higher.
				long diff = System.currentTimeMillis() % 1000;
				if (diff >= 500) {
					canvas.drawBitmap(altar, originX - 14 + drop.getX(), originY
							- 11 + drop.getY(), null);
				} else {
					canvas.drawBitmap(altarArrow, originX - 14 + drop.getX(),
							originY - 22 + drop.getY(), null);
				}

				MinerList miners = world.getMiners();
				int orientation = handler.getOrientation().ordinal();
				for (int q = 0; q < miners.size(); q++) {
					Miner miner = miners.get(q);
					int modeIteration = miner.getModeIteration();
					if (miner.isVisible()) {
						Bitmap bitmap = null;
						if (miner.isAlive()) {
							int side;
							// Orientations 0 and 1 use horizontal speed and 2 and 3 use vertical
							// speed. For example, orientation 0 with VX 2 gives side 0, then the
							// flip makes it side 1. A speed of zero counts as side 1 before any
							// flip.
							if (orientation < 2) {
								side = miner.getVX() > 0 ? 0 : 1;
								if (orientation == 0) {
									side = 1 - side;
								}
							} else {
								side = miner.getVY() > 0 ? 0 : 1;
								if (orientation == 3) {
									side = 1 - side;
								}
							}
							// Each slot holds for two iterations and the cycle repeats every 16:
							// modeIteration 21 gives 10 % 8 = 2.
							int index = (modeIteration >> 1) % 8;
							if (miner.getItem() == null) {
								bitmap = minerN[orientation][side][index];
							} else if (miner.getItem() == Item.GOLD) {
								bitmap = minerG[orientation][side][index];
							} else if (miner.getItem() == Item.RUBIDIUM) {
								bitmap = minerR[orientation][side][index];
							} else if (miner.getItem() == Item.LIFE_WATER) {
								bitmap = minerD[orientation][side][index];
							}
						} else {
							// Five death frames, two iterations each; from modeIteration 10 on, a
							// dead miner is no longer drawn.
							if (modeIteration < 10) {
								int index = modeIteration / 2;
								bitmap = minerDeath[orientation][index];
							}
						}
						if (bitmap != null) {
							int x = 0;
							int y = 0;
							// These fixed offsets per orientation position the sprite relative to
							// the miner's point; any other ordinal skips the miner.
							switch (orientation) {
							case 0:
								x = originX - 3 + miner.getX();
								y = originY - 1 + miner.getY();
								break;
							case 1:
								x = originX - 3 + miner.getX();
								y = originY - 9 + miner.getY();
								break;
							case 2:
								x = originX - 1 + miner.getX();
								y = originY - 3 + miner.getY();
								break;
							case 3:
								x = originX - 9 + miner.getX();
								y = originY - 3 + miner.getY();
								break;
							default:
								continue;
							}
							canvas.drawBitmap(bitmap, x, y, null);
						}
					}
				}

				int cursorX = handler.getActionX();
				// Integer.MIN_VALUE marks that there is no cursor; otherwise the two cross bitmaps
				// are drawn 80 pixels left of and above the touch point.
				if (cursorX != Integer.MIN_VALUE) {
					int cursorY = handler.getActionY();
					canvas.drawBitmap(crossX, originX + cursorX - 80, originY
							+ cursorY, null);
					canvas.drawBitmap(crossY, originX + cursorX, originY
							+ cursorY - 80, null);
				}

				// A negative origin means part of the map lies above the screen. The second test
				// shows the down arrow when the map's lower edge is below the screen bottom.
				if (originY < 0) {
					canvas.drawBitmap(arrowUp, getWidth() / 2 - 19, 2, null);
				}
				if (originY > getHeight() - world.getHeight()) {
					canvas.drawBitmap(arrowDown, getWidth() / 2 - 19,
							getHeight() - 12, null);
				}

				// Any state other than RUNNING dims the screen with a translucent black layer
				// before the text is drawn.
				if (handler.getState() != State.RUNNING) {
					canvas.drawARGB(160, 0, 0, 0);
					if (state != State.COMPLETED) {
						String text = null;
						if (state == State.READY) {
							text = getContext().getString(R.string.text_level_ready);
						} else if (state == State.PASSED) {
							text = getContext().getString(R.string.text_level_passed);
						} else if (state == State.FAILED) {
							text = getContext().getString(R.string.text_level_failed);
						}
						int x = getWidth() / 2;
						int y = getHeight() / 2;
						infoPaint.setColor(Color.BLACK);
						// Each line of text gets a black outline from four copies shifted one
						// pixel diagonally, then the colored text is drawn on top.
						canvas.drawText(text, x - 1, y - 1, infoPaint);
						canvas.drawText(text, x - 1, y + 1, infoPaint);
						canvas.drawText(text, x + 1, y - 1, infoPaint);
						canvas.drawText(text, x + 1, y + 1, infoPaint);
						infoPaint.setColor(Color.WHITE);
						canvas.drawText(text, x, y, infoPaint);

						text = getContext().getString(R.string.text_touch_screen);
						y += 34;
						subInfoPaint.setColor(Color.BLACK);
						canvas.drawText(text, x - 1, y - 1, subInfoPaint);
						canvas.drawText(text, x - 1, y + 1, subInfoPaint);
						canvas.drawText(text, x + 1, y - 1, subInfoPaint);
						canvas.drawText(text, x + 1, y + 1, subInfoPaint);
						subInfoPaint.setColor(Color.WHITE);
						canvas.drawText(text, x, y, subInfoPaint);
					} else {
						String text = getContext().getString(R.string.text_game_completed);
						int x = getWidth() / 2;
						// The completed screen shifts the title 20 pixels up, then places the
						// score 54 pixels below it in yellow.
						int y = getHeight() / 2 - 20;
						infoPaint.setColor(Color.BLACK);
						canvas.drawText(text, x - 1, y - 1, infoPaint);
						canvas.drawText(text, x - 1, y + 1, infoPaint);
						canvas.drawText(text, x + 1, y - 1, infoPaint);
						canvas.drawText(text, x + 1, y + 1, infoPaint);
						infoPaint.setColor(Color.WHITE);
						canvas.drawText(text, x, y, infoPaint);

						text = String.valueOf(handler.getGame().getPlayer()
								.getScore()) + " "
								+ getContext().getString(R.string.text_points);
						y += 54;
						pointsPaint.setColor(Color.BLACK);
						canvas.drawText(text, x - 1, y - 1, pointsPaint);
						canvas.drawText(text, x - 1, y + 1, pointsPaint);
						canvas.drawText(text, x + 1, y - 1, pointsPaint);
						canvas.drawText(text, x + 1, y + 1, pointsPaint);
						pointsPaint.setColor(Color.YELLOW);
						canvas.drawText(text, x, y, pointsPaint);
					}
				}
			}
		}
	}
}
