/*
 * Constant tables for game 3's cards: two parallel 36-entry arrays that share one index, so a
 * card's images and its captions are read from the same slot of each. The interface fields are
 * implicitly public, static and final, so any class can read them without an instance.
 */
package usercode.states;

/**
 * Cards of game 3, index level * 9 + stage * 3 + round. cardData holds {slot strip images, item
 * pictures}, the winning item being the last picture; cardChoices holds {slot captions, item
 * captions} or nulls for no captions.
 */
public interface LevelConstants {
    /**
     * Each entry pairs a slot strip array with an item picture array, and here all 36 entries hold
     * the same images. With two pictures per entry, 943 is the winning item and 942 the other one.
     */
    int[][][] cardData = {
            {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}},
            {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}},
            {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}},
            {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}},
            {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}},
            {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}},
            {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}},
            {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}},
            {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}},
            {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}},
            {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}},
            {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}}, {{940, 941}, {942, 943}}
    };

    /**
     * All 36 entries are {null, null}, so no card in any level shows slot or item captions.
     */
    String[][][] cardChoices = {
            {null, null}, {null, null}, {null, null}, {null, null}, {null, null}, {null, null},
            {null, null}, {null, null}, {null, null}, {null, null}, {null, null}, {null, null},
            {null, null}, {null, null}, {null, null}, {null, null}, {null, null}, {null, null},
            {null, null}, {null, null}, {null, null}, {null, null}, {null, null}, {null, null},
            {null, null}, {null, null}, {null, null}, {null, null}, {null, null}, {null, null},
            {null, null}, {null, null}, {null, null}, {null, null}, {null, null}, {null, null}
    };
}
