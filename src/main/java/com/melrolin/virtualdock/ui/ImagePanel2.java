/*
 * Panel that holds a fixed-size RGB source image and paints it scaled and centered, or paints a
 * text caption when no image is set. onSize allocates the source image and pixel buffer, setPixels
 * copies whole frames into it and repaints, and clearImage drops the image so the caption shows
 * again. Scaling follows a mode shared by every instance, choosing among AWT scaled instances,
 * Graphics2D interpolation, or a PixelBuffer resample.
 */
package com.melrolin.virtualdock.ui;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import com.melrolin.imaging.PixelBuffer;
import com.melrolin.util.Utils;

/**
 * A panel that displays a scalable image.
 */
public class ImagePanel2 extends JPanel {
   /**
    * Null until onSize; while null, paint draws the caption and getFitSize answers 0x0.
    */
   private BufferedImage sourceImage = null;
   private int sourceWidth, sourceHeight;
   private String caption = "";
   /**
    * Only 0 is tested: it centers the caption horizontally, and any other value keeps it 5 pixels
    * from the left edge.
    */
   private int alignMode = 2;
   private int padding = 0;
   private       int       imageType    = BufferedImage.TYPE_INT_RGB;
   /**
    * Sized to the source by onSize; mode 7 copies the source image into it before each resample.
    */
   private PixelBuffer sourcePixels = null;
   /**
    * Reused between paints in mode 7 and reallocated only when the fit size changes.
    */
   private PixelBuffer scaledPixels = null;
   /**
    * Static, so setScaleMode on any panel changes scaling for all of them; values 1 to 7 pick a
    * method in scaledImage, others leave the image unscaled.
    */
   private static int scaleMode = 1;

   private static final long serialVersionUID = 7005010485280886970L;

   @Override
   public final void paint( Graphics g )
   {
    Dimension dim = getSize();
    // The whole panel is cleared first, since the centered image can leave margins uncovered.
    g.setColor( getBackground() );
    g.fillRect( 0, 0, (int)dim.getWidth(), (int)dim.getHeight() );
    
    if( sourceImage != null ) {
        Image image = scaledImage();
        // Centers the image: a 600x400 image in a 640x480 panel lands at (20, 40).
        g.drawImage( image, 
                     (dim.width - image.getWidth( null ))/2,
                     (dim.height - image.getHeight( null ))/2,
                     null);
    } else {
        drawCaption( g );
    }
   }
   
   protected final void drawCaption( Graphics g )
   {
    g.setColor( getForeground() );
    Dimension dim = getSize();
    Font font = getFont();
    g.setFont( font );
  
    Graphics2D g2 = (Graphics2D)g;
    Rectangle2D bounds = font.getStringBounds( caption, g2.getFontRenderContext() );             
    int captionHeight = (int) bounds.getHeight();
    int captionWidth = (int) bounds.getWidth();
    // The baseline sits near mid-height: a 100-pixel panel with a 28-pixel caption gives
    // (100+28)/2-5 = 59.
    int captionY = (dim.height + captionHeight)/2-5;
    int captionX = 5;
    // Align mode 0 centers the caption horizontally.
    if( alignMode == 0 ) {
        captionX = (dim.width - captionWidth)/2;
    }
    // Each caption paint resets the minimum size to the measured caption plus padding in both
    // directions.
    setMinimumSize(new Dimension(captionWidth + padding, captionHeight+padding));
    g.drawString( caption, captionX, captionY );
   }

    /**
     * Answers an empty size before onSize, since the source image is still null.
     */
    public final Dimension getFitSize()
    {
        if (sourceImage == null) return new Dimension(0, 0);
        Dimension dim = getSize();
        return Utils.scaleToFit( (int)dim.getWidth(), (int)dim.getHeight(), 
                                 sourceImage.getWidth(), sourceImage.getHeight() );
    }
    
   private final Image scaledImage( ) {
       Dimension dim = getSize();
       
       Dimension fitSize = Utils.scaleToFit( (int)dim.getWidth(), (int)dim.getHeight(), 
               sourceImage.getWidth( ), sourceImage.getHeight( ) );

        Image scaledImage = sourceImage;
        // A fit size with a zero or negative side returns the source at its own size.
        if(  fitSize.width  > 0 && fitSize.height  > 0 ) {
                Object hint;
                switch( scaleMode ) {
                case 1:
                    scaledImage = sourceImage.getScaledInstance( fitSize.width, fitSize.height, 
                            java.awt.Image.SCALE_DEFAULT );
                    break;
                case 2:
                    scaledImage = sourceImage.getScaledInstance( fitSize.width, fitSize.height, 
                            java.awt.Image.SCALE_SMOOTH );
                    break;
                case 3:
                    scaledImage = sourceImage.getScaledInstance( fitSize.width, fitSize.height, 
                            java.awt.Image.SCALE_AREA_AVERAGING );
                    break;
                case 4:
                case 5:
                case 6:
                  hint = RenderingHints.VALUE_INTERPOLATION_BILINEAR;
                    switch( scaleMode ) {
                    case 4:
                        hint = RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
                        break;
                    case 5:
                        hint = RenderingHints.VALUE_INTERPOLATION_BILINEAR;
                        break;
                    case 6:
                        hint = RenderingHints.VALUE_INTERPOLATION_BICUBIC;
                        break;
                    }
                    scaledImage = scaleImage( sourceImage, fitSize.width, fitSize.height, false, hint );
                    break;
                case 7: {
                    // Mode 7 needs onSize to have sized sourcePixels to the source; the full image
                    // is read into it with a row stride equal to its width.
                    sourceImage.getRGB(0, 0, sourceImage.getWidth(),
                            sourceImage.getHeight(), sourcePixels.pixels, 0, sourceImage
                                    .getWidth());
                    // The buffer is rebuilt when its width or height differs from the target size.
                    if (scaledPixels == null || fitSize.width != scaledPixels.width
                            || fitSize.height != scaledPixels.height)
                        scaledPixels = new PixelBuffer(fitSize.width, fitSize.height);
                    // Resamples the whole source buffer into the target from its origin; the
                    // result is then copied into a fresh image of imageType for drawing.
                    scaledPixels.scaleFrom(sourcePixels, 0, 0, fitSize.width, fitSize.height);
                    scaledImage = new BufferedImage(fitSize.width, fitSize.height, imageType);
                    ((BufferedImage) scaledImage).setRGB(0, 0, fitSize.width, fitSize.height,
                            scaledPixels.pixels, 0, fitSize.width);
                }
                }
            }
           return scaledImage;
   }
   private BufferedImage scaleImage( Image image, int w, int h, 
                                     boolean preserveAlpha,
                                     Object hint) 
   {
       // Alpha is kept only on request; scaledImage always passes false, so results are plain RGB.
       int           imageType    = preserveAlpha
               ? BufferedImage.TYPE_INT_ARGB 
               : BufferedImage.TYPE_INT_RGB;
               BufferedImage result = new BufferedImage(w, h, imageType);
               Graphics2D g = result.createGraphics();               
           if (preserveAlpha) {
               g.setComposite(AlphaComposite.Src);
           }
           g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
           g.drawImage(image,  0, 0, w, h, null );
           g.dispose();
           result.flush( );
           try {
               // Each scale pauses the calling thread 10 ms; an interrupt is printed and the
               // result is still returned.
               Thread.sleep( 10 );
           } catch (InterruptedException e) {
               e.printStackTrace();
           }

           return result;
   }  

   @Override
   public final void update( Graphics g ) 
   { 
    paint( g );
   }
      
   public final void setPixels( int[] pixels )   
   {
       // Requires onSize first; pixels are packed RGB, row-major with stride sourceWidth and at
       // least width times height entries, e.g. 320x240 needs 76800.
       sourceImage.setRGB( 0, 0, sourceWidth, sourceHeight, pixels, 0, sourceWidth );
       repaint( );
   }
   
   public final void setScaleMode(int mode) {
       scaleMode = mode;
   }

   public void onSize( int  w, int h )
   {
       sourceWidth = w;
       sourceHeight  =h;
       // Reallocates both the source image and the pixel buffer, discarding the previous frame;
       // the panel is not repainted here.
       sourcePixels = new PixelBuffer(w, h);
       sourceImage = new BufferedImage( sourceWidth, sourceHeight, imageType );
   }

   public final Dimension getSourceSize( )
   {
       return new Dimension( sourceWidth, sourceHeight );
   }
   
   public final void clearImage( )
   {
       // The next paint falls back to the caption; sizes and buffers from onSize are kept.
       sourceImage = null;
       repaint( );
   }

   public final void setCaption( String caption )
   {
       this.caption = caption;
       repaint( );
   }
   
   public final void setAlignMode( int alignMode )
   {
       this.alignMode = alignMode;
   }
   
   public final void setPadding( int padding )
   {
       this.padding = padding;
   }

}
