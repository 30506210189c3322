package com.valtarex.protocols.asmp;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class AsmpStatusMessageTest
{
    @Test
    public void everyStatusCodeHasAMessage()
    {
        int[] codes = {0, 1, 2, 3, 4, 5, 6, 256, 257, 258, 259, 260, 261, 262, 263, 264, 265, 266, 267, 268, 269,
                        270, 271, 4096, 4097, 9999};
        for (int code : codes)
        {
            assertNotNull(AsmpErrorStatus.getErrorStatusMessage(code));
        }
        for (int code = 0; code <= 2; code++)
        {
            assertNotNull(AsmpMessageCode.getErrorStatusMessage(code));
        }
    }
}
