package com.tellalix.thermometer.ring;

import com.tellalix.thermometer.R;

/**
 * The alarm rings: codes (as the alarm settings store them), names and raw sounds, indexed
 * together. Code 1 is the default ring; a sound id of -1 is a silent ring.
 */
public class RingLookup {

    /**
     * The three arrays are parallel; keep the same length and order when adding a ring.
     */
    public static final int[] ringCodes = {1, 2, 3, 4};

    public static final String[] ringNames = {"Chime", "Beep", "Bell", "Silent"};

    public static final int[] ringResIds = {R.raw.ring_chime, R.raw.ring_beep, R.raw.ring_bell, -1};

    /**
     * The name of the ring with this code; an empty or unknown code names the default ring.
     */
    public static String getRingName(String code) {
        return ringNames[indexOf(code)];
    }

    /**
     * The raw sound of the ring with this code (the default ring for an empty or unknown code), or
     * -1 for the silent ring.
     */
    public static int getRingResId(String code) {
        return ringResIds[indexOf(code)];
    }

    private static int indexOf(String code) {
        for (int i = 0; i < ringCodes.length; i++) {
            // Codes compare as decimal text, so " 2" or "02" fall back to index 0, the default
            // ring.
            if (String.valueOf(ringCodes[i]).equals(code)) {
                return i;
            }
        }
        return 0;
    }
}
