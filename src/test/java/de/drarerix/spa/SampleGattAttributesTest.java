/*
 * Checks lookup: the strength UUID maps to its display name, while the descriptor UUID and null
 * both fall back to the given default.
 */
package de.drarerix.spa;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SampleGattAttributesTest {

    @Test
    public void lookupNamesKnownUuidsAndGivesTheDefaultOtherwise() {
        assertEquals("Tuning Strength", SampleGattAttributes.lookup(SampleGattAttributes.TUNING_STRENGTH, "Unknown"));
        assertEquals("Unknown", SampleGattAttributes.lookup(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG, "Unknown"));
        assertEquals("Unknown", SampleGattAttributes.lookup(null, "Unknown"));
    }
}
