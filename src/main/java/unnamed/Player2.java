/*
 * Runs the player's racer over an out-and-back course. handleAction judges each press against a
 * timer that rises on key-10 ticks, and adjusts progress, bonus and energy from the result.
 * Progress bands and the boost choose nextState, and advanceFrame turns a change of state into a
 * speed. updatePhysics flips to the return leg near mapLength - 70 and ends the race back at x =
 * 80, recording finishTicks and setting GameCanvas flags; it then scrolls Background.scrollX and
 * calls move. Most race state is static and shared with GameCanvas, and reset clears it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player2 extends Sprite
{
  /**
   * Per-actor-type caches indexed by actorType: the sheet image, clip rectangles of four shorts
   * each, part lists and frame timing rows.
   */
  private static Image[]         actorImages = new Image[ 9 ];
  private static short[][]       frameCoords = new short[ 9 ][];
  private static short[][][]     frameParts  = new short[ 9 ][][];
  private static byte[][][]      frameTimings  = new byte[ 9 ][][];
  public static Image[]          effectImages  = new Image[ 4 ];
  private Background             background  = new Background();
  /**
   * Gains 10 per perfect press. At 80, updatePhysics sets energyFull, and key 12 can spend it.
   */
  public static int              energy;
  public static int              offsetX;
  public static int              progress;
  public static int              timer;
  /**
   * Shifts the perfect window earlier. It rises by 10 per perfect press while below 20 and falls
   * by 5 per good press while above -5, so it stays a multiple of 5 between -5 and 25.
   */
  public static int              bonus;
  public static boolean          perfectHit;
  public static boolean          energyFull;
  /**
   * -1 means idle, 0 means armed once posX passes 185, and 1 means boosting for 20 handleAction
   * calls.
   */
  private int                    boostState  = -1;
  public static int              perfectFlashFrame;
  private int                    missCount;
  /**
   * Set to 1 after the timer wraps, which stops the timer rising until any non-tick key clears it.
   */
  private int                    timerHalted  = 0;
  public static int              finishTicks;
  private static int             frameCounter;
  /**
   * 0 while racing, so frameCounter counts ticks. -1 after the finish, which freezes finishTicks.
   */
  private static int             hitState;
  private int                    boostTimer  = 0;
  private boolean                returning  = false;

  public Player2( final byte actorType )
  {
    this.actorType = actorType;
    this.speed = 0;
    Background.scrollX = 0;
  }

  /**
   * The x and y arguments are ignored; the runner always starts at (45, 272).
   */
  final void reset( final int x, final int y )
  {
    this.posX = 45;
    this.posY = 272;
    this.speed = 0;
    this.returning = false;
    Background.scrollX = 0;
    Player2.offsetX = 30;
    Player2.progress = 0;
    Player2.timer = 0;
    Player2.bonus = 0;
    Player2.energy = 0;
    Player2.frameCounter = 0;
    Player2.hitState = 0;
    Player2.finishTicks = 0;
    Player2.perfectHit = false;
    Player2.energyFull = false;
    // A random starting pose. When stopped == 1 it is replaced below by the selected country's
    // place in rankingOrder.
    this.nextState = ( byte )DrawUtil.randomRange( 0, 2 );

    if ( GameCanvas.stopped == 1 )
    {
      if ( GameCanvas.rankingOrder[ 0 ] == GameCanvas.selectedCountry )
        this.nextState = 0;
      else if ( GameCanvas.rankingOrder[ 1 ] == GameCanvas.selectedCountry )
        this.nextState = 1;
      else if ( GameCanvas.rankingOrder[ 2 ] == GameCanvas.selectedCountry )
        this.nextState = 2;
    }
  }

  /**
   * frame indexes a timing row. The entry is a 1-based part-list number, which getFrameParts
   * consumes.
   */
  final short getFrameIndex( final int state )
  {
    return Player2.frameTimings[ this.actorType ][ state ][ this.frame ];
  }

  final short[] getFrameParts( final int frame )
  {
    return Player2.frameParts[ this.actorType ][ frame - 1 ];
  }

  /**
   * Copies the four shorts of clip |frame|, starting at (|frame| - 1) * 4. So 3 and -3 both read
   * entries 8 to 11.
   */
  final short[] getFrameCoords( int frame )
  {
    frame = Math.abs( frame ) - 1;
    final short[] coords = new short[ 4 ];

    for ( int i = 0; i < coords.length; ++ i )
      coords[ i ] = Player2.frameCoords[ this.actorType ][ ( frame << 2 ) + i ];

    return coords;
  }

  final Image getImage()
  {
    return Player2.actorImages[ this.actorType ];
  }

  /**
   * Picks a timing row. States 0 to 10 use their own row, states 11, 12 and 13 share row 6, and
   * any other state gives -1.
   */
  final int mapStateToFrame( final int state )
  {
    switch ( state )
    {
    case 0:
      return 0;

    case 1:
      return 1;

    case 2:
      return 2;

    case 3:
      return 3;

    case 4:
      return 4;

    case 5:
      return 5;

    case 6:
      return 6;

    case 7:
      return 7;

    case 8:
      return 8;

    case 9:
      return 9;

    case 10:
      return 10;

    case 11:
      return 6;

    case 12:
      return 6;

    case 13:
      return 6;

    default:
      return -1;
    }
  }

  public final int getFrameCount()
  {
    // Index of the last frame in the current state's timing row.
    return Player2.frameTimings[ this.actorType ][ this.mapStateToFrame( this.state ) ].length - 1;
  }

  /**
   * advanceFrame also runs in updatePhysics. During phase 1, a press while startCountdown is
   * between 20 and 79 requests state 3.
   */
  final void paint( final Graphics g )
  {
    try
    {
      this.advanceFrame();
      this.drawParts( g );

      if ( GameCanvas.phase == 1 )
        if ( GameCanvas.pressed && GameCanvas.startCountdown <= 79 && GameCanvas.startCountdown > 19 )
          this.nextState = 3;
    }
    catch ( Exception e )
    {
      System.out.println( "ex ============" + e );
    }
  }

  /**
   * The .mf resource holds clip rectangles, part lists and timing rows, in that order. The actor
   * image is stored before that data is read, so a failed read is not retried on a later call for
   * the same type.
   */
  static void loadActorImages( final int actorType )
  {
    GameCanvas.loadImage( "map/country" );

    for ( int i = 0; i < 4; ++ i )
      Player2.effectImages[ i ] = GameCanvas.loadImage( "game/" + i );

    // Actor image and frame data are loaded once per type until unloadActors. effectImages are
    // reloaded on every call.
    if ( Player2.actorImages[ actorType ] == null )
    {
      Player2.actorImages[ actorType ] = GameCanvas.loadImage( "actor/a" + actorType );

      if ( actorType != 9 )
      {
        try
        {
          final DataInputStream in = new DataInputStream( "".getClass().getResourceAsStream( "/res/actor/" + actorType + ".mf" ) );
          Player2.frameCoords[ actorType ] = readShortArray( in );
          Player2.frameParts[ actorType ] = readShortTable( in );
          Player2.frameTimings[ actorType ] = readByteTable( in );
          in.close();
          System.gc();
        }
        catch ( Exception e )
        {
          System.out.println( "readActorImgData ex = " + e );
        }
      }
    }
  }

  static void unloadActors()
  {
    for ( int i = 0; i < 9; ++ i )
    {
      Player2.actorImages[ i ] = null;
      Player2.frameCoords[ i ] = null;
      Player2.frameParts[ i ] = null;
      Player2.frameTimings[ i ] = null;
    }
  }

  /**
   * Format: a signed short count, then that many big-endian shorts.
   */
  private static short[] readShortArray( final DataInputStream in ) throws IOException
  {
    final short[] result = new short[ in.readShort() ];

    for ( int i = 0; i < result.length; ++ i )
      result[ i ] = in.readShort();

    return result;
  }

  /**
   * A byte row count, then for each row a short length followed by that many shorts.
   */
  private static short[][] readShortTable( final DataInputStream in ) throws IOException
  {
    final short[][] result = new short[ in.readByte() ][];

    for ( int i = 0; i < result.length; ++ i )
    {
      result[ i ] = new short[ in.readShort() ];

      for ( int j = 0; j < result[ i ].length; ++ j )
        result[ i ][ j ] = in.readShort();
    }

    return result;
  }

  /**
   * Same layout as readShortTable, but with byte lengths and byte values.
   */
  private static byte[][] readByteTable( final DataInputStream in ) throws IOException
  {
    final byte[][] result = new byte[ in.readByte() ][];

    for ( int i = 0; i < result.length; ++ i )
    {
      result[ i ] = new byte[ in.readByte() ];

      for ( int j = 0; j < result[ i ].length; ++ j )
        result[ i ][ j ] = in.readByte();
    }

    return result;
  }

  /**
   * A held key 10 (the 5 key) is the timing tick. Any other held key judges a press against the
   * current timer.
   */
  final void handleAction( final int key, final int heldKey )
  {
    // On the outward leg from x 45 to 185, the runner dashes in state 5 (speed 20).
    if ( !this.returning && this.posX >= 45 && this.posX <= 185 )
      this.nextState = 5;

    // Past 185, boostState 0 lets the progress bands below pick the state. It re-arms here after a
    // boost ends.
    if ( this.posX > 185 && this.boostState == -1 )
      this.boostState = 0;

    // While boosting, the progress bands are skipped: the state is 13, or 9 once the runner is
    // back at x 80 or less.
    if ( this.boostState == 1 )
    {
      if ( this.posX <= 80 )
        this.nextState = 9;
      else
        this.nextState = 13;

      ++ this.boostTimer;

      if ( this.boostTimer >= 20 )
      {
        this.boostTimer = 0;
        this.boostState = -1;
      }
    }

    // Progress bands: 0 gives state 10 (speed 0), 1 to 5 give state 6 (speed 3), 7 to 16 give
    // state 11 (speed 8), and 18 to 30 give state 12 (speed 7). Progress 6 and 17 match no band,
    // so the last request stays.
    if ( Player2.progress == 0 && this.boostState == 0 )
      this.nextState = 10;

    if ( Player2.progress > 0 && Player2.progress <= 5 && this.boostState == 0 )
      this.nextState = 6;

    if ( Player2.progress > 6 && Player2.progress <= 16 && this.boostState == 0 )
      this.nextState = 11;

    if ( Player2.progress > 17 && Player2.progress <= 30 && this.boostState == 0 )
      this.nextState = 12;

    switch ( heldKey )
    {
    case 10:
      if ( GameCanvas.playerFinished )
        return;

      // The timer climbs 5 per tick: 90, then 95, which resets to 0 and sets timerHalted. That
      // halts it until a press clears timerHalted.
      if ( Player2.timer >= 0 && this.timerHalted == 0 )
        Player2.timer += 5;

      if ( Player2.timer >= 92 )
      {
        Player2.timer = 0;
        this.timerHalted = 1;
      }

      // Progress caps at 30, where offsetX drops to 0.
      if ( Player2.progress >= 30 )
      {
        Player2.progress = 30;
        Player2.offsetX = 0;
      }

      if ( Player2.offsetX <= 0 )
        Player2.offsetX = 0;

      if ( Player2.progress == 0 )
        Player2.offsetX = 30;

      break;

    default:
      this.timerHalted = 0;
      GameCanvas.flashing = true;
      // The timer moves in steps of 5 from 0, so exactly one timer value counts as perfect. With
      // bonus 0 the window 78 to 82 catches 80; with bonus 10 it catches 70.
      if ( Player2.timer >= 78 - Player2.bonus && Player2.timer <= 82 - Player2.bonus )
      {
        GameCanvas.flashType = 1;
        Player2.perfectHit = true;
        Player2.timer = 0;
        Player2.progress += 5;
        Player2.offsetX -= 5;
        Player2.energy += 10;

        if ( Player2.bonus < 20 )
          Player2.bonus += 10;
      }
      else if ( Player2.timer >= 83 - Player2.bonus && Player2.timer <= 92 || Player2.timer <= 77 - Player2.bonus && Player2.timer > 50 )
      {
        GameCanvas.flashType = 0;

        if ( GameCanvas.round == 0 )
          Player2.progress += 3;
        else
          Player2.progress += 2;

        Player2.timer = 0;

        if ( Player2.bonus > -5 )
          Player2.bonus -= 5;
      }
      else
      {
        // A miss, which includes any timer of 50 or less when bonus is 0. The penalty applies only
        // after three misses, with the timer at 0 and boostState at 0.
        ++ this.missCount;

        if ( this.missCount >= 3 && Player2.timer == 0 && this.boostState == 0 )
        {
          if ( GameCanvas.round == 0 )
            Player2.progress -= 2;
          else
            Player2.progress -= 3;

          Player2.offsetX += 2;
          this.missCount = 0;
        }

        if ( Player2.progress <= 0 )
          Player2.progress = 0;

        Player2.timer = 0;
      }

      // Key 12 spends 80 energy on a boost, which the top of this method holds for 20 calls.
      if ( key == 12 && Player2.energy >= 80 )
      {
        System.out.println( "能量满。。。" );
        this.nextState = 13;
        Player2.energy = 0;
        Player2.energyFull = false;
        this.boostState = 1;
      }

      break;
    }
  }

  /**
   * One race tick. nextState is chosen before advanceFrame, so its speed is already in place when
   * the scrolling and move use it.
   */
  final void updatePhysics()
  {
    if ( Player2.energy >= 80 )
      Player2.energyFull = true;

    if ( Player2.hitState == 0 )
    {
      Player2.finishTicks = 0;
      ++ Player2.frameCounter;
    }

    // Turning point. Only reset clears returning, so the return leg is one-way.
    if ( this.posX >= Background.mapLength - 70 )
      this.returning = true;

    // For the first 122 pixels of the return leg the runner uses state 7 (speed 8). On event 0
    // that is x 769 to 889.
    if ( this.returning && this.posX > Background.mapLength - 192 && this.posX < Background.mapLength - 70 )
      this.nextState = 7;

    // Back at x = 80 the race ends. finishTicks keeps the tick count and hitState -1 stops
    // counting.
    if ( this.returning && this.posX <= 80 )
    {
      Player2.hitState = -1;
      Player2.finishTicks = Player2.frameCounter;

      // Finishing in the top two of rankingOrder qualifies, with state 8; otherwise the state is
      // 9. Both states set speed 0.
      if ( GameCanvas.rankingOrder[ 0 ] == GameCanvas.selectedCountry || GameCanvas.rankingOrder[ 1 ] == GameCanvas.selectedCountry )
      {
        this.nextState = 8;
        GameCanvas.qualified = true;
        GameCanvas.playerFinished = true;
      }
      else
      {
        this.nextState = 9;
        GameCanvas.playerFinished = true;
      }
    }

    // A first place in round 2, the final, unlocks the next event for the selected country. Event 2
    // unlocks nothing further.
    if ( GameCanvas.stopped == 1 && GameCanvas.rankingOrder[ 0 ] == GameCanvas.selectedCountry && GameCanvas.round == 2 )
    {
      GameCanvas.finalWon = true;

      // Each country has its own unlocked array. Winning event e sets index e + 1.
      if ( GameCanvas.selectedCountry == 0 )
      {
        if ( GameCanvas.selectedEvent == 0 )
          GameCanvas.unlocked0[ 1 ] = 1;
        else if ( GameCanvas.selectedEvent == 1 )
          GameCanvas.unlocked0[ 2 ] = 1;
      }
      else if ( GameCanvas.selectedCountry == 1 )
      {
        if ( GameCanvas.selectedEvent == 0 )
          GameCanvas.unlocked1[ 1 ] = 1;
        else if ( GameCanvas.selectedEvent == 1 )
          GameCanvas.unlocked1[ 2 ] = 1;
      }
      else if ( GameCanvas.selectedCountry == 2 )
      {
        if ( GameCanvas.selectedEvent == 0 )
          GameCanvas.unlocked2[ 1 ] = 1;
        else if ( GameCanvas.selectedEvent == 1 )
          GameCanvas.unlocked2[ 2 ] = 1;
      }
      else if ( GameCanvas.selectedCountry == 3 )
      {
        if ( GameCanvas.selectedEvent == 0 )
          GameCanvas.unlocked3[ 1 ] = 1;
        else if ( GameCanvas.selectedEvent == 1 )
          GameCanvas.unlocked3[ 2 ] = 1;
      }
      else if ( GameCanvas.selectedCountry == 4 )
      {
        if ( GameCanvas.selectedEvent == 0 )
          GameCanvas.unlocked4[ 1 ] = 1;
        else if ( GameCanvas.selectedEvent == 1 )
          GameCanvas.unlocked4[ 2 ] = 1;
      }
      else if ( GameCanvas.selectedCountry == 5 )
      {
        if ( GameCanvas.selectedEvent == 0 )
          GameCanvas.unlocked5[ 1 ] = 1;
        else if ( GameCanvas.selectedEvent == 1 )
          GameCanvas.unlocked5[ 2 ] = 1;
      }
      else if ( GameCanvas.selectedCountry == 6 )
      {
        if ( GameCanvas.selectedEvent == 0 )
          GameCanvas.unlocked6[ 1 ] = 1;
        else if ( GameCanvas.selectedEvent == 1 )
          GameCanvas.unlocked6[ 2 ] = 1;
      }
      else if ( GameCanvas.selectedCountry == 7 )
      {
        if ( GameCanvas.selectedEvent == 0 )
          GameCanvas.unlocked7[ 1 ] = 1;
        else if ( GameCanvas.selectedEvent == 1 )
          GameCanvas.unlocked7[ 2 ] = 1;
      }
      else if ( GameCanvas.selectedCountry == 8 )
        if ( GameCanvas.selectedEvent == 0 )
          GameCanvas.unlocked8[ 1 ] = 1;
        else if ( GameCanvas.selectedEvent == 1 )
          GameCanvas.unlocked8[ 2 ] = 1;
    }

    this.advanceFrame();

    try
    {
      // Outward, the camera follows once the runner is past screen x 120 (posX - scrollX > 120),
      // and it stops once posX passes mapLength - 120. On the return leg it scrolls back while the
      // runner is at screen x 120 or less, and never goes below 0.
      if ( !this.returning )
      {
        if ( this.posX <= Background.mapLength - 120 )
          if ( Background.scrollX + 240 - this.posX < 120 )
            Background.scrollX += this.speed;
      }
      else
      {
        if ( Background.scrollX > 0 && this.posX - Background.scrollX <= 120 )
          Background.scrollX -= this.speed;

        if ( Background.scrollX <= 0 )
          Background.scrollX = 0;
      }
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }

    this.move();
  }

  /**
   * Returns 1 on the return leg, which makes drawParts mirror the parts horizontally.
   */
  final int direction()
  {
    if ( this.returning )
      return 1;

    return 0;
  }

  /**
   * Outward, posX grows while it is at most mapLength - 70, so it can overshoot by up to speed. On
   * the return leg it shrinks and is held at 80.
   */
  public final void move()
  {
    if ( !this.returning )
    {
      if ( this.posX <= Background.mapLength - 70 )
        this.posX += this.speed;
    }
    else if ( this.posX > 80 )
      this.posX -= this.speed;
    else if ( this.posX <= 80 )
      this.posX = 80;
  }

  /**
   * Unlike Sprite, frame wraps to 0 on reaching the last index. A pending nextState restarts the
   * frame and sets the speed; states 0 to 3 keep the current speed.
   */
  final void advanceFrame()
  {
    if ( this.frame < this.getFrameCount() )
      this.tickFrame();
    else
      this.frame = 0;

    if ( this.state != this.nextState )
    {
      this.state = this.nextState;
      this.frame = 0;

      switch ( this.state )
      {
      case 0:
        break;

      case 1:
        break;

      case 2:
        break;

      case 3:
        break;

      case 4:
        this.speed = 0;
        break;

      case 5:
        this.speed = 20;
        break;

      case 6:
        this.speed = 3;
        break;

      case 7:
        this.speed = 8;
        break;

      case 8:
        this.speed = 0;
        break;

      case 9:
        this.speed = 0;
        break;

      case 10:
        this.speed = 0;
        break;

      case 11:
        this.speed = 8;
        break;

      case 12:
        this.speed = 7;
        break;

      case 13:
        // Boost speed depends on the level: 9 on event 0, otherwise 7.
        if ( GameCanvas.selectedEvent == 0 )
          this.speed = 9;
        else
          this.speed = 7;

        break;
      }
    }
  }
}
