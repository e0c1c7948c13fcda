/*
 * Command-line entry point that ignores args, runs LevelBuilder once over fixed folders, and
 * reports an IOException through Output's current sink.
 */
package com.valrelor.desktop;

import com.valrelor.core.misc.log.Output;

import java.io.IOException;

public class LevelMaker {
    public static void main(String[] args) {
        try {
            System.out.println("Converting images...");
            LevelBuilder.build(
                    "C:\\dev\\project\\Studio\\projects\\Miner-data\\image\\levels-in",
                    "C:\\dev\\project\\Studio\\projects\\Miner-data\\image\\levels-out"
            );
            System.out.println("Images converted.");
        } catch (IOException e) {
            // Only IOException is caught; unchecked failures still end main.
            Output.error(e);
        }
    }
}
