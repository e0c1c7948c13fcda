/*
 * Builds a Game with a fixed level list, then prepares the current level before play. `create`
 * starts at level 0. `setup` resets points and time, reads the level's goal, spawns staggered
 * miners, places the drop and paints the level's drawable into a shared map bitmap and its pixel
 * array. `levelUp` and `levelAgain` adjust the player score between levels.
 */
package com.valrelor.core.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.valrelor.core.model.Drop;
import com.valrelor.core.model.Game;
import com.valrelor.core.model.Goal;
import com.valrelor.core.model.Level;
import com.valrelor.core.model.LevelList;
import com.valrelor.core.model.Miner;
import com.valrelor.core.model.MinerList;
import com.valrelor.core.model.Player;
import com.valrelor.core.model.World;

public class GameCreator {
	private GameCreator() {
		
	}

	/**
	 * Entries come in groups of nine, each starting with a level name, and the array ends with
	 * null.
	 */
	private static final String LEVELS[] = { 
		"level_039", "0,180,1", "1", "16", "6", "1", "20", "434", "59",
		"level_036", "0,180,1", "1", "16", "6", "1", "20", "434", "59",
		"level_038", "0,180,1", "1", "16", "6", "1", "20", "434", "59",
		"level_037", "0,180,3", "3", "16", "6", "1", "20", "434", "59",
		"level_040", "0,240,1", "1", "16", "6", "1", "20", "434", "59",
		"level_035", "0,240,1", "1", "16", "6", "1", "20", "434", "59",
		"level_005", "0,300,4", "2", "16", "6", "1", "20", "434", "59",
		"level_103", "0,420,3", "3", "16", "6", "1", "20", "434", "59",
		"level_014", "0,300,4", "4", "16", "6", "1", "20", "434", "59",
		"level_101", "0,360,5", "5", "16", "6", "1", "20", "434", "59",
		null
	};

	private static final String TUTORIAL[] = {
		"level_tutorial", "0,2000,1", "3", "16", "6", "1", "20", "434", "59",
		null
	};

	public static Game create(boolean tutorial) {
		Game game = new Game();
		game.setPlayer(new Player());
		game.setGoal(new Goal());
		game.setWorld(new World());
		game.setLevelId(0);
		if (tutorial)
			game.setLevels(LevelList.create(TUTORIAL));
		else
			game.setLevels(LevelList.create(LEVELS));
		return game;
	}

	public static void setup(Context context, Game game) {
		
		game.setPoints(0);

		World world = game.getWorld();
		// The 480x960 map, its canvas and pixel array are created once and reused by every later
		// `setup` call.
		if (world.getMap() == null) {
			int w = 480, h = 960;
			Bitmap map = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			world.setMap(map);
			world.setCanvas(new Canvas(map));
			world.setMapData(new int[h * w]);
		}
		world.setTime(0L);

		Level level = game.getLevels().get(game.getLevelId());

		Goal goal = game.getGoal();
		String goalFields[] = level.getGoal().split(",");
		// The goal string is split on commas, so "0,180,1" gives a limit of 180 * 1000 = 180000
		// and requires 1 point.
		goal.setTimeLimit(Integer.parseInt(goalFields[1]) * 1000);
		goal.setPointsRequired(Integer.parseInt(goalFields[2]));

		MinerList miners = new MinerList();
		int size = level.getMinerSize();
		int x = level.getMinerX();
		int y = level.getMinerY();
		int vx = level.getMinerDirection();
		int spacing = level.getMinerSpacing();
		Miner miner;
		for (int i = 0; i < size; i++) {
			miner = new Miner();
			miner.setMode(Miner.Mode.INTRO);
			// Miner starts are staggered: with spacing 20, miners 0, 1 and 2 begin at iterations
			// 0, 20 and 40.
			miner.setModeIteration(i * spacing);
			miner.setX(x);
			miner.setY(y);
			miner.setVX(vx);
			miner.setVY(1);
			miner.setItem(null);
			miners.add(miner);
		}
		world.setMiners(miners);

		int dropX = level.getDropX();
		int dropY = level.getDropY();
		Drop drop = new Drop();
		drop.setX(dropX);
		drop.setY(dropY);
		world.setDrop(drop);

		// The drawable is found by the level name, so each name needs a matching image resource.
		int id = context.getResources().getIdentifier(level.getName(),
				"drawable", "com.valrelor.android");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap template = BitmapFactory.decodeResource(context.getResources(),
				id, options);
		// World size comes from the image, so only that area of the map is copied into the pixel
		// array, one row of width pixels per stride.
		world.setWidth(template.getWidth());
		world.setHeight(template.getHeight());

		Canvas canvas = world.getCanvas();
		canvas.drawBitmap(template, 0.0F, 0.0F, null);
		world.getMap().getPixels(world.getMapData(), 0, world.getWidth(), 0, 0,
				world.getWidth(), world.getHeight());

		// The template is already drawn onto the map, so its pixels can be freed.
		template.recycle();
	}

	public static void levelUp(Game game) {
		// The goal score is computed before the level id advances.
		game.getPlayer().setScore(
				game.getPlayer().getScore() + game.getGoal().getScore(game));
		game.setLevelId(game.getLevelId() + 1);
	}

	public static void levelAgain(Game game) {
		// A retry costs 5 points, with no floor at zero.
		game.getPlayer().setScore(game.getPlayer().getScore() - 5);
	}
}
