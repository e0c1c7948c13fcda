/*
 * Saves and restores the player's progress to one private app file using DataOutputStream and
 * DataInputStream. The file holds the score, the current level id, the level count, and for each
 * level two UTF strings and seven ints. getContent reads fields in exactly the order
 * persistContent writes them, so the two methods must change together. hasContent only checks that
 * the file can be opened, and clearContent deletes it.
 */
package com.valrelor.android.manager;

import android.content.Context;

import com.valrelor.core.model.Game;
import com.valrelor.core.model.Goal;
import com.valrelor.core.model.Level;
import com.valrelor.core.model.LevelList;
import com.valrelor.core.model.Player;
import com.valrelor.core.model.World;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ContentLoader {
    private static final String FILE_NAME = "content.data";

    private ContentLoader() {
    }

    /**
     * Rebuilds a Game from the saved fields. A missing or truncated file makes openFileInput or a
     * read method throw an IOException, such as an EOFException, which reaches the caller after
     * the stream is closed.
     */
    public static Content getContent(Context context) throws IOException {
        DataInputStream inputStream = null;
        try {
            inputStream = new DataInputStream(context.openFileInput(FILE_NAME));
            Content content = new Content();
            Game game = new Game();

            Player player = new Player();
            player.setScore(inputStream.readInt());
            game.setPlayer(player);

            // Only the score, level id and level list come from the file. The Goal and World start
            // as new objects here.
            Goal goal = new Goal();
            game.setGoal(goal);
            World world = new World();
            game.setWorld(world);
            game.setLevelId(inputStream.readInt());
            
            LevelList levels = new LevelList();
            // levelCount tells how many level records follow. A count of 0 gives an empty
            // LevelList.
            int levelCount = inputStream.readInt();
            for (int i = 0; i < levelCount; i++) {
                Level level = new Level();
                
                level.setName(inputStream.readUTF());
                level.setGoal(inputStream.readUTF());
                level.setMinerSize(inputStream.readInt());
                level.setMinerX(inputStream.readInt());
                level.setMinerY(inputStream.readInt());
                level.setMinerDirection(inputStream.readInt());
                level.setMinerSpacing(inputStream.readInt());
                level.setDropX(inputStream.readInt());
                level.setDropY(inputStream.readInt());
                
                levels.add(level);
            }
            game.setLevels(levels);
            
            content.setGame(game);

            return content;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Returns false if opening the file throws anything. Errors while closing it are ignored.
     */
    public static boolean hasContent(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.openFileInput(FILE_NAME);
        } catch (Exception e) {
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return true;
    }

    /**
     * Writes the same field order that getContent reads. writeUTF throws UTFDataFormatException
     * for a string whose encoded form exceeds 65535 bytes.
     */
    public static void persistContent(Context context, Content content) throws IOException {
        DataOutputStream outputStream = null;
        try {
            // MODE_PRIVATE replaces any previous file rather than appending to it.
            outputStream = new DataOutputStream(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE));
            Game game = content.getGame();

            Player player = game.getPlayer();
            outputStream.writeInt(player.getScore());
            
            outputStream.writeInt(game.getLevelId());
            
            LevelList levels = game.getLevels();
            outputStream.writeInt(levels.size());
            for (int i = 0; i < levels.size(); i++) {
                Level level = levels.get(i);
                outputStream.writeUTF(level.getName());
                outputStream.writeUTF(level.getGoal());
                outputStream.writeInt(level.getMinerSize());
                outputStream.writeInt(level.getMinerX());
                outputStream.writeInt(level.getMinerY());
                outputStream.writeInt(level.getMinerDirection());
                outputStream.writeInt(level.getMinerSpacing());
                outputStream.writeInt(level.getDropX());
                outputStream.writeInt(level.getDropY());
            }
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }

    }

    /**
     * The deleteFile result is ignored, so clearing when no file exists does nothing.
     */
    public static void clearContent(Context context) {
        context.deleteFile(FILE_NAME);
    }
}
