/*
 * Tests how KeySimulator parses a key rule. Literal text, ${INPUT}, ${WAITn}, ${ENTER} and ${Xhh}
 * each become their own entry, in input order, and each kind of malformed command sets result to
 * its own ParseResult.
 */
package app.keyinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeySimulatorTest {

    @Test
    public void ruleParsesIntoEntriesInOrder() {
        // Expected entries: "A:", the data placeholder, a 250 ms delay, ENTER as key code 66, hex
        // 41 and the trailing "z".
        KeySimulator rule = new KeySimulator("A:${INPUT}${WAIT250}${ENTER}${X41}z");
        assertEquals(ParseResult.VALID_KEY, rule.result);
        assertEquals(6, rule.entries.size());
        assertEquals("A:", ((TextEntry) rule.entries.get(0)).text);
        assertEquals("${INPUT}", ((DataEntry) rule.entries.get(1)).data);
        assertEquals(250, ((DelayEntry) rule.entries.get(2)).delayMs);
        assertEquals(66, ((KeyEventEntry) rule.entries.get(3)).keyCode);
        assertTrue(rule.entries.get(4) instanceof HexEntry);
        assertEquals("41", rule.entries.get(4).toString());
        assertEquals("z", ((TextEntry) rule.entries.get(5)).text);
    }

    @Test
    public void errorsAreReported() {
        KeySimulator unknown = new KeySimulator("a${QQ}");
        assertEquals(ParseResult.UNKNOWN_COMMAND, unknown.result);
        // After a parse error, input is left null.
        assertNull(unknown.input);
        assertEquals(ParseResult.NO_COMMAND_END, new KeySimulator("a${ENTER").result);
        assertEquals(ParseResult.NOT_A_NUMBER, new KeySimulator("${WAIT}").result);
        assertEquals(ParseResult.INVALID_HEX, new KeySimulator("${XZZ}").result);
    }
}
