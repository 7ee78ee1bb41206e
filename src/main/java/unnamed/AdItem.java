package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Item showing an advertisement image. The image can be a PNG, a JPG or an
 * animated GIF.
 */
public final class AdItem extends CustomItem {
    /** Type of image: PNG. */
    private static final int IMAGE_TYPE_PNG = 0;
    /** Type of image: JPG. */
    private static final int IMAGE_TYPE_JPG = 1;
    /** Type of image: GIF. */
    private static final int IMAGE_TYPE_GIF = 2;
   
    /** Listener for item selection. */
    private CustomItemListener listener;
    /** Width of item. */
    private int width;
    /** Height of item. */
    private int height;
    /** Key of the cached image. */
    private String cacheKey;
    /** Information about the current advertisement in-place. */
    private AdInfo ad;
    /** Type of image we're dealing with. */
    private int imageType;
    /** True while the item is focused and paints its background. */
    private boolean hasBackground;
    /** Static/current frame in animation. */
    private Image image;
    /** Animation thread. */
    private Thread animThread;
    /** True if this item is currently shown. */
    private boolean shown;
    /** Current frame to be drawn (if animated). */
    private int frameIndex;
    /** Last y position for pointer (used to determine a drag). */
    private int pointerY;

    /**
     * Creates an ad item.
     * 
     * @param theListener listener currently in focus
     * @param theWidth width of item
     */
    protected AdItem(CustomItemListener theListener, int theWidth) {
        // Fixed size: touch devices get 60 pixels, so the separator rows painted at 58 and 59 fall
        // inside the item. Other devices get 61.
        super(null);
        this.listener = theListener;
        this.width = theWidth;
        if (RadioControl.hasPointerEvents) {
            this.height = 60;
        } else {
            this.height = 61;
        }
    }

    /**
     * Loads an image advertisement into this item for display.
     * 
     * @param theAd new advertisement to display
     * @param cacheKey_ key under which image is cached
     * @param reload true to force a reload of the new image
     * @return true if an image was loaded
     */
    public boolean loadAd(AdInfo theAd, String cacheKey_, boolean reload) {
        // Save ad to local reference.
        this.ad = theAd;
        // Return if no ad to load.
        if (ad == null) {
            return false;
        }
        // Kept so that showNotify can read the GIF frames cached under the same key.
        this.cacheKey = cacheKey_;
        // Keep type of image so we, for example, know how to display animation.
        String url = ad.getImageUrl();
        // The type comes from the first extension found in the URL, checked in the order jpg, png,
        // gif. A URL that matches none keeps the previous type.
        if (-1 != url.indexOf(".jpg")) {
            imageType =  IMAGE_TYPE_JPG;
        } else if (-1 != url.indexOf(".png")) {
            imageType =  IMAGE_TYPE_PNG;
        } else if (-1 != url.indexOf(".gif")) {
            imageType =  IMAGE_TYPE_GIF;
        }
        // Retrieve the image and determine its dimensions.
        image = Clock.loadImage(url, cacheKey , reload);
        // Return now if load didn't finish.
        if (image == null) {
            // A false result tells the caller not to show the item. StationListForm appends the
            // item only when this returns true.
            return false;
        }
        // Resize picture.
        int pictureHeight = image.getHeight();
        int pictureWidth = image.getWidth();
        // Shrinks the picture to fit the item while keeping its aspect ratio. Example: a 240x120
        // picture in a 200x60 item gives heightScale 2.0 and widthScale 1.2. Height limits, so the
        // new size is 120x60.
        if ((pictureHeight > height) || (pictureWidth > width)) {
            float heightScale = (float) pictureHeight / this.height;
            float widthScale = (float) pictureWidth / this.width;
            if ((heightScale > 1) || (widthScale > 1)) {
                int newWidth;
                int newHeight;
                // Find actual scaling to do.
                if (heightScale > widthScale) {
                    newWidth = (int) (((float) this.height / pictureHeight) * pictureWidth);
                    newHeight = this.height;
                } else {
                    newHeight = (int) (((float) this.width / pictureWidth) * pictureHeight);
                    newWidth = this.width;
                }
                // Check that we haven't attained impossible values.
                pictureWidth = newWidth < 1 ? 1 : newWidth;
                pictureHeight = newHeight < 1 ? 1 : newHeight;
            }
            // Note the argument order: height first, then width.
            image = Clock.scaleImage(image, pictureHeight, pictureWidth);
        }
        return true;
    }

    /**
     * Retrieves the URL to use when this item is chosen.
     * 
     * @return advertisement's link URL
     */
    public String getTargetUrl() {
        // Requires that loadAd was called with a non-null ad.
        return ad.getLinkUrl();
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.CustomItem#getMinContentHeight()
     */
    protected int getMinContentHeight() {
        return height;
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.CustomItem#getMinContentWidth()
     */
    protected int getMinContentWidth() {
        return width;
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.CustomItem#getPrefContentHeight(int)
     */
    protected int getPrefContentHeight(int theWidth) {
        return height;
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.CustomItem#getPrefContentWidth(int)
     */
    protected int getPrefContentWidth(int theHeight) {
        return width;
    }

    /**
     * Sets up primitives used to deal with pointer presses.
     * 
     * {@inheritDoc}
     */
    protected void pointerPressed(int x, int y) {
        // Stored so the release can measure how far the pointer moved.
        this.pointerY = y;
        LogWriter.logMessage("pointerPressed(int x, int y)");
        super.pointerPressed(x, y);
    }

    /**
     * Treats a release without much dragging as a selection.
     * 
     * {@inheritDoc}
     */
    protected void pointerReleased(int x, int y) {
        // Only vertical movement counts. A release 30 pixels or more from the press is treated as
        // scrolling, not selection.
        int dragDistance = Math.abs(y - pointerY);
        LogWriter.logMessage("pointerReleased(int x, int y) drag_D_Y" + dragDistance);
        if (dragDistance < 30) {
            this.listener.onItemSelected(this);
        }
        super.pointerReleased(x, y);
    }

    /**
     * Paints this item's background and image and, on touch devices, a
     * separator below the item.
     * 
     * {@inheritDoc}
     */
    protected void paint(Graphics g, int w, int h) {
        // Paint background.
        if ((ChannelItem.background != null) && hasBackground) {
            // hasBackground is set only on non-touch devices, so touch devices never paint this
            // background.
            g.drawImage(ChannelItem.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        // Paint image.
        if (image != null) {
            // Centres the image in the area given. Example: a 120-pixel image in a 200-pixel width
            // is drawn at x 40.
            g.drawImage(image, (w - image.getWidth()) / 2, (h - image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
        if (RadioControl.hasPointerEvents) {
            // Draw separator lines.
            g.setColor(0xcccccc);
            // Rows 58 and 59 are fixed and do not depend on h.
            g.drawLine(0, 58, this.width, 58);
            g.setColor(0xffffff);
            g.drawLine(0, 59, this.width, 59);
        }
    }

    /**
     * Traverses this item. On non-touch devices the item paints its own
     * background while focused.
     */
    protected boolean traverse(int direction, int viewportWidth,
            int viewportHeight, int[] visRect_inout) {
        if (!RadioControl.hasPointerEvents) {
            this.hasBackground = true;
        }
        return super.traverse(direction, viewportWidth, viewportHeight, visRect_inout);
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.CustomItem#traverseOut()
     */
    protected void traverseOut() {
        hasBackground = false;
    }

    /**
     * Sets up this item along with GIF data (if required) for animation.
     * 
     * {@inheritDoc}
     */
    protected void showNotify() {
        // The animation code reads this flag through isShown.
        this.shown = true;
        LogWriter.logMessage("AD item show notify()...start");
        // Handle GIF images.
        if (imageType == IMAGE_TYPE_GIF) {
            LogWriter.logMessage("Start gif pic...");
            // Retrieve the GIF data from cache.
            SessionRecord gif = new SessionRecord(cacheKey, height, width);
            // Start the animation if there are frames.
            Vector gifFrames = gif.images;
            if (gifFrames != null) {
                int nFrames = gifFrames.size();
                LogWriter.logMessage("gifFrames:" + nFrames);
                // Starts at most one animation thread. A second showNotify does nothing until
                // clearAnimThread resets animThread.
                if ((gifFrames != null) && (animThread == null)) {
                    // Create and start animation thread.
                    Runnable animTask = new GifAnimator(this, gifFrames, nFrames);
                    animThread = new Thread(animTask);
                    animThread.start();
                }
            }
        }
        super.showNotify();
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.CustomItem#hideNotify()
     */
    protected void hideNotify() {
        // Set this item as no longer shown.
        this.shown = false;
        // Only the flag changes here. The animation thread is not stopped directly.
        super.hideNotify();
    }

    //
    //  Accessors used by the animation thread.
    
    static boolean isShown(AdItem adItem) {
        return adItem.shown;
    }

    static int getFrameIndex(AdItem adItem) {
        return adItem.frameIndex;
    }

    static Image setImage(AdItem adItem, Image localImage) {
        adItem.image = localImage;
        return localImage;
    }

    static void refresh(AdItem adItem) {
        adItem.repaint();
    }

    static int nextFrame(AdItem adItem) {
        // Pre-increment, so the new index is returned.
        return ++adItem.frameIndex;
    }

    static int resetFrame(AdItem adItem, int frameIndex) {
        // Always sets and returns 0. The argument is ignored.
        adItem.frameIndex = 0;
        return 0;
    }

    static Thread clearAnimThread(AdItem adItem, Thread localThread) {
        // Always returns null. After this, showNotify may start a new thread.
        adItem.animThread = null;
        return null;
    }

}
