package com.melrolin.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JComponent;

import com.melrolin.common.PlatformUtil;

public class Utils {
	
   /**
	 * Height of the standard vertical control.
	 */
	private static int controlHeight = -1;
    /**
     * -1 marks a size not yet computed; each getter fills its value lazily.
     */
    private static int smallWidth = -1;
    private static int largeWidth = -1;
	
	/**
	 * Dimension of a small control.
	 */
	public static final Dimension smallSize = new Dimension(
		smallWidth(),
		controlHeight()
	);
	
	/**
	 * Dimensions of a large control.
	 */
	public static final Dimension largeSize = new Dimension(
		largeWidth(),
		controlHeight()
	);
    
    /**
     * Returns height of the standard vertical control.
     */
    public static final int controlHeight() {
        if (controlHeight == -1) {
            // On macOS the height depends on the Java version rather than the fixed 23.
            controlHeight = PlatformUtil.isMacOs() ? PlatformUtil.getMacControlHeight() : 23;
        }
        return controlHeight;
    }

    public static final int smallWidth() {
        if (smallWidth == -1) {
            smallWidth = PlatformUtil.isMacOs() ? 120 : 100;
        }
        return smallWidth;
    }

    public static final int largeWidth() {
        if (largeWidth == -1) {
            largeWidth = PlatformUtil.isMacOs() ? 130 : 110;
        }
        return largeWidth;
    }

    /**
	 * Returns the largest size that fits inside a given rectangle without 
	 * distorting the image.
	 * @param containerWidth the width of the container.
	 * @param containerHeight the height of the container.
	 * @param imageWidth the width of the image. 
	 * @param imageHeight the height of the image.
	 * @return the largest dimensions that fit inside the container.
	 */
	public static final Dimension scaleToFit(int containerWidth, int containerHeight, 
		int imageWidth, int imageHeight) {
		
		Dimension scaledDim = null;
		
		// A zero image width or height gives infinite ratios, not an exception.
		double ratioX = (double) containerWidth / (double) imageWidth;
		double ratioY = (double) containerHeight / (double) imageHeight;
		
		// The smaller ratio is used so both sides fit. Example: container 200x100, image 400x100
		// gives ratios 0.5 and 1.0, result 200x50.
		if (ratioX < ratioY) {	// scale to width
			scaledDim = new Dimension(
				(int) (imageWidth * ratioX),
				(int) (imageHeight * ratioX)
			);
		} else {				// scale to height
			scaledDim = new Dimension(
				(int) (imageWidth * ratioY),
				(int) (imageHeight * ratioY)
			);
		}
		return scaledDim;
	}
	
	/**
	 * Returns the default graphics device (screen).
	 */
	public static final GraphicsDevice getDefaultScreen() {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		return ge.getDefaultScreenDevice();
	}
	
	/**
	 * Populates a <code>Properties</code> object with the properties from the stream.
	 * @param stream the stream containing the properties.
	 */
	public static final Properties loadProperties(InputStream stream) {
		Properties properties = new Properties();
		try {
			properties.load(stream);
		} catch (IOException ioe) {
			// Read errors are only printed; the caller gets an empty or partly filled Properties.
			System.out.println("I/O trouble encountered; could not read from file.");
		}
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException ioe) {
			System.out.println("I/O trouble encountered; could not close file.");
		}
		return properties;
	}
	
	/**
	 * Populates a <code>Properties</code> object with the properties from the
	 * given file.
	 * @param file the <code>File</code> containing the properties.
	 */
	public static final Properties loadProperties(File file) {
		FileInputStream fis = null;
		Properties properties = null;
		try {
			// Returns null, not an empty set, when the file does not exist.
			if (file.exists()) {
				fis = new FileInputStream(file);
    			properties = loadProperties(fis);
			}
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ioe) {
				}
			}
		}
		return properties;
	}
	
	/**
	 * Persists a <code>Properties</code> object to the location specified
	 * by the given <code>OutputStream</code>.
	 * @param properties the <code>Properties</code> instance.
	 * @param stream the <code>OutputStream</code> where the properties will be
	 * persisted to.
	 * @param comments any comments to be written to the file.
	 * @return whether the <code>Properties</code> were persisted successfully.
	 */
	public static final boolean storeProperties(Properties properties, OutputStream stream,
		String comments) {

		boolean success = false;
		try {
			// The stream is always closed here, including on failure.
			properties.store(stream, comments);
			success = true;
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		return success;
	}	
	
	/**
	 * Persists a <code>Properties</code> object to the location specified
	 * by the given file.
	 * @param properties the <code>Properties</code> instance.
	 * @param file the <code>File</code> where the properties will be persisted
	 * to.
	 * @param comments any comments to be written to the file.
	 * @return whether the <code>Properties</code> were persisted successfully.
	 */
	public static final boolean saveProperties(Properties properties, File file,
		String comments) {
		
		boolean success = false;
		try {
			boolean ready = true;
			if (!file.exists()) {
				// getParentFile returns null for a bare file name, which would throw here.
				file.getParentFile().mkdirs();
				ready = file.createNewFile();
			}
			if (ready) {
				OutputStream stream = new FileOutputStream(file);
				success = storeProperties(properties, stream, comments);
			}
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return success;
	}

	/**
	 * Descends through a component hierarchy and sets their requestFocusEnabled
	 * properties to false.
	 * @param component any component hierarchy.
	 */
	public static final void disableFocusRequests(JComponent component) {
		component.setRequestFocusEnabled(false);
		Component[] children = component.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof JComponent) {
				disableFocusRequests((JComponent) children[i]);
			}
		}
	}
	
	/**
	 * Returns the direct child of the given component that has focus.
	 * @param component component whose direct children are checked for focus.
	 */
	public static final JComponent findFocusedChild(JComponent component) {
		JComponent cmp = null;
		if (component != null) {
			Component[] children = component.getComponents();
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof JComponent) {
					JComponent jc = (JComponent) children[i];
					if (jc != null) {
						// With several focused children the last one found wins.
						if (jc.hasFocus()) {
							cmp = jc;
						}
					}
				}
			}
		}
		return cmp;
	}
	
	/**
	 * Removes a given character from a <code>String</code>.
	 * @param s the string.
	 * @param removed the <code>char</code> to be removed.
	 */
	public static final String removeChar(String s, char removed) {
		int index = 0;
		String newString = s;
		if (newString != null) {
			// The search resumes at the same index because removing a character shifts the next
			// one into that place.
			while (index != -1) {
				index = newString.indexOf(removed, index); 
				if (index != -1) {
					newString = newString.substring(0, index)
							+ newString.substring(index + 1);
				}
			}
		}
		return newString;
	}
	
	/**
	 * Converts the given byte array into an integer array by grouping every 4
	 * bytes of the byte array into an int.
	 * @param bytes the bytes to be converted into an int array.
	 */
	public static final int[] bytesToInts(byte[] bytes) {
		// Trailing bytes beyond a multiple of four are dropped. Bytes are big-endian; only the
		// first is left signed, giving the sign of the int.
		int[] ints = new int[bytes.length / 4];
		for (int i = 0; i < ints.length; i++) {
			ints[i] = (bytes[i * 4 + 0] << 24) +
					  ((bytes[i * 4 + 1] & 0xFF) << 16) +
					  ((bytes[i * 4 + 2] & 0xFF) << 8) +
					  (bytes[i * 4 + 3] & 0xFF);
				
		}
		return ints;
	}
	
	/**
	 * Returns the marker string.
	 */
	public static final String getMarker() {
		return "T";
	}
	
	/**
	 * Reverses the string and applies ROT13 to its letters.
	 * @param str the string to be rotated.
	 */
	public static final String rot13(String str) {
		if (str == null || str.equals("")) return "";
		// Uses the platform default charset; the case bit is cleared to test letters and restored
		// afterwards.
		byte[] src = str.getBytes();
		StringBuffer sb = new StringBuffer();
		for (int i = src.length - 1; i >= 0; i--) {
			int currentByte = src[i] & 0xFF;
			int caseBit = currentByte & 0x20;
			int c = currentByte & ~caseBit;
			c = c < 'A' || c > 'Z' ? c : (c - 'A' + 13) % 26 + 'A';
			sb.append((char)(c | caseBit));
		}
		return sb.toString();
	}
	
	public static final Rectangle parseWindowBounds(String windowBounds) {
		
		StringTokenizer st = new StringTokenizer(windowBounds, "|");
		int x = 0;
		int y = 0;
		int width = 0;
		int height = 0;
		Rectangle windowBoundRect = null;
		// Anything other than exactly four "|"-separated fields returns null.
		if (st.countTokens() == 4) {
			try {
				x = Integer.parseInt(st.nextToken());
				y = Integer.parseInt(st.nextToken());
				width = Integer.parseInt(st.nextToken());
				height = Integer.parseInt(st.nextToken());
			} catch (NumberFormatException nfe) {
				// After a parse error the fields already read keep their values and the rest stay
				// 0.
				System.out.println("Error parsing windowbounds: " + nfe);
			}
			
			windowBoundRect = new Rectangle(x, y, width, height);
			boolean containsWindow = false;

			GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice screens[] = env.getScreenDevices();
			GraphicsConfiguration[] configurations = 
				new GraphicsConfiguration[screens.length];
			// If no screen overlaps the window, index 0 is used, so the first screen receives it.
			int maxOverlapIndex = 0;
			double maxOverlapAmount = 0;

			for (int i = 0; i < screens.length; i++) {
				configurations[i] = screens[i].getDefaultConfiguration();
				Rectangle bound = configurations[i].getBounds();
				if (bound.contains(windowBoundRect)) {
					containsWindow = true;
					break;
				} 
				else {
					// If the window doesn't completely fit on any one screen,
					// find the screen it has the most overlap with.
					Rectangle overlap = bound.intersection(windowBoundRect);
					double overlapArea = overlap.getWidth() * overlap.getHeight();
					if (overlapArea > maxOverlapAmount) {
						maxOverlapAmount = overlapArea;
						maxOverlapIndex = i;
					}
				}
			}
			
			// If the window bounds don't fit completely in any one screen,
			// make them fit in the screen that has the maximum overlap,
			// or in the first screen if the window isn't on any screen.
			if (!containsWindow) {
				Rectangle b = configurations[maxOverlapIndex].getBounds();
				// The right and bottom checks run before the left and top ones, so a window bigger
				// than the screen keeps its top-left corner on the screen.
				if (x+width > b.getX()+b.getWidth()) {
					x = (int)(b.getX()+b.getWidth()-width);
				}
				if (x < b.getX()) {
					x = (int)b.getX();
				}
				if (y+height > b.getY()+b.getHeight()) {
					y = (int)(b.getY()+b.getHeight()-height);
				}
				if (y < b.getY()) {
					y = (int)b.getY();
				}
				windowBoundRect.setBounds(x,y,width,height);
			}
		}
		return windowBoundRect;
	}
}
