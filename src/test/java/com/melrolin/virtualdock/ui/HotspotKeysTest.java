/*
 * Drives HotspotImagePanel with synthetic mouse clicks on the bundled keypad and keyboard images
 * and maps, and records every key the panel sends through a DisplayCallback. Modifier state lives
 * in the static StateFlags, shared by all panels and tests, so each test starts with the four
 * flags cleared. The expected key values hold the character in the upper 16 bits, with 1 in the
 * low bits for Alt and 2 for Symbol. The last test builds a RangeMap row by hand to check hit
 * testing and value lookup directly.
 */
package com.melrolin.virtualdock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import org.junit.Before;
import org.junit.Test;

/**
 * On-screen keypad and keyboard hotspots, built and joined as MainWindow does it.
 */
public class HotspotKeysTest {

    /**
     * Filled by the listener in the order the panel sends keys; lastKey reads the newest entry.
     */
    private final List<Integer> keys = new ArrayList<Integer>();

    private final DisplayCallback listener = new DisplayCallback() {
        public void sendPointer(boolean pressed, int x, int y) {
        }

        public void sendKey(int key) {
            keys.add(key);
        }
    };

    /**
     * Without this, a Caps Lock or Alt left on by an earlier test would change the characters the
     * next test expects.
     */
    @Before
    public void resetModifiers() {
        StateFlags.setShift(false);
        StateFlags.setCapsLock(false);
        StateFlags.setAlt(false);
        StateFlags.setSymbol(false);
    }

    private HotspotImagePanel panel(String image, String map) {
        ImageIcon icon = new ImageIcon(HotspotImagePanel.class.getResource("resource/" + image));
        HotspotImagePanel panel = new HotspotImagePanel(icon.getImage(), map);
        panel.addHotspotListener(listener);
        return panel;
    }

    private static void click(HotspotImagePanel panel, int x, int y) {
        // A press and then a release at the same point, both with button 1 and a click count of
        // one, as a real click delivers them.
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false,
                MouseEvent.BUTTON1));
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false,
                MouseEvent.BUTTON1));
    }

    private int lastKey() {
        // keys.get(-1) throws when nothing was sent, so a click that hit no key fails the test.
        return keys.get(keys.size() - 1);
    }

    @Test
    public void keypadPressSendsCharacterAndShiftGivesShiftedOne() {
        // 3 x 6 keys of about 60 x 44: "5" in the middle of the second digit row, Shift top left.
        HotspotImagePanel keypad = panel("dock-8x6-keypad-nosymbols.png", "dock-keypad-v2-for-8x6.map");
        click(keypad, 90, 110);
        assertEquals('5' << 16, lastKey());
        click(keypad, 30, 22);
        click(keypad, 90, 110);
        assertEquals('%' << 16, lastKey());
        click(keypad, 90, 110); // shift lasts for one key
        assertEquals('5' << 16, lastKey());
    }

    @Test
    public void capsLockStaysAndShiftUndoesIt() {
        // 10 x 5 keys of about 40 x 36: "a" starts row 2, Shift row 3, Caps row 4.
        HotspotImagePanel keyboard = panel("dock-8x6-keyboard.png", "dock-keyboard-for-8x6.map");
        click(keyboard, 20, 164);
        click(keyboard, 20, 92);
        assertEquals('A' << 16, lastKey());
        click(keyboard, 20, 92);
        assertEquals('A' << 16, lastKey());
        // Shift while Caps Lock is on gives lower case again.
        click(keyboard, 20, 128);
        click(keyboard, 20, 92);
        assertEquals('a' << 16, lastKey());
    }

    @Test
    public void altAndSymbolStayUntilPressedAgain() {
        HotspotImagePanel keyboard = panel("dock-8x6-keyboard.png", "dock-keyboard-for-8x6.map");
        click(keyboard, 60, 164); // Alt
        click(keyboard, 20, 56);
        assertEquals(('q' << 16) | 1, lastKey());
        click(keyboard, 100, 164); // Sym too: symbol wins
        click(keyboard, 20, 56);
        assertEquals(('q' << 16) | 2, lastKey());
        click(keyboard, 60, 164);
        click(keyboard, 100, 164);
        click(keyboard, 20, 56);
        assertEquals('q' << 16, lastKey());
    }

    @Test
    public void rangeMapFindsRangeHoldingX() {
        Range range = new Range();
        Range.setLow(range, 10);
        Range.setHigh(range, 30);
        Range.setFirstValue(range, 'a');
        Range.setSecondValue(range, 'A');
        RangeMap row = new RangeMap();
        RangeMap.setTop(row, 5);
        RangeMap.setBottom(row, 25);
        RangeMap.setRanges(row, new Range[] { range, null });
        // The bounds span low to high and top to bottom: x 10, y 5, width 30 - 10 = 20, height 25
        // - 5 = 20, and x = 30 still counts as inside.
        assertEquals(new Rectangle(10, 5, 20, 20), row.getRangeBounds(30));
        assertEquals('a', row.getValueAt(10, false));
        assertEquals('A', row.getValueAt(20, true));
        // Past every range the lookups give null bounds and value 0, and the trailing null entry
        // in the array causes no exception.
        assertNull(row.getRangeBounds(31));
        assertEquals(0, row.getValueAt(9, true));
    }
}
