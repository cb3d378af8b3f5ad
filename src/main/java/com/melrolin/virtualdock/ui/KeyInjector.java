package com.melrolin.virtualdock.ui;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import com.melrolin.common.PlatformUtil;
import com.melrolin.virtualdock.KeyMapping;
import com.melrolin.virtualdock.MessagePump;

/**
 * Queues keystrokes and pointer movements and sends them to the server as
 * IMPB packets. Key codes are received via standard event handling
 * (KeyListener) while pointer movements are queued from the outside.
 * @see KeyListener
 */
public class KeyInjector implements DisplayCallback, KeyListener
{
    /**
     * Shared by the AWT event thread, which fills it, and the polling thread, which drains it.
     * Each individual Vector call is synchronized.
     */
    private Vector keyQueue = null;
    /**
     * Each entry is one packed pointer word, built by sendPointer.
     */
    private Vector pointerQueue = null;
    /**
     * True while a PollingTask runs, so startInjection starts no second thread. It is set from
     * outside through setInjecting.
     */
    private boolean injecting = false;
    private MessagePump sink;
    private KeyMapping keyMap = null;
    private CursorCapture cursorCapture = null;

    /**
     * Creates a new <code>KeyInjector</code> initialized with empty
     * queues.
     */
    public KeyInjector() 
    {
        keyQueue = new Vector();
        pointerQueue = new Vector();
    }

    /**
     * Sets the key capture component for special keys.
     * 
     * @param capture The capture that Alt+Z stops.
     */
    public final void setCursorCapture(CursorCapture capture)
    {
        cursorCapture = capture;
    }

    /**
     * Sets the key map to use for obtaining mappings between Java and virtual
     * key codes.
     * 
     * @param keyMap
     *            the new key map
     */
    public final void setKeyMap(KeyMapping keyMap)
    {
        this.keyMap = keyMap;
    }

    /**
     * Queues a key stroke to be sent to the terminal.
     * 
     * @param keyCode
     *            the key code
     */
    public final void queueKey(int keyCode) 
    {
        keyQueue.add(new Integer(keyCode));
    }

    /**
     * Queues a pointer event at the specified location and of the specified
     * type.
     * 
     * @param pressed
     *            <code>true</code> for button depression,
     * <code>false</code> for release
     * @param relX
     *            the X coordinate of the pointed, relative to remote display
     * origin
     * @param relY
     *            the Y coordinate of the pointed, relative to remote display
     * origin
     */
    public final void sendPointer(boolean pressed, int relX, int relY) 
    {
        // The button state goes into bit 15 of the Y half. relY must therefore fit in 15 bits
        // (0..32767), and relX in 16 bits, or the fields overlap.
        if (pressed) { 
            relY |= 1 << 15;
        }
        // Example: relX=10, relY=20, button down gives (20|0x8000)<<16 | 10 = 0x8014000A.
        pointerQueue.add(new Integer(relY << 16 | relX));   // relX:15-0, relY:31-16
    }

    /**
     * Maps the key code through the key map and queues the result.
     * 
     * @param c
     *            the key code
     */
    public final void sendKey(int c) 
    {
        // Without a key map the key is only logged and never queued.
        if (keyMap != null) {
            int virtualKey = keyMap.mapKey(c);
            queueKey(virtualKey);
        } else {
            System.out.println("Virtual key pressed, but no virtual key map set.");
        }
    }

    /**
     * Deletes unprocessed queued keystrokes and pointer moves.
     */
    public final void clearPending() 
    {
        keyQueue.clear();
        pointerQueue.clear();
    }

    /**
     * Starts the injection thread unless one is already injecting.
     */
    public final void startInjection() 
    {
        if (!injecting) {
            // Every call starts another thread, so call this once per resume.
            new Thread(new PollingTask(this), "Key Injection Thread").start();
        }
    }

    /**
     * Sends the oldest queued pointer movement to the server.
     */
    private void flushPointers() 
    {
        if (!pointerQueue.isEmpty()) {
            // Only one pointer word is sent per call. The rest stay queued for later calls.
            int data = ((Integer) pointerQueue.remove(0)).intValue();
            if (sink.isProtocolV2()) {
                // The packet is a 10-byte header plus a 4-byte payload. Only the first 14 bytes
                // are sent.
                byte[] buf = new byte[10 + 4 + 6];         
                putInt(buf, 10, data);
                // Header layout: "IMPB" in bytes 0-3, packet type in bytes 4-5, payload length in
                // bytes 6-9. The payload starts at byte 10.
                System.arraycopy("IMPB".getBytes(), 0, buf, 0, 4);
                putShort(buf, 4, (short) 0xFB);            
                putInt(buf, 6, 4);                         // 4 bytes follow

                sink.sendBytes(buf, 14);
            }
        }
    }

    /**
     * Sends up to 61 queued keystrokes to the server in one packet.
     */
    private void flushKeys() 
    {
        if (!keyQueue.isEmpty()) {
            // After the 10-byte header there is room for 61 keys of 4 bytes each.
            byte[] buf = new byte[256];
            int i = 0;

            // At most 61 keys go into this packet; the rest stay queued for the next poll.
            while (!keyQueue.isEmpty() && i < 61) {
                int key = ((Integer) keyQueue.remove(0)).intValue();
                putInt(buf, 10 + (i++) * 4, key);
            }

            System.arraycopy("IMPB".getBytes(), 0, buf, 0, 4);
            putShort(buf, 4, (short) 0xFE);         
            // The length counts payload bytes only. Example: 3 keys give 12, and 22 bytes are
            // sent.
            putInt(buf, 6, i * 4);              // i*4 bytes follow

            sink.sendBytes(buf, 10 + i * 4);
        }
    }

    /**
     * Writes a <code>short</code> into the byte array in big-endian format,
     * starting from the specified indexed value and taking up two bytes.
     * 
     * @param buf
     *            the buffer
     * @param index
     *            the starting index position in the buffer
     * @param value
     *            the <code>short</code> to write
     */
    private static void putShort(byte[] buf, int index, short value)
    {
        buf[index] = (byte) ((value >> 8) & 0xFF);          // high byte
        buf[index + 1] = (byte) (value & 0xFF);             // low byte
    }

    /**
     * Writes an <code>int</code> into the byte array in big-endian format,
     * starting from the specified indexed value and taking up four bytes.
     * 
     * @param buf
     *            the buffer
     * @param index
     *            the starting index position in the buffer
     * @param value
     *            the <code>int</code> to write
     */
    private static void putInt(byte[] buf, int index, int value)
    {
        buf[index] = (byte) ((value >> 24) & 0xFF);         // high byte
        buf[index + 1] = (byte) ((value >> 16) & 0xFF);
        buf[index + 2] = (byte) ((value >> 8) & 0xFF);
        buf[index + 3] = (byte) (value & 0xFF);
    }

    /**
     * Clears the injecting flag, which ends the injection thread, so that startInjection() starts
     * a new one.
     */
    public final void resume() 
    {
        this.injecting = false;
    }

    /**
     * Sets the sink for writing key strokes and pointer movements.
     * 
     * @param sink
     *            the sink for writing key strokes & pointer movements
     */
    public final void setSink(MessagePump sink)
    {
        this.sink = sink;
    }

    /**
     * Checks for pressed function keys when running on OS X. Other keys are
     * handled as characters on other platforms (by <code>keyTyped</code>).
     * 
     * @param e the key event
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    public final void keyPressed(KeyEvent e)
    {
        // On macOS special keys are handled on press, elsewhere on release, so each keystroke is
        // handled once.
        if (PlatformUtil.isMacOs()) {
            handleKeyEvent(e);
        }
    }

    /**
     * Checks for pressed function keys when running on non-OS X systems. Other
     * keys are handled as characters on other platforms (by
     * <code>keyTyped</code>).
     * 
     * @param e the key event
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    public final void keyReleased(KeyEvent e)
    {
        if (!PlatformUtil.isMacOs()) {
            handleKeyEvent(e);
        }
    }

    /**
     * Action keys are mapped to fixed codes and queued directly. A few plain keys are sent through
     * the key map only when no modifier is held.
     */
    private void handleKeyEvent(KeyEvent e)
    {
        int keyCode = e.getKeyCode();
        if (e.isActionKey()) {
            int dosCode = 0;
            switch (keyCode) {
                case KeyEvent.VK_CLEAR:
                case KeyEvent.VK_F9:
                    dosCode = 0x300;
                    break;
                case KeyEvent.VK_END:
                    dosCode = 0x1015;
                    break;
                case KeyEvent.VK_HOME:
                    dosCode = 17;
                    break;
                case KeyEvent.VK_LEFT:
                    dosCode = 0x303;
                    break;
                case KeyEvent.VK_UP:
                    dosCode = 0x301;
                    break;
                case KeyEvent.VK_RIGHT:
                    dosCode = 0x304;
                    break;
                case KeyEvent.VK_DOWN:
                    dosCode = 0x302;
                    break;
                case KeyEvent.VK_INSERT:
                    dosCode = 0x1002;
                    break;
            }
            // Action keys without a case here leave 0 and are dropped.
            if (dosCode != 0) {
                // Same layout as keyTyped: key code in the high half, low bits free for modifier
                // flags. Example: 0x303 becomes 0x03030000.
                queueKey(dosCode << 16);    // code goes into the upper 16 bits
            }
        } else if (e.getModifiersEx() == 0) {
            switch (keyCode) {
                case KeyEvent.VK_ESCAPE:
                    if (PlatformUtil.isMacOs()) {
                        sendKey(117);
                    }
                    break;
                case KeyEvent.VK_CLEAR: sendKey(125); break;
                case KeyEvent.VK_TAB: sendKey(118); break;
                case KeyEvent.VK_BACK_QUOTE: sendKey(125); break;
            }
        }
    }

    /**
     *  Queues the typed character into the key event queue, flagged with
     *  the Alt and Meta modifiers. Alt+Z stops the key capture instead.
     *  @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    public final void keyTyped(KeyEvent e) 
    {
        char keyChar = e.getKeyChar();
        // Alt+Z ends key capture and is consumed, not queued. On macOS Alt+Z types Omega, so that
        // character is accepted too.
        if (e.isAltDown()) {
            if ((keyChar == 'z' || keyChar == 'Z')
                        || (PlatformUtil.isMacOs() && keyChar =='\u03A9')) {
                if (cursorCapture != null) {
                    cursorCapture.stopCapture();
                }
                return;
            }
        }
        int charCode = e.getKeyChar();
        int modifiers = e.getModifiersEx();
        // Tab and backquote are skipped here because handleKeyEvent sends them. A zero character
        // is never queued.
        if (charCode != '\t' && charCode != '`' && keyChar != 0) {
            // Example: 'a' (0x61) gives 0x00610000; with Alt held it becomes 0x00610001.
            int keyCode = (charCode << 16);		// * 65536

            if ((modifiers & InputEvent.ALT_DOWN_MASK) != 0) {
                keyCode |= 1;
            }

            // Equality, so the Meta flag is set only when Meta is the sole modifier.
            if (modifiers == InputEvent.META_DOWN_MASK) {
                keyCode |= 2;
            }

            queueKey(keyCode);
        }
    }

    /**
     * Package-level accessors used by the injection thread and other helpers in this package.
     */
    static final boolean setInjecting(KeyInjector keyInjector, boolean injecting)
    {
        return keyInjector.injecting = injecting;
    }

    static final boolean isInjecting(KeyInjector keyInjector)
    {
        return keyInjector.injecting;
    }

    static final void flushKeysOf(KeyInjector keyInjector)
    {
        keyInjector.flushKeys();
    }

    static final void flushPointersOf(KeyInjector keyInjector)
    {
        keyInjector.flushPointers();
    }
}
