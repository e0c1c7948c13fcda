/*
 * Advances the game by one tick. It moves the world clock forward, then goes once through the
 * miner list. Each miner first takes a step of its mode: an INTRO countdown, a KILL counter, or
 * jump, fall and walk movement. Then its item is handled. Movement reads a flat map array with bit
 * flags for open, deadly and item cells. The orientation argument picks which side acts as the
 * floor, so the four orientation branches are the same rules turned or mirrored. After moving, an
 * empty-handed miner that moved looks ahead for an item cell, clears that cell's 3x3 block in the
 * array and the bitmap, and takes the item. A carrier near the drop point hands its item in for
 * points, its own death or a new miner. Mode and mode iteration together form each miner's state,
 * and every mode change made here also resets the iteration to 0.
 */
package com.valrelor.core.manager;

import android.graphics.Bitmap;

import com.valrelor.android.control.Handler;
import com.valrelor.core.model.Drop;
import com.valrelor.core.model.Game;
import com.valrelor.core.model.Item;
import com.valrelor.core.model.Miner;
import com.valrelor.core.model.MinerList;
import com.valrelor.core.model.Pixel;
import com.valrelor.core.model.World;

/**
 * This class updates the game. It does AI for the characters.
 */
public class GameUpdater
{
  /**
   * Holds no state; the private constructor keeps the class from being instantiated, so update is
   * only called statically.
   */
  private GameUpdater()
    {
    }

  /**
   * Updates the game based on everything.
   *
   * @param game Game to update
   * @param ori  Orientation of the game
   */
  public static void update(Game game, Handler.Orientation ori)
    {
    World world = game.getWorld();
    Bitmap bmp = world.getMap();
    // Map cells are read and written through this flat array, indexed x + y * worldWidth; the
    // bitmap is brought in line with it only where an item block is cleared below.
    int data[] = world.getMapData();
    int worldWidth = world.getWidth();
    int worldHeight = world.getHeight();

    // Per-tick rise of a jump, indexed by mode iteration: 13 ones then 15 zeros, 28 entries. A
    // jump climbs one cell away from the floor on each of its first 13 ticks, then moves only
    // along the walk axis, and returns to WALK once the iteration reaches 28, unless something
    // ends it earlier.
    final int[] jump = new int[]{
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        1, 1, 1, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,};

    // The drop point is read once, before any miner moves, and compared with carriers at the end
    // of each miner's update.
    Drop drop = world.getDrop();
    final int dropX = drop.getX();
    final int dropY = drop.getY();

    // The clock advances by one fixed step per call, whether or not there are any miners.
    world.setTime(world.getTime() + World.TIME_STEP);

    MinerList minerList = world.getMiners();
    for (int i = 0; i < minerList.size(); ++i)
      {
      Miner miner = minerList.get(i);
      Miner.Mode mode = miner.getMode();
      // Position before this tick's move; comparing with it afterwards tells the pickup code
      // whether, and in which direction, the miner moved along x or y.
      int oldX = miner.getX();
      int oldY = miner.getY();

      // INTRO counts its iteration down by one per tick and switches to WALK on the tick it is
      // already at zero or below, so a miner entering with iteration 0 leaves INTRO on its first
      // update.
      if (mode == Miner.Mode.INTRO)
        {
        int modeIter = miner.getModeIteration();
        if (modeIter <= 0)
          {
          miner.setMode(Miner.Mode.WALK);
          miner.setModeIteration(0);
          }
        else
          {
          miner.setModeIteration(--modeIter);
          }
        }
      else if (mode == Miner.Mode.KILL)
        {
        // KILL does no movement; it only counts the ticks since the miner entered it.
        miner.setModeIteration(miner.getModeIteration() + 1);
        }
      else //everything else
        {
        // The orientation names the floor side: BOTTOM pulls toward larger y, TOP toward smaller
        // y, LEFT toward smaller x, RIGHT toward larger x. An orientation matching none of the
        // four leaves these miners where they are.
        if (ori == Handler.Orientation.BOTTOM)
          {
          if (mode == Miner.Mode.JUMP)
            {
            // The iteration indexes the jump table; once it is past the end, the jump is over.
            int modeIter = miner.getModeIteration();
            if (modeIter >= jump.length)
              {
              miner.setMode(Miner.Mode.WALK);
              miner.setModeIteration(0);
              }
            else
              {
              int posX = miner.getX();
              int posY = miner.getY();

              int velX = miner.getVX();
              // A negated table value moves toward smaller y, away from the BOTTOM floor:
              // iteration 5 gives velY -1 and iteration 20 gives 0.
              int velY = -jump[modeIter];

              // Hitting a side edge ends the jump and turns the miner, so its next walk step heads
              // back into the world.
              if (posX + velX <= 0 || posX + velX >= worldWidth - 1)
                {
                miner.setMode(Miner.Mode.WALK);
                velX = -velX;
                miner.setVX(velX);
                miner.setModeIteration(0);
                }
              else if (posY + velY <= 0 || posY + velY >= worldHeight - 1)
                {
                // Reaching the top or bottom border ends the jump without turning the miner.
                miner.setMode(Miner.Mode.WALK);
                miner.setModeIteration(0);
                }
              else
                {
                // Only the local copy moves; the miner's position is written back just when the
                // target cell is open.
                posX += velX;

                // The target cell decides the outcome. An open cell (low bit set) continues the
                // jump diagonally, a deadly cell (BIT_DEATH) kills, and anything else ends the
                // jump where the miner stands.
                if ((data[posX + (posY + velY) * worldWidth] & Pixel.BIT_TUNNEL) != 0)
                  {
                  miner.setX(posX);
                  miner.setY(posY + velY);
                  miner.setModeIteration(modeIter + 1);
                  }
                else if ((data[posX + (posY + velY) * worldWidth] & Pixel.BIT_DEATH) != 0)
                  {
                  miner.setMode(Miner.Mode.KILL);
                  miner.setModeIteration(0);
                  }
                else
                  {
                  miner.setMode(Miner.Mode.WALK);
                  miner.setModeIteration(0);
                  }
                }
              }
            }
          else
            {
            // Not jumping. The checks run in order: open floor cell, deadly floor, landing from a
            // fall, a 1 in 377 chance to idle, side-edge turn, then the walk scan. The first match
            // wins, so a miner over an open cell falls rather than walks.
            int modeIter = miner.getModeIteration();
            int posX = miner.getX();
            int posY = miner.getY();
            int velX = miner.getVX();

            // The floor cell is open and the row below is still short of the last row, so the
            // miner falls one cell. A fresh fall starts counting at 0, and an ongoing fall adds
            // one per tick.
            if ((data[posX + (posY + 1) * worldWidth] & Pixel.BIT_TUNNEL) != 0 &&
                posY + 1 < worldHeight - 1)
              {
              if (mode == Miner.Mode.FALL)
                {
                miner.setModeIteration(modeIter + 1);
                miner.setY(posY + 1);
                }
              else
                {
                miner.setMode(Miner.Mode.FALL);
                miner.setModeIteration(0);
                miner.setY(posY + 1);
                }
              }
            else if ((data[posX + (posY + 1) * worldWidth] & Pixel.BIT_DEATH) != 0)
              {
              miner.setMode(Miner.Mode.KILL);
              miner.setModeIteration(0);
              }
            else if (mode == Miner.Mode.FALL)
              {
              // On landing, the iteration holds the fall ticks after the first, so a fall of n
              // cells leaves n - 1. A fall of 101 cells leaves 100 and the miner survives; a fall
              // of 102 leaves 101 and it dies.
              if (modeIter > 100)
                {
                miner.setMode(Miner.Mode.KILL);
                miner.setModeIteration(0);
                }
              else
                {
                miner.setMode(Miner.Mode.WALK);
                miner.setModeIteration(0);
                }
              }
            else if ((int) (Math.random() * 377) == 0)
              {
              //now and then stand still for a tick
              }
            else if ((posX + velX <= 0) || (posX + velX >= worldWidth - 1))
              {
              // The next step would reach the side border, so the miner turns around in place and
              // makes no move this tick.
              velX = -velX;
              miner.setVX(velX);
              miner.setModeIteration(0);
              }
            else
              {
              //scan for viable positions while jumping
              posX += velX;
              // Stays true if no row checked in the next column is open or deadly, or if every row
              // checked lay outside the border.
              boolean nowhereToJump = true;
              // Rows are tried from 4 below to 5 above the miner, lowest first, so the miner takes
              // the lowest open cell in the next column. For example, with open cells at +2 and -1
              // it steps down two rows.
              for (int jumpPos = 4; jumpPos >= -5; --jumpPos)
                {
                final int yPlusJump = posY + jumpPos;
                if (yPlusJump <= 0 || yPlusJump >= worldHeight - 1)
                  {
                  continue;
                  }
                // A deadly cell kills only if it comes before any open cell in this order. With
                // death at +3 and an open cell at 0 the miner dies, but an open cell at +4 would
                // be taken first.
                final int cell = data[posX + yPlusJump * worldWidth];
                if ((cell & Pixel.BIT_DEATH) != 0)
                  {
                  miner.setMode(Miner.Mode.KILL);
                  miner.setModeIteration(0);
                  nowhereToJump = false;
                  break;
                  }
                if ((cell & Pixel.BIT_TUNNEL) != 0)
                  {
                  miner.setX(posX);
                  miner.setY(posY + jumpPos);
                  // When the step changes row, VY stores its sign: +1 toward larger y, -1 toward
                  // smaller y. A level step leaves it unchanged. The LEFT and RIGHT branches walk
                  // along y with this value.
                  if (jumpPos != 0)
                    {
                    if (jumpPos > 0)
                      {
                      miner.setVY(1);
                      }
                    else
                      {
                      miner.setVY(-1);
                      }
                    }
                  miner.setModeIteration(modeIter + 1);
                  nowhereToJump = false;
                  break;
                  }
                }
              // With no place to step, the miner turns around and starts a jump in the new
              // direction from its current cell, since posX was only advanced locally.
              if (nowhereToJump)
                {
                velX = -velX;
                miner.setVX(velX);
                miner.setMode(Miner.Mode.JUMP);
                miner.setModeIteration(0);
                }
              }
            }
          }
        else if (ori == Handler.Orientation.TOP)
          {
          // Same rules as BOTTOM with the floor at smaller y: jumps rise toward larger y, falls go
          // toward smaller y, and the walk scan starts on the floor side.
          if (mode == Miner.Mode.JUMP)
            {
            int modeIter = miner.getModeIteration();
            if (modeIter >= jump.length)
              {
              miner.setMode(Miner.Mode.WALK);
              miner.setModeIteration(0);
              }
            else
              {
              int posX = miner.getX();
              int posY = miner.getY();

              int velX = miner.getVX();
              // A positive table value moves toward larger y, away from the TOP floor.
              int velY = jump[modeIter];

              if (posX + velX <= 0 || posX + velX >= worldWidth - 1)
                {
                miner.setMode(Miner.Mode.WALK);
                velX = -velX;
                miner.setVX(velX);
                miner.setModeIteration(0);
                }
              else if (posY + velY <= 0 || posY + velY >= worldHeight - 1)
                {
                miner.setMode(Miner.Mode.WALK);
                miner.setModeIteration(0);
                }
              else
                {
                posX += velX;

                if ((data[posX + (posY + velY) * worldWidth] & Pixel.BIT_TUNNEL) != 0)
                  {
                  miner.setX(posX);
                  miner.setY(posY + velY);
                  miner.setModeIteration(modeIter + 1);
                  }
                else if ((data[posX + (posY + velY) * worldWidth] & Pixel.BIT_DEATH) != 0)
                  {
                  miner.setMode(Miner.Mode.KILL);
                  miner.setModeIteration(0);
                  }
                else
                  {
                  miner.setMode(Miner.Mode.WALK);
                  miner.setModeIteration(0);
                  }
                }
              }
            }
          else
            {
            int modeIter = miner.getModeIteration();
            int posX = miner.getX();
            int posY = miner.getY();
            int velX = miner.getVX();

            // The floor cell is the one above; the miner falls toward smaller y while the target
            // row stays above 0.
            if ((data[posX + (posY - 1) * worldWidth] & Pixel.BIT_TUNNEL) != 0 &&
                posY - 1 > 0)
              {
              if (mode == Miner.Mode.FALL)
                {
                miner.setModeIteration(modeIter + 1);
                miner.setY(posY - 1);
                }
              else
                {
                miner.setMode(Miner.Mode.FALL);
                miner.setModeIteration(0);
                miner.setY(posY - 1);
                }
              }
            else if ((data[posX + (posY - 1) * worldWidth] & Pixel.BIT_DEATH) != 0)
              {
              miner.setMode(Miner.Mode.KILL);
              miner.setModeIteration(0);
              }
            else if (mode == Miner.Mode.FALL)
              {
              if (modeIter > 100)
                {
                miner.setMode(Miner.Mode.KILL);
                miner.setModeIteration(0);
                }
              else
                {
                miner.setMode(Miner.Mode.WALK);
                miner.setModeIteration(0);
                }
              }
            else if ((int) (Math.random() * 377) == 0)
              {
              //now and then stand still for a tick
              }
            else if ((posX + velX <= 0) || (posX + velX >= worldWidth - 1))
              {
              velX = -velX;
              miner.setVX(velX);
              miner.setModeIteration(0);
              }
            else
              {
              //scan for viable positions while jumping
              posX += velX;
              boolean nowhereToJump = true;
              // The scan goes from 4 rows toward the floor to 5 rows away, so the step taken is
              // the open cell nearest the floor side, mirroring BOTTOM.
              for (int jumpPos = -4; jumpPos <= 5; ++jumpPos)
                {
                final int yPlusJump = posY + jumpPos;
                if (yPlusJump <= 0 || yPlusJump >= worldHeight - 1)
                  {
                  continue;
                  }
                final int cell = data[posX + yPlusJump * worldWidth];
                if ((cell & Pixel.BIT_DEATH) != 0)
                  {
                  miner.setMode(Miner.Mode.KILL);
                  miner.setModeIteration(0);
                  nowhereToJump = false;
                  break;
                  }
                if ((cell & Pixel.BIT_TUNNEL) != 0)
                  {
                  miner.setX(posX);
                  miner.setY(posY + jumpPos);
                  if (jumpPos != 0)
                    {
                    if (jumpPos > 0)
                      {
                      miner.setVY(1);
                      }
                    else
                      {
                      miner.setVY(-1);
                      }
                    }
                  miner.setModeIteration(modeIter + 1);
                  nowhereToJump = false;
                  break;
                  }
                }
              if (nowhereToJump)
                {
                velX = -velX;
                miner.setVX(velX);
                miner.setMode(Miner.Mode.JUMP);
                miner.setModeIteration(0);
                }
              }
            }
          }
        else if (ori == Handler.Orientation.LEFT)
          {
          // Floor at smaller x: walking runs along y using VY, and jumps and falls move along x.
          if (mode == Miner.Mode.JUMP)
            {
            int modeIter = miner.getModeIteration();
            if (modeIter >= jump.length)
              {
              miner.setMode(Miner.Mode.WALK);
              miner.setModeIteration(0);
              }
            else
              {
              int posX = miner.getX();
              int posY = miner.getY();

              int velY = miner.getVY();
              // The jump rises toward larger x, away from the LEFT floor, while VY carries the
              // walk step.
              int velX = jump[modeIter];

              // The edge checks swap axes. The walk axis y is tested first, so a walk edge turns
              // the miner; an x edge only ends the jump.
              if (posY + velY <= 0 || posY + velY >= worldHeight - 1)
                {
                miner.setMode(Miner.Mode.WALK);
                velY = -velY;
                miner.setVY(velY);
                miner.setModeIteration(0);
                }
              else if (posX + velX <= 0 || posX + velX >= worldWidth - 1)
                {
                miner.setMode(Miner.Mode.WALK);
                miner.setModeIteration(0);
                }
              else
                {
                // As in BOTTOM, only the local y moves, and the position is stored only when the
                // target is open.
                posY += velY;

                if ((data[posX + velX + posY * worldWidth] & Pixel.BIT_TUNNEL) != 0)
                  {
                  miner.setX(posX + velX);
                  miner.setY(posY);
                  miner.setModeIteration(modeIter + 1);
                  }
                else if ((data[posX + velX + posY * worldWidth] & Pixel.BIT_DEATH) != 0)
                  {
                  miner.setMode(Miner.Mode.KILL);
                  miner.setModeIteration(0);
                  }
                else
                  {
                  miner.setMode(Miner.Mode.WALK);
                  miner.setModeIteration(0);
                  }
                }
              }
            }
          else
            {
            int modeIter = miner.getModeIteration();
            int posX = miner.getX();
            int posY = miner.getY();
            int velY = miner.getVY();

            // The miner falls toward smaller x while posX - 1 stays above 0.
            if ((data[posX - 1 + posY * worldWidth] & Pixel.BIT_TUNNEL) != 0 &&
                posX - 1 > 0)
              {
              if (mode == Miner.Mode.FALL)
                {
                miner.setModeIteration(modeIter + 1);
                miner.setX(posX - 1);
                }
              else
                {
                miner.setMode(Miner.Mode.FALL);
                miner.setModeIteration(0);
                miner.setX(posX - 1);
                }
              }
            else if ((data[posX - 1 + posY * worldWidth] & Pixel.BIT_DEATH) != 0)
              {
              miner.setMode(Miner.Mode.KILL);
              miner.setModeIteration(0);
              }
            else if (mode == Miner.Mode.FALL)
              {
              if (modeIter > 100)
                {
                miner.setMode(Miner.Mode.KILL);
                miner.setModeIteration(0);
                }
              else
                {
                miner.setMode(Miner.Mode.WALK);
                miner.setModeIteration(0);
                }
              }
            else if ((int) (Math.random() * 377) == 0)
              {
              //now and then stand still for a tick
              }
            else if ((posY + velY <= 0) || (posY + velY >= worldHeight - 1))
              {
              velY = -velY;
              miner.setVY(velY);
              miner.setModeIteration(0);
              }
            else
              {
              //scan for viable positions while jumping
              posY += velY;
              boolean nowhereToJump = true;
              // The scan runs along x, from 4 cells on the floor side to 5 cells away from it,
              // floor side first.
              for (int jumpPos = -4; jumpPos <= 5; ++jumpPos)
                {
                final int xPlusJump = posX + jumpPos;
                if (xPlusJump <= 0 || xPlusJump >= worldWidth - 1)
                  {
                  continue;
                  }
                final int cell = data[xPlusJump + posY * worldWidth];
                if ((cell & Pixel.BIT_DEATH) != 0)
                  {
                  miner.setMode(Miner.Mode.KILL);
                  miner.setModeIteration(0);
                  nowhereToJump = false;
                  break;
                  }
                if ((cell & Pixel.BIT_TUNNEL) != 0)
                  {
                  miner.setX(posX + jumpPos);
                  miner.setY(posY);
                  if (jumpPos != 0)
                    {
                    if (jumpPos > 0)
                      {
                      // Here VX stores the sign of any sideways step, which the BOTTOM and TOP
                      // branches then use as their walking velocity.
                      miner.setVX(1);
                      }
                    else
                      {
                      miner.setVX(-1);
                      }
                    }
                  miner.setModeIteration(modeIter + 1);
                  nowhereToJump = false;
                  break;
                  }
                }
              if (nowhereToJump)
                {
                velY = -velY;
                miner.setVY(velY);
                miner.setMode(Miner.Mode.JUMP);
                miner.setModeIteration(0);
                }
              }
            }
          }
        else if (ori == Handler.Orientation.RIGHT)
          {
          // Floor at larger x: the mirror of LEFT, with jumps going toward smaller x.
          if (mode == Miner.Mode.JUMP)
            {
            int modeIter = miner.getModeIteration();
            if (modeIter >= jump.length)
              {
              miner.setMode(Miner.Mode.WALK);
              miner.setModeIteration(0);
              }
            else
              {
              int posX = miner.getX();
              int posY = miner.getY();

              int velY = miner.getVY();
              // A negated table value moves toward smaller x, away from the RIGHT floor.
              int velX = -jump[modeIter];

              if (posY + velY <= 0 || posY + velY >= worldHeight - 1)
                {
                miner.setMode(Miner.Mode.WALK);
                velY = -velY;
                miner.setVY(velY);
                miner.setModeIteration(0);
                }
              else if (posX + velX <= 0 || posX + velX >= worldWidth - 1)
                {
                miner.setMode(Miner.Mode.WALK);
                miner.setModeIteration(0);
                }
              else
                {
                posY += velY;

                if ((data[posX + velX + posY * worldWidth] & Pixel.BIT_TUNNEL) != 0)
                  {
                  miner.setX(posX + velX);
                  miner.setY(posY);
                  miner.setModeIteration(modeIter + 1);
                  }
                else if ((data[posX + velX + posY * worldWidth] & Pixel.BIT_DEATH) != 0)
                  {
                  miner.setMode(Miner.Mode.KILL);
                  miner.setModeIteration(0);
                  }
                else
                  {
                  miner.setMode(Miner.Mode.WALK);
                  miner.setModeIteration(0);
                  }
                }
              }
            }
          else
            {
            int modeIter = miner.getModeIteration();
            int posX = miner.getX();
            int posY = miner.getY();
            int velY = miner.getVY();

            // The miner falls toward larger x while the target column stays below worldWidth - 1.
            if ((data[posX + 1 + posY * worldWidth] & Pixel.BIT_TUNNEL) != 0 &&
                posX + 1 < worldWidth - 1)
              {
              if (mode == Miner.Mode.FALL)
                {
                miner.setModeIteration(modeIter + 1);
                miner.setX(posX + 1);
                }
              else
                {
                miner.setMode(Miner.Mode.FALL);
                miner.setModeIteration(0);
                miner.setX(posX + 1);
                }
              }
            else if ((data[posX + 1 + posY * worldWidth] & Pixel.BIT_DEATH) != 0)
              {
              miner.setMode(Miner.Mode.KILL);
              miner.setModeIteration(0);
              }
            else if (mode == Miner.Mode.FALL)
              {
              if (modeIter > 100)
                {
                miner.setMode(Miner.Mode.KILL);
                miner.setModeIteration(0);
                }
              else
                {
                miner.setMode(Miner.Mode.WALK);
                miner.setModeIteration(0);
                }
              }
            else if ((int) (Math.random() * 377) == 0)
              {
              //now and then stand still for a tick
              }
            else if ((posY + velY <= 0) || (posY + velY >= worldHeight - 1))
              {
              velY = -velY;
              miner.setVY(velY);
              miner.setModeIteration(0);
              }
            else
              {
              //scan for viable positions while jumping
              posY += velY;
              boolean nowhereToJump = true;
              // The scan goes from 4 columns toward the floor (larger x) to 5 away, floor side
              // first.
              for (int jumpPos = 4; jumpPos >= -5; --jumpPos)
                {
                final int xPlusJump = posX + jumpPos;
                if (xPlusJump <= 0 || xPlusJump >= worldWidth - 1)
                  {
                  continue;
                  }
                final int cell = data[xPlusJump + posY * worldWidth];
                if ((cell & Pixel.BIT_DEATH) != 0)
                  {
                  miner.setMode(Miner.Mode.KILL);
                  miner.setModeIteration(0);
                  nowhereToJump = false;
                  break;
                  }
                if ((cell & Pixel.BIT_TUNNEL) != 0)
                  {
                  miner.setX(posX + jumpPos);
                  miner.setY(posY);
                  if (jumpPos != 0)
                    {
                    if (jumpPos > 0)
                      {
                      miner.setVX(1);
                      }
                    else
                      {
                      miner.setVX(-1);
                      }
                    }
                  miner.setModeIteration(modeIter + 1);
                  nowhereToJump = false;
                  break;
                  }
                }
              if (nowhereToJump)
                {
                velY = -velY;
                miner.setVY(velY);
                miner.setMode(Miner.Mode.JUMP);
                miner.setModeIteration(0);
                }
              }
            }
          }
        }

      // Items are handled after movement, using the position reached this tick, and only for
      // miners that isAlive accepts.
      if (miner.isAlive())
        {
        if (miner.getItem() == null)
          {
          // An empty-handed miner looks for an item only if it moved. A change in x takes
          // priority, so a step that changes both x and y scans ahead in x and not in y.
          if (miner.getX() != oldX)
            {
            final int moveX = miner.getX();
            final int moveY = miner.getY();
            final int moveRad = 3;
            // The probe column lies three cells ahead in the direction of motion: moving from x 20
            // to 21 probes 24, and from 20 to 19 probes 16. There is no probe if that column is
            // off the map.
            int posX = moveX + moveRad * (moveX > oldX ? 1 : -1);
            if (posX >= 0 && posX < worldWidth)
              {
              // Rows from 8 above to 1 below the miner are scanned, top first, clamped to the map;
              // for example, at y 5 rows 0 to 6 are scanned.
              int scanY = moveY - 8;
              if (scanY < 0)
                {
                scanY = 0;
                }
              int limit = moveY + 1;
              if (limit >= worldHeight)
                {
                limit = worldHeight - 1;
                }
              // The first flagged cell ends the scan, so at most one block is taken per tick.
              for (; scanY <= limit; ++scanY)
                {
                int pixel = data[posX + worldWidth * scanY];
                // BIT_ITEM marks a pickup cell. The three listed colours give an item, and
                // any other flagged cell is cleared without one.
                if ((pixel & Pixel.BIT_ITEM) != 0)
                  {
                  if (pixel == Pixel.ITEM_GOLD)
                    {
                    miner.setItem(Item.GOLD);
                    }
                  else if (pixel == Pixel.ITEM_RUBIDIUM)
                    {
                    miner.setItem(Item.RUBIDIUM);
                    }
                  else if (pixel == Pixel.ITEM_LIFE_WATER)
                    {
                    miner.setItem(Item.LIFE_WATER);
                    }
                  // Snap to the 3x3 block holding the hit, e.g. column 17 and row 40 become 15 and
                  // 39. All nine cells get a value whose low bit is set and whose BIT_ITEM
                  // is clear, so the block becomes open and cannot be picked up again.
                  posX = (posX / 3) * 3;
                  scanY = (scanY / 3) * 3;
                  data[posX + worldWidth * (scanY)] = Pixel.CLEAR;
                  data[posX + 1 + worldWidth * (scanY)] = Pixel.CLEAR;
                  data[posX + 2 + worldWidth * (scanY)] = Pixel.CLEAR;
                  data[posX + worldWidth * (scanY + 1)] = Pixel.CLEAR;
                  data[posX + 1 + worldWidth * (scanY + 1)] = Pixel.CLEAR;
                  data[posX + 2 + worldWidth * (scanY + 1)] = Pixel.CLEAR;
                  data[posX + worldWidth * (scanY + 2)] = Pixel.CLEAR;
                  data[posX + 1 + worldWidth * (scanY + 2)] = Pixel.CLEAR;
                  data[posX + 2 + worldWidth * (scanY + 2)] = Pixel.CLEAR;
                  // Copies the cleared 3x3 block from the array into the map bitmap, with the
                  // array row length as stride, so the drawn map matches the data.
                  bmp.setPixels(data, posX + scanY * worldWidth, worldWidth, posX, scanY, 3, 3);
                  break;
                  }
                }
              }
            }
          else if (miner.getY() != oldY)
            {
            final int moveX = miner.getX();
            final int moveY = miner.getY();
            final int moveRad = 3;
            // Only y changed, as in a fall or a row-changing walk step. Moving down probes the row
            // just below, and moving up probes 8 rows above. For example, going from y 50 to 51
            // probes row 52, and from 50 to 49 probes row 41.
            int posY = moveY + (moveY > oldY ? 1 : -8);
            if (posY >= 0 && posY < worldHeight)
              {
              // Columns from 3 left to 3 right of the miner are scanned, clamped to the map edges.
              int scanX = moveX - moveRad;
              if (scanX < 0)
                {
                scanX = 0;
                }
              int limit = moveX + moveRad;
              if (limit >= worldWidth)
                {
                limit = worldWidth - 1;
                }
              for (int x = scanX; x <= limit; ++x)
                {
                int pixel = data[x + worldWidth * posY];
                if ((pixel & Pixel.BIT_ITEM) != 0)
                  {
                  if (pixel == Pixel.ITEM_GOLD)
                    {
                    miner.setItem(Item.GOLD);
                    }
                  else if (pixel == Pixel.ITEM_RUBIDIUM)
                    {
                    miner.setItem(Item.RUBIDIUM);
                    }
                  else if (pixel == Pixel.ITEM_LIFE_WATER)
                    {
                    miner.setItem(Item.LIFE_WATER);
                    }
                  // The same snap to a 3x3 block as above; for example, column 10 and row 23
                  // become 9 and 21. Reassigning the loop variable does not change the scan,
                  // because the loop breaks right after.
                  x = (x / 3) * 3;
                  posY = (posY / 3) * 3;
                  data[x + worldWidth * (posY)] = Pixel.CLEAR;
                  data[x + 1 + worldWidth * (posY)] = Pixel.CLEAR;
                  data[x + 2 + worldWidth * (posY)] = Pixel.CLEAR;
                  data[x + worldWidth * (posY + 1)] = Pixel.CLEAR;
                  data[x + 1 + worldWidth * (posY + 1)] = Pixel.CLEAR;
                  data[x + 2 + worldWidth * (posY + 1)] = Pixel.CLEAR;
                  data[x + worldWidth * (posY + 2)] = Pixel.CLEAR;
                  data[x + 1 + worldWidth * (posY + 2)] = Pixel.CLEAR;
                  data[x + 2 + worldWidth * (posY + 2)] = Pixel.CLEAR;
                  // Pushes the cleared block to the bitmap, as in the x-scan case.
                  bmp.setPixels(data, x + posY * worldWidth, worldWidth, x, posY, 3, 3);
                  break;
                  }
                }
              }
            }
          }
        else
          {
          // A carrier delivers when it is within 9 cells of the drop in x and 5 in y. At x 110
          // with the drop at 100, deltax is 10 and nothing happens.
          int deltax = miner.getX() - dropX;
          int deltay = miner.getY() - dropY;
          if (deltax > -10 && deltax < 10)
            {
            if (deltay > -6 && deltay < 6)
              {
              Item item = miner.getItem();
              // The item is taken before scoring, so any value other than the three handled ones
              // is simply lost.
              miner.setItem(null);
              if (item == Item.GOLD)
                {
                game.setPoints(game.getPoints() + 1);
                }
              else if (item == Item.RUBIDIUM)
                {
                // Rubidium scores 5 but kills the carrier.
                game.setPoints(game.getPoints() + 5);
                miner.setMode(Miner.Mode.KILL);
                miner.setModeIteration(0);
                }
              else if (item == Item.LIFE_WATER)
                {
                // Life water spawns a miner only while the list holds fewer than 80; at 80 or more
                // it is used up with no effect.
                if (minerList.size() < 80)
                  {
                  Miner dropMiner = new Miner();
                  dropMiner.setMode(Miner.Mode.INTRO);
                  dropMiner.setModeIteration(0);
                  dropMiner.setX(miner.getX());
                  dropMiner.setY(miner.getY());
                  // The newcomer starts on the carrier's cell, moving the opposite way on both
                  // axes, in INTRO with iteration 0.
                  dropMiner.setVX(-miner.getVX());
                  dropMiner.setVY(-miner.getVY());
                  dropMiner.setItem(null);
                  minerList.add(dropMiner);
                  }
                }
              }
            }
          }
        }
      }
    }
}
