/*
 * Feeds three console lines through a replaced System.in and captures System.out while
 * Console.main runs. It checks the boot log, the spell list, and that an unknown line is reported
 * without stopping the commands after it.
 */
package com.bk.spellcraft;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import standin.Console;

class ExampleConsoleTest {
    @Test
    void consoleLoadsTheModListsSpellsAndGoesOnAfterAnUnknownLine() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream("/spellcraft list\nfoo bar\n/spellcraft list\n".getBytes(UTF_8)));
        System.setOut(new PrintStream(out, true, UTF_8));
        try {
            Console.main(new String[0]);
        } finally {
            // stdout is restored in finally, so a failing main still leaves later tests printing
            // normally.
            System.setOut(stdout);
        }
        String printed = out.toString(UTF_8);
        assertTrue(printed.contains("log: bks_spellcraft loaded: "), printed);
        assertFalse(printed.contains("error"), printed);
        // (?s) lets . span lines; the list must hold blood_bolt followed by a comma, so it is not
        // the last entry.
        assertTrue(printed.matches("(?s).*> /spellcraft list\nchat: Spells: [^\n]*blood_bolt, .*"), printed);
        assertTrue(printed.contains("> foo bar\nUnknown command at position 0: <--[HERE]\n> /spellcraft list\nchat: Spells: "), printed);
    }
}
