/*
 * Draws the horizontally scrolling race backdrop for a 240x320 screen, and keeps all of its state
 * in statics. load must run before paint, because paint calls getHeight on layers 0 and 2
 * directly. unload drops every image again. scrollX, which Player2 moves, is the camera offset.
 * toScreenX subtracts it from a world x, and drawTiled shifts repeated tiles by scrollX modulo
 * their width. Layer 3 and the distance markers shift by the whole of scrollX.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Background
{
  static Image[]      layers;
  private static Image signImage;
  private static Image distanceMarker;
  /**
   * Map length per level, indexed by GameCanvas.selectedEvent (0 to 2): 960, 1560 and 2760
   * pixels.
   */
  public static int[] levelLengths = { 3 * 320, 3 * 520, 3 * 920 };
  public static int   mapLength;
  public static int   scrollX;
  private static int  frameCount;

  static
  {
    layers = new Image[ 7 ];
  }

  static int toScreenX( final int x )
  {
    return x - Background.scrollX;
  }

  /**
   * Converts a world y to a screen y: unchanged, since there is no vertical scroll.
   */
  static int toScreenY( final int y )
  {
    return y;
  }

  public static void load()
  {
    for ( int i = 0; i < Background.layers.length; ++ i )
      Background.layers[ i ] = GameCanvas.loadImage( "map/y" + i );

    Background.signImage = GameCanvas.loadImage( "map/pai" );
    Background.distanceMarker = GameCanvas.loadImage( "map/length" );
  }

  public static void unload()
  {
    for ( int i = 0; i < Background.layers.length; ++ i )
      Background.layers[ i ] = null;

    Background.signImage = null;
    Background.distanceMarker = null;
  }

  public static void paint( final Graphics graphics )
  {
    graphics.setClip( 0, 0, 240, 320 );
    ++ Background.frameCount;
    // Refreshed every frame so a change of event takes effect on the next paint.
    Background.mapLength = Background.levelLengths[ GameCanvas.selectedEvent ];
    // Layers 0, 2 and 4 are stacked from the top down, each starting at the summed heights of the
    // layers above it.
    drawTiled( graphics, Background.layers[ 0 ], 0, 0, 1 );
    drawTiled( graphics, Background.layers[ 2 ], 0, Background.layers[ 0 ].getHeight(), 1 );
    drawTiled( graphics, Background.layers[ 4 ], 0, Background.layers[ 0 ].getHeight() + Background.layers[ 2 ].getHeight(), 1 );

    // Layer 6 fills three rows 32 pixels apart, at y = 200, 232 and 264.
    for ( int i = 0; i < 3; ++ i )
      drawTiled( graphics, Background.layers[ 6 ], 0, 200 + ( i << 5 ), 1 );

    graphics.drawImage( Background.layers[ 3 ], 0 - Background.scrollX, Background.layers[ 0 ].getHeight() + Background.layers[ 2 ].getHeight(), Graphics.TOP | Graphics.LEFT );
    drawTiled( graphics, Background.signImage, 0, 112, 1 );
    // Marker spacing narrows on the longer events: event 1 gets 1560 / 143 = 10 markers, and event
    // 2 gets 2760 / 132 = 20.
    int distance = 165;

    if ( GameCanvas.selectedEvent == 1 )
      distance = 143;
    else if ( GameCanvas.selectedEvent == 2 )
      distance = 132;

    // One marker every `distance` pixels. Event 0: 960 / 165 = 5 markers at x = 215, 380, ...,
    // labelled 10 to 50.
    for ( int dist = 0; dist < Background.mapLength / distance; ++ dist )
    {
      graphics.drawImage( Background.distanceMarker, distance + 50 + dist * distance - Background.scrollX, 152, Graphics.TOP | Graphics.LEFT );
      // Each label sits 20 pixels right of its marker. Digit spacing is one tenth of the width of
      // statusBarImages[7], plus one pixel.
      DrawUtil.drawNumber( graphics, "" + ( 10 + dist * 10 ), distance + 70 + dist * distance - Background.scrollX, 154, GameCanvas.statusBarImages[ 7 ].getWidth() / 10 + 1, false, GameCanvas.statusBarImages[ 7 ] );
    }
  }

  /**
   * Repeats image across the 240-pixel width starting from x, shifted left by scrollX modulo the
   * image width. For width 100, count = 240 / 100 + 1 = 3, and 300 - 240 = 60 < 100 raises it to
   * 4, enough to cover a shift of up to 99. Width 80 divides 240, so count stays at 4. A null
   * image draws nothing, and any exception is printed with the last debugStep reached.
   */
  static void drawTiled( final Graphics graphics, final Image image, final int x, final int y, final int flag )
  {
    int debugStep = 0;

    try
    {
      if ( image != null )
      {
        debugStep = 1;
        final int imgW = image.getWidth();
        debugStep = 2;
        image.getHeight();
        debugStep = 3;
        int count = 240 / imgW + 1;
        debugStep = 4;

        if ( count * imgW - 240 < imgW )
          ++ count;

        final int offset = Background.scrollX % imgW;

        for ( int t = count - 1; t >= 0; -- t )
        {
          debugStep = 5;
          graphics.drawImage( image, x + t * imgW - offset, y, Graphics.TOP | Graphics.LEFT );
        }
      }
    }
    catch ( Exception e )
    {
      System.out.println( "drawGround = " + e + "   debug = " + debugStep );
    }
  }
}
