import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class represents animation.
 */
public final class AnimationPlayer {

  /**
   * Sprite data, describes the animation, includes frames, sequences...etc.
   */
  Sprite sprite = null;
  
  /**
   * When set, the sequence stays on its last frame instead of wrapping to the first.
   */
  boolean holdLastFrame=false;
  
  public boolean finished = false;
  
  /**
   * Current animation sequence index.
   */
  public int sequenceIndex = -1;
  
  /**
   * Current animation sequence frame index.
   */
  int frameInSequence = -1;
  
  /**
   * Current sequence frame duration time.
   */
  private int tick = -1;
  
  /**
   * Current sequence frame.
   */
  int frameIndex = -1;

  /**
   * Creates animation by using exported Sprite file name.
   * @param sourceImage image used when paletteIndex is -1.
   * @param name animation name.
   * @param paletteIndex palette to apply, or -1.
   */
  public AnimationPlayer(Image sourceImage,String name,byte paletteIndex) {
        try{
      sprite = null;
      sprite = new Sprite();
      sprite.load(sourceImage,name,paletteIndex);
      // Starts on sequence 0, frame 0. Any load failure leaves sprite null, and paint then draws
      // nothing.
      setSequence(0,0);
    } catch (Exception e) {
      sprite = null;
      System.out.println("create animation error "+e);
    }
  }

  /**
   * Set default sequence index.
   * 
   * @param sequenceIndex sequence index, negative stops the animation
   * @param frameInSequence starting frame within the sequence
   */
  public final void setSequence(int sequenceIndex, int frameInSequence) {
        finished = false;
        // A player whose sprite did not load stays stopped.
        if (sequenceIndex < 0 || sprite == null)
        {
            this.sequenceIndex = -1;
            this.frameInSequence =-1;
            tick = -1;
        }
        else
        {
            this.sequenceIndex = sequenceIndex;
            this.frameInSequence = frameInSequence;
            tick = 0;
            // Any new sequence clears holdLastFrame, so callers must set it again after setSequence.
            frameIndex = sprite.getSequenceFrame(sequenceIndex, frameInSequence);        
            holdLastFrame=false;
        }
  }

  public final void updateFrame()
  {
    // Clamps a negative frame position to the first frame of the sequence.
    if(frameInSequence<0) frameInSequence = 0;
    if (sprite != null) this.frameIndex = sprite.getSequenceFrame(this.sequenceIndex, this.frameInSequence);
  }
  
  /**
   * Ticks current-sequence-frame-time(time progress), once this progress
   * value reaches the time interval of current frame, moves to the next frame
   * within current sequence.
   */
  public final void advance() {
    // A negative tick means the animation is stopped, as setSequence does for a negative index.
    if (tick < 0)
      return;
    tick++;

    // An out-of-range step reports duration -1, so every tick advances.
    if (tick < sprite.getSequenceDuration(sequenceIndex, frameInSequence)) {

    } else {
      // if frame time ends, advance to next sequence frame.
      frameInSequence++;

      tick = 0;
      // check if the sequence has run past its last frame.
      if (frameInSequence >= sprite.sequenceLengths[sequenceIndex]) {
        // stay on the last frame.
        if (holdLastFrame) {
          // With holdLastFrame set, the player holds the final frame. Both branches set finished when
          // the end is passed.
          frameInSequence--;
        } else {
          // otherwise turn back to first frame.
          frameInSequence = 0;
        }
            this.finished = true;
      }
      
      frameIndex = sprite.getSequenceFrame(sequenceIndex, frameInSequence);
    }
  }

  /**
   * Paints animation. Note, it doesn't tick it, just gets current frame. 
   * @param graphics graphics context.
   * @param x animation position X.
   * @param y animation position Y.
   */
  public final void paint(Graphics graphics, int x, int y, boolean horizontalFlip, boolean verticalFlip) {
    if ( sprite != null) {
      
      // The verticalFlip argument is not passed on; false is always sent to the sprite.
      sprite.paintFrame(graphics, x, y, frameIndex,horizontalFlip,false);
    }
  }

}
