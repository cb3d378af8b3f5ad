/*
 * Forwards a button press to the button panel as key code 116, through ButtonPanel's static
 * notifyKeyOf helper.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends key code 116 through the button panel when pressed.
 */
class PressListener implements ActionListener 
   {
        final ButtonPanel panel;

        PressListener(ButtonPanel buttonpanel)
        {
            panel = buttonpanel;
        }

        public final void actionPerformed(ActionEvent evt)
        {
            ButtonPanel.notifyKeyOf(panel, 116);
        }
    }
