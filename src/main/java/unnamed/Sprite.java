/*
 * Base for animated actors. Subclasses supply the sheet image, timing rows, part lists and clip
 * rectangles, and drawParts turns the state and frame into clips drawn at the scrolled position.
 * Lookup runs from state to a row through mapStateToFrame, then to a part list through
 * getFrameIndex, then to a rectangle per part through getFrameCoords. tickFrame moves frame
 * forward once every frameDuration + 1 calls, and advanceFrame wraps it past getFrameCount.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite
{
  int  posX;
  int  posY;
  byte actorType;
  int  frame;
  byte state;
  byte nextState;
  int  speed;
  /**
   * With frameDuration 1 and the countdown starting at 0, tickFrame advances frame on calls 1, 3,
   * 5 and so on.
   */
  private byte frameDuration = 1;
  private byte frameCountdown;

  public void move()
  {
    this.posX += this.speed;
  }

  int direction()
  {
    return 0;
  }

  abstract short getFrameIndex( int state );

  abstract short[] getFrameParts( int state );

  abstract short[] getFrameCoords( int frame );

  abstract Image getImage();

  abstract int mapStateToFrame( int state );

  public int getFrameCount()
  {
    return 0;
  }

  /**
   * Numbers the sign combination of a pair from 0 to 3. drawParts passes the result to
   * DrawUtil.drawClip as the anchor.
   */
  private static final int quadrant( final int x, final int y )
  {
    if ( x >= 0 && y >= 0 )
      return 0;
    else if ( x >= 0 && y < 0 )
      return 1;
    else if ( x < 0 && y >= 0 )
      return 2;
    else
      return 3;
  }

  final void drawParts( final Graphics graphics )
  {
    try
    {
      int x = 0;
      int y = 0;
      int anchor = 0;
      final short[] data = this.getFrameParts( this.getFrameIndex( this.mapStateToFrame( this.state ) ) );

      // Each part is four shorts: two signs for the anchor, where the second is also the clip
      // number, then the x and y offsets.
      for ( int i = 0; i < data.length >> 2; ++ i )
      {
        final short[] coords = this.getFrameCoords( data[ ( i << 2 ) + 1 ] );
        final int yOffset = ( i << 2 ) + 3;
        Image image = this.getImage();

        switch ( this.direction() )
        {
        case 0:
          anchor = quadrant( data[ i << 2 ], data[ ( i << 2 ) + 1 ] );
          x = Background.toScreenX( this.posX ) + data[ ( i << 2 ) + 2 ];

          // Past x 45, every part is drawn 6 pixels lower.
          if ( this.posX <= 45 )
            y = Background.toScreenY( this.posY ) + data[ yOffset ];
          else
            y = Background.toScreenY( this.posY ) + data[ yOffset ] + 6;
          break;

        case 1:
          anchor = quadrant( data[ i << 2 ], -data[ ( i << 2 ) + 1 ] );
          // Mirrored: the offset and the clip width are subtracted, so the part lands on the other
          // side of posX.
          x = Background.toScreenX( this.posX ) - data[ ( i << 2 ) + 2 ] - coords[ 2 ];

          if ( this.posX <= 45 )
            y = Background.toScreenY( this.posY ) + data[ yOffset ];
          else
            y = Background.toScreenY( this.posY ) + data[ yOffset ] + 6;
          break;

        case 2:
          anchor = quadrant( -data[ i << 2 ], data[ ( i << 2 ) + 1 ] );
          x = Background.toScreenX( this.posX ) + data[ ( i << 2 ) + 2 ];
          y = Background.toScreenY( this.posY ) - data[ yOffset ] - coords[ 3 ];
          break;

        case 3:
          anchor = quadrant( -data[ i << 2 ], -data[ ( i << 2 ) + 1 ] );
          x = Background.toScreenX( this.posX ) - data[ ( i << 2 ) + 2 ] - coords[ 2 ];
          y = Background.toScreenY( this.posY ) - data[ yOffset ] - coords[ 3 ];
        }

        DrawUtil.drawClip( graphics, coords, x, y, anchor, image );
      }
    }
    catch ( Exception e )
    {
      final String classPath = this.toString();
      // Takes the class name between the first dot and the @ of toString, so unnamed.Player2@
      // followed by a hash gives Player2.
      final String className = classPath.substring( classPath.indexOf( "." ) + 1, classPath.indexOf( "@" ) );
      System.out.println( "MyObject paint err: " + e + "  object = " + className + "  type = " + this.actorType + "  status = " + this.state + "  frame = " + this.frame );
    }
  }

  void advanceFrame()
  {
    this.tickFrame();

    // The base rule wraps only once frame passes the last index.
    if ( this.frame > this.getFrameCount() )
      this.frame = 0;
  }

  final void tickFrame()
  {
    if ( this.frameCountdown-- <= 0 )
    {
      this.frameCountdown = this.frameDuration;
      ++ this.frame;
    }
  }
}
