/*
 * Shows each frame it receives as a FrameSink: onFrame sets the pixels, onSize also raises the
 * minimum size to the frame size, and onEnd clears the image. While forwarding is enabled, left
 * and right clicks inside the fitted image are scaled to source coordinates and sent to the
 * DisplayCallback listener as pointer events, a middle click sends key 125, and each wheel event
 * sends one key code.
 */
package com.melrolin.virtualdock.ui;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import com.melrolin.virtualdock.FrameSink;

/**
 * A panel which reflects each frame it receives.
 */
public class ForwardingPanel extends ImagePanel2 implements FrameSink,
        MouseListener, MouseWheelListener {

	private static final long serialVersionUID = 1817325045741079632L;
	
	public ForwardingPanel() {
		
	}

	public final void onEnd() {
	    clearImage();
    }

    public final void onFrame(int[] pixels) {
        setPixels(pixels);
    }
    
    @Override
    public final void onSize(int width, int height) {
        super.onSize(width, height);
        setMinimumSize(new Dimension(width, height));
    }
    
    private boolean forwardingEnabled = false;
    
    public final void setForwardingEnabled(boolean forwardingEnabled) {
    	this.forwardingEnabled = forwardingEnabled;
    }
    
    private DisplayCallback listener;
    
    public final void setListener(DisplayCallback listener) {
    	this.listener = listener;
    }

	/**
	 * Same mapping as CursorCapture.mouseClicked but without a display offset, since event
	 * coordinates are already in this panel: (300,200) with a 400x300 image centred in 800x600 and
	 * a 1600x1200 source goes out as (400,200).
	 */
	public final void mouseClicked(MouseEvent e) {
		if(!forwardingEnabled) return;
		int button = e.getButton();
		if(button == MouseEvent.BUTTON1 || button == MouseEvent.BUTTON3) {
			int x = e.getX();
			int y = e.getY();
			Dimension disp = getSize(); 
			Dimension img = getFitSize();
			int leftEdge = (disp.width - img.width) / 2;
			int topEdge = (disp.height - img.height) / 2;
			if(x < leftEdge || x >= (leftEdge + img.width)) return;
			if(y < topEdge || y >= (topEdge + img.height)) return;
			int imgX = x - leftEdge;
			int imgY = y - topEdge;
			Dimension source = getSourceSize();
			int realX = (int)((double)imgX * source.width/img.width);
			int realY = (int)((double)imgY * source.height/img.height);
			listener.sendPointer(button == MouseEvent.BUTTON3, realX, realY);
		} else {
			if(button == MouseEvent.BUTTON2) {
				listener.sendKey(125);
			}
		}
	}

	public final void mouseEntered(MouseEvent e) {
		
	}

	public final void mouseExited(MouseEvent e) {

	}

	public final void mousePressed(MouseEvent e) {

	}

	public final void mouseReleased(MouseEvent e) {

	}
	
	private boolean horizontalScroll = false;
	
	public final void mouseWheelMoved(MouseWheelEvent e) {
		if(!forwardingEnabled) return;
		// Only the sign is used, so a fast scroll still sends a single key; zero units count as
		// downward and send 120, or 770 shifted left by 16 when horizontalScroll is set.
		int scrolls = e.getUnitsToScroll();
		int key = 120;
		if(horizontalScroll) key = (770 << 16);
		if(scrolls < 0) 
		{
			if(horizontalScroll)
				key = (769 << 16);
			else
				key = 119;
		}
		sendWheelEvent(key);
	}
	
	private void sendWheelEvent(int key) {
		// Wheel keys are dropped while no listener is set.
		if(listener != null) {
			listener.sendKey(key);
		}
	}

}
