/*
 * Draws the game's menu panels, cutscenes and full-screen effects on the shared Game.graphics, and
 * runs their blocking input loops. The item menus poll keys, move their cursor and scroll state,
 * and then redraw from scratch. Each redraw starts with renderFrame (clear, scene, HUD update,
 * tip), adds the menu's own panel, and ends with renderer.flush and Game.repaint. renderScene
 * reads static effect state set by setBlackout, startShake and startFlash, so those calls take
 * effect on the next rendered frame. The cutscene loops scroll text until a frame threshold, then
 * wait for confirm or cancel. The camera helpers place the player marker relative to the map
 * edges.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CultivationUi
{
  public static int baseOffset = 0;

  public static int cursorY = -1;
  //<p>
  //游标(中心点)的纵坐标y。
  //</p>

  public static int highlightColor2 = 0xeedfc0;

  public static int highlightColor3 = 0xff0000;

  public static int shadowColor = 0x29281d;

  public static int frameCounter = 0;

  public static int tipBox = 0;

  /**
   * Read once when the class initializes, so this holds whatever Game.screen was at that moment.
   */
  public static Screen renderer = Game.screen;

  /**
   * Entries 0, 4 and 5 name the same image.
   */
  private static final String[] numberImagePaths = {"/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png",
          "/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png"};

  /**
   * Screens taller than 220 get a fixed limit of 204; smaller ones use their full height, e.g.
   * height 208 gives 208 and height 320 gives 204.
   */
  public static int panelHeightLimit = Screen.height > 220 ? 204 : Screen.height;

  // the left and right margins around a centred panel together
  public static final int MARGIN = Screen.width - CultivationUi.panelWidth;

  /**
   * Starts empty, so drawPartyCards draws nothing while this array has no entries.
   */
  private static Actor[] partyMembers = new Actor[0];

    private static Image backgroundImage;

    public static int pendingCount = 0;

    public static UiElement[] elements;

    /**
     * Draws one card per member over the shared background image, passing the member's index as
     * its slot position.
     */
    public static void drawPartyCards(Graphics g)
    {
      for(int i=0;i<partyMembers.length;i++)
        drawEntryCard(g,backgroundImage,partyMembers[i],i);
    }

    /**
     * Blocks until the player confirms an item the owner accepts or presses cancel, and returns
     * that item, or null on cancel. In grid mode the picked index is cursor*4+column, e.g. row 1,
     * column 2 picks item 6. An item that canUse rejects shows owner.failMessage and the loop
     * continues.
     */
    public static Item selectFromList(Item[] items, Actor owner, int mode)
      //<p>mode为1时以网格显示，为2时以列表显示。</p>
    {
      Item ret = null;
      Graphics g = Game.graphics;

      int unused = 0;

      int rows;
      // The grid shows four rows of four cells; the list shows three visible entries.
      if(mode==1)
        rows = 4;
      else
        rows = 3;

        // cursor is the row (or list entry) index, scroll is the first visible row, and column is
        // the grid column, 0 to 3.
        int cursor = 0;
        int scroll = 0;
        int column = 0;

      // Frame count passed to drawDescription; it is reset whenever the list cursor moves, so the
      // description starts again for the new entry.
      int count=0;

      boolean done = false;

      while (!done)
      {
        
        Screen.pollKeys();
        
        // Key 1 moves the cursor one row back (up on screen), 16 one row on, 64 one column left
        // and 4 one column right.
        if(Screen.isPressed(1))
        {
          if(cursor>0)
          {
            --cursor;
            count=0;
            // Scroll follows the cursor upward so the selected row stays visible.
            if(cursor<scroll)
              --scroll;
          }
        }
        else if(Screen.isPressed(16))
        {
          if(mode==1)
          {
            if(cursor<rows-1)
              ++cursor;
          }
          else if(mode==2 && cursor<items.length-1)
          {
            ++cursor;
            count=0;
            // Scroll advances once the cursor would pass the third visible row, e.g. with scroll 0
            // moving to entry 3 sets scroll to 1, leaving the cursor on the last visible row.
            if(cursor-1-scroll>1 && scroll<items.length-1)
              ++scroll;
          }
        }
        else if(Screen.isPressed(64))
        {
          if(mode==1 && column>0)
            --column;
        }
        else if(Screen.isPressed(4))
        {
          if(mode==1 && column<3)
            ++column;
        }
        else if(Screen.isConfirmPressed())
        {
          // With no items, confirm skips the rest of this pass, including releaseKeys and the
          // redraw.
          if(items.length==0)
            continue;
          if(mode==1 && cursor*4+column<items.length)
            ret=items[cursor*4+column];
          if(mode==2)
          {
            ret = items[cursor];
            if (cursor < items.length)
            {
              if (!owner.canUse(mode, ret))
                showMessage(g,owner.failMessage,10,2);
              else
                done = true;
            }
          }
          else if(cursor*4+column<items.length)
          {
            if(!owner.canUse(mode,ret))
              showMessage(g,owner.failMessage,10,2);
            else
              done=true;
          }
        }
        else if(Screen.isCancelPressed())
        {
          // Cancel ends the loop with a null result, even if an item had been picked before.
          ret=null;
          done=true;
        }
        
        Screen.releaseKeys();
        
        // Each pass redraws everything: the base frame, then the panel, then rows and cursor on
        // top.
        renderFrame(g);

        if(mode==1)
          drawSmallPanel();

        if(mode==2)
        {
          drawLargePanel();
          if(items.length>0)
            drawDescription(items[cursor].description,count++);
        }
        
        for(int i=0;i<rows;++i)
        {
          if(mode==2)
          {
            if(scroll+i<items.length);
              
            // List rows are 23 pixels apart; the selected row gets the highlighted cursor and
            // white text, the others brown text.
            if(cursor==scroll+i)
              drawCursor(30,30+23*i,true);
            drawOffsetRect(30,29+23*i,93,20);
            if(cursor==scroll+i)
              g.setColor(0xffffff);
            else
              g.setColor(0x5c3305);
            if(scroll+i<items.length)
              renderer.drawText(g,items[scroll+i].name,Screen.offsetX()+47,Screen.offsetY()+29+23*i,3);
          }
          else if(mode == 1)
          {
            // Draws the four empty cell frames of this row at a 25-pixel pitch before the
            // selection highlight.
            for(int n=0;n<4;n++)
              drawCursor(30+n*25,30+25*i,false);
          
            if(cursor == i)
              drawCursor(30+25*column,30+25*i,true);
          
            Item[] gridItems = Game.inventory.filterItems(new int[]{0},true);
            int[] value = new int[gridItems.length];

            for(int p=0;p<gridItems.length;p++)
            {
              value[p] = itemAttribute(1,gridItems[p]);
         
              // An icon is drawn only if its row p/4 lies among the three visible rows, e.g. p 9
              // with scroll 1 lands on visible row 1.
              if(p/4 - scroll < 3 & p/4 - scroll >= 0)
              {
                drawItemIconWithCount(1,Screen.offsetX()+32+p%4*25,Screen.offsetY()+32+(p/4 - scroll)*25,gridItems[p]);
              }
            }
            
            // The tip is shown only for the item under the grid cursor, placed using cursorY.
            for(int m=0;m<gridItems.length;m++)
            {
              if(cursor*4+column==m)
                showItemTip(gridItems[m],false,cursorY);
            }
          }
        }
        // Flush before repaint so the finished frame is what gets shown.
        renderer.flush();
        
        Game.repaint();
        
      }
   return ret;
  }
    
    private static void drawSmallPanel()
    {
      int width = 105;
      int height = 110;

      drawBox(25,25,width,height);
    }
    
    private static void drawLargePanel()
    {
      drawBox(25,25,105,120);
      // Inner frame below the list rows, where the selected entry's description is drawn.
      drawOffsetRect(30,102,95,35);
    }
    
    /**
     * Turns panel-local coordinates into screen coordinates by adding Screen.offsetX and offsetY,
     * then draws the frame there.
     */
    private static void drawOffsetRect(int x, int y, int w, int h)
    {
      Graphics graphics= Game.graphics;
      x+= Screen.offsetX();
      y += Screen.offsetY();
      drawPanelFrame(graphics,x,y,w,h);
    }
    
    private static void drawBox(int x, int y, int w, int h)
    {
      drawBorderBox(Game.graphics,x,y,x+w,x+h);
    }

    /**
     * Full-screen grid viewer that returns only on cancel; confirm shows a tooltip for item
     * lines*4+cursor, where lines is the row and cursor is the column.
     */
    public static void runItemMenu(Actor role, Item[] items)
    //<p>全屏物品查看器。</p>
    {
      int i=132;
      int i0=7,j0=3;
      Graphics graphics=Game.graphics;
      int frames = 0;

        String[] names = new String[items.length];
        String[] values = new String[items.length];
        String[][] descLines = new String[items.length][];
        for(int a=0;a<items.length;a++)
        {
          names[a]=items[a].name;
            values[a]=String.valueOf(items[a].value);
            // Descriptions are split at '|' and wrapped to a width of 104.
            descLines[a]=TextUtil.split(items[a].description,'|',104);
        }

        int cursor = 0;
        int lines = 0;
        int scroll = 0;
        boolean done = false;

      while(!done)
      {
        Screen.pollKeys();
        
        if(Screen.isConfirmPressed())
        {
          // Guards the last, partly filled row, e.g. with 10 items row 2, column 3 gives index 11
          // and shows nothing.
          if((lines*4+cursor)<items.length)
            drawItemTooltipAt(graphics,5,items[lines*4+cursor]);
        }
        else if(Screen.isCancelPressed())
          done = true;
        else if(Screen.isPressed(1))
        {
          // Short-circuit && means lines is decremented only when above 0; scroll then follows it
          // upward.
          if(lines > 0 && --lines<scroll)
            --scroll;
        }
        else if(Screen.isPressed(16))
        {
          // The last row is (n-1)/4, e.g. 10 items give rows 0 to 2.
          if(lines<(names.length-1)/4)
          {
            ++lines;
            // Scroll advances once the row moves past the third visible row.
            if(lines-scroll>2 && scroll<names.length-1)
              ++scroll;
          }
        }
        else if(Screen.isPressed(64))
        {
          if(cursor>0)
            --cursor;
        }
        else if(Screen.isPressed(4) && cursor<3)
          ++cursor;
        
        Screen.releaseKeys();
        
        renderFrame(graphics);
        drawPartyCards(Game.graphics);
        
        // The scroll bar is given the scroll row and the item count.
        drawScrollBar(scroll,items.length);

	  ++frames;

	  for(int i2=0; i2<3;++i2)
          {
            if(names!=null)
          {
            for(int i3=0;i3<4;i3++)
              drawCursor(30+i3*25,30+25*i2,false);
            for(int i3=0;i3<items.length;i3++)
            {
              if(i3/4-scroll<3 & i3/4-scroll>=0)
                drawItemIcon(1,Screen.offsetX()+32+i3%4*25,Screen.offsetY()+32+(i3/4-scroll)*25,items[i3]);
            }
            // The highlight is drawn after the icons so that it sits on top of them.
            if(lines==scroll+i2)
              drawCursor(30+25*cursor,30+25*i2,true);
          }
        }

        for(int i1=0;i1<items.length;++i1)
        {
          if(lines*4+cursor==i1)
            showItemTip(items[i1],false,cursorY);
        }
        renderer.flush();
        Game.repaint();
      }
    }

    /**
     * Draws the bar's box and a 5-by-48 track at (129, 38), then three pieces of t27.png: its
     * upper half as the top cap, the same half with Screen.transform(false, true) as the bottom
     * cap, and its lower half as the thumb. The image is loaded on every call.
     */
    private static void drawScrollBar(int cur, int max)
    {
        drawBox(25, 25, 115, 80);

        Image image = Game.loadImage("/ui/t27.png");
        int travel = 56;
        int x = 129;
        int y = 38;

        // The thumb moves along a 56-pixel range from y 38. For example, cur 3 and max 12 gives 38
        // + 14 = 52. An empty list (max 0) leaves the thumb at the top.
        int thumbY = max > 0 ? y + cur * travel / max : y;

        Game.graphics.setColor(0x899f84);
        Game.graphics.fillRect(Screen.offsetX()+x, Screen.offsetY()+y, 5, 48);

        int w = image.getWidth();
        int h = image.getHeight();

        int anchor = 0;

        renderer.drawRegion(
            image,
            0, 0, w, h/2,
            Screen.transform(false,false),
            x+Screen.offsetX()-1, y+Screen.offsetY()-8,
            anchor);

        // 56 plus 30 puts the bottom cap at offsetY plus 86, which is the track's end (38 + 48).
        int capOffset = 56;

        renderer.drawRegion(
            image,
            0, 0, w, h/2,
            Screen.transform(false,true)
            ,x+Screen.offsetX()-1, capOffset+ Screen.offsetY()+30,
            anchor);

        // 滑块
        renderer.drawRegion(
            image,
            0,h/2,w, h/2,
            Screen.transform(false,false),
            x +  Screen.offsetX()-1, Screen.offsetY()+thumbY,
            anchor);
    }

    /**
     * Draws count frames with no key handling, blocking for that many repaints; zero or less draws
     * nothing.
     */
    public static void animateFrames(int count)
    {
      for(int m=0;m<count;++m)
      {
        renderFrame(Game.graphics);
        drawPartyCards(Game.graphics);
        renderer.flush();
        Game.repaint();
      }
    }

    /**
     * The order matters: the tip is drawn after the scene and the HUD update, so it appears above
     * them.
     */
    public static void renderFrame(Graphics graphics)
    {
      clearFrame(graphics);
      renderScene(graphics);
      Hud.instance.update();
      drawTip(graphics);
    }

    /**
     * Offsets read by renderScene after startShake resets shakeIndex; they are read only while
     * shakeIndex is below the table length.
     */
    private static final int[] shakeOffsets = {15,0,-9,0,6,0,-3};
    private static boolean blackout = false;
    private static int shakeIndex = 0;
    private static boolean shakeVertical = false;
    private static boolean shakeHorizontal = false;
    /**
     * Counts down once per normal-path frame; startFlash sets it to twice the requested frames.
     */
    private static int flashFrames = 0;
    private static int flashColor = 0;

    static int flashIndex;

    public static ScrollBar dotAnimation = new ScrollBar("dian",0,true);

    /**
     * Blackout takes priority over the flash, and the flash over the normal scene. With
     * flashFrames 4 the test sees 3, 2, 1 and 0 after each decrement, so the flash colour fills
     * frames 2 and 4 and the scene draws on frames 1 and 3.
     */
    public static void renderScene(Graphics graphics)
    {
      int unused = 2;
      boolean cleared = blackout;

      if (cleared)
      {
        //<p>黑场渲染。</p>
        graphics.setColor(0);
        graphics.fillRect(0, 0, Screen.width, Screen.height);
      }
      else if (flashFrames-- > 0 && flashFrames % 2 == 0)
      {
        //<p>闪屏渲染。</p>
        graphics.setColor(flashColor);
        graphics.fillRect(0, 0, Screen.width, Screen.height);
      }
      else
      {
        int shakeX = 0;
        int shakeY = 0;

        // The index is read after the increment, so the seven frames after startShake read offsets
        // 0, -9, 0, 6, 0, -3 and then 15 (index 7 % 7).
        if (shakeIndex++ < shakeOffsets.length)
        {
          if (shakeHorizontal)
            shakeX += shakeOffsets[shakeIndex % shakeOffsets.length];
          if (shakeVertical)
            shakeY += shakeOffsets[shakeIndex % shakeOffsets.length];
        }
        // Clears to black, then draws a 48-pixel strip at the bottom with three outlines inset by
        // 1, 2 and 3 pixels.
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, Screen.width, Screen.height);
        Game.graphics.setColor(0x1b3430);
        Game.graphics.fillRect(0, (Screen.height - 48), Screen.width, 48);

        graphics.setColor(0x080000);
        graphics.drawRect(0, (Screen.height - 48 + 1), Screen.width, 48 - 1);
        graphics.setColor(0x98f5ff);
        graphics.drawRect(0, (Screen.height - 48 + 2), Screen.width, 48 - 2);
        graphics.setColor(0x002019);
        graphics.drawRect(0, (Screen.height - 48 + 3), Screen.width, 48 - 3);

        renderTopBar(graphics);

        // Game.inventory must be a Bag for this cast, or a ClassCastException is thrown. drawPartyCards
        // runs once for each active slot.
        for(int i = 0; i < ((Bag) Game.inventory).size; ++i)
          if(Game.inventory.slots[i].active)
          {
            drawPartyCards(Game.graphics);
          }

        drawBottomBar(graphics);
      }
    }

    private static void renderTopBar(Graphics graphics)
    {
      drawHeaderBar(graphics);
        // Framed panel across the full width, starting 60 pixels above the bottom of the screen.
        drawFramedPanel(graphics,-2,Screen.height-56-4,Screen.width-1, 57);
    }

    public static void drawHeaderBar(Graphics g)
    //<p>绘制顶部标题栏的实心色条。</p>
    {
	g.setColor(0x98c7a3); 
        g.fillRect(0,0,Screen.width,31);
    }
    
    /**
     * Horizontal lines are mirrored: the line at y+k and the one at y+height-1-k share a colour
     * for each k from 0 to 9. The fill goes through Game.graphics and the lines through the
     * graphics argument.
     */
    private static void drawBorderedBox(Graphics graphics, int x, int y, int width, int height)
    {
      Game.graphics.setColor(0x98c7a3);
      Game.graphics.fillRect(x,y,width,height);
      graphics.setColor(0x0c4268);
      graphics.drawLine(x, y, x + width, y);
      graphics.drawLine(x, y+height-1, x + width, y+height-1);
      graphics.drawLine(x, y+4, x + width, y+4);
      graphics.drawLine(x, y+height-5, x + width, y+height-5);
      graphics.drawLine(x, y, x, y+height-2);
      graphics.drawLine(x+width, y, x+width,y+height-2);
      graphics.setColor(0x98c7a3);
      graphics.drawLine(x, y+1, x + width, y+1);
      graphics.drawLine(x, y+height-2, x + width, y+height-2);
      graphics.setColor(0x51b851);
      graphics.drawLine(x, y+2, x + width, y+2);
      graphics.drawLine(x, y+height-3, x + width, y+height-3);
      graphics.setColor(0x1a3c4f);
      graphics.drawLine(x, y+3, x + width, y+3);
      graphics.drawLine(x, y+height-4, x + width, y+height-4);
      graphics.setColor(0x2f6a52);
      graphics.drawLine(x, y+5, x + width, y+5);
      graphics.drawLine(x, y + height-6, x + width, y +height-6);
      graphics.drawLine(x, y+6, x + width, y+6);
      graphics.drawLine(x, y + height-7, x + width, y +height-7);
      graphics.drawLine(x, y+9, x + width, y+9);
      graphics.drawLine(x, y + height-10, x + width, y +height-10);
      graphics.setColor(0x254c29);
      graphics.drawLine(x, y+7, x + width, y+7);
      graphics.drawLine(x, y + height-8, x + width, y +height-8);
      graphics.drawLine(x, y+8, x + width, y+8);
      graphics.drawLine(x, y + height-9, x + width, y +height-9);

      graphics.setColor(0x344e47);
        graphics.drawLine(x-1,y+1, x -1, y +height-2);
        graphics.drawLine(x+width+1,y+1, x +width+1, y +height-2);
    }

    /**
     * The fill is width+1 wide. Vertical edges four pixels thick run from y-1 to y+height-3 at
     * columns x to x+3 and x+width+1 to x+width+4.
     */
    public static void drawFramedPanel(Graphics graphics, int x, int y, int width, int height)
    {
      Game.graphics.setColor(0x98c7a3);
      Game.graphics.fillRect(x,y,width+1,height);
      graphics.setColor(0x0c4268);
      graphics.drawLine(x, y, x + width, y);
      graphics.drawLine(x, y+height+2, x + width, y+height+2);
      graphics.setColor(0x98c7a3);
      graphics.drawLine(x, y+1, x + width, y+1);
      graphics.drawLine(x, y + height+1, x + width, y +height+1);
      graphics.setColor(0x62a177);
      graphics.drawLine(x, y+2, x + width, y+2);
      graphics.drawLine(x, y + height, x + width, y +height);

      graphics.setColor(0x2f6a52);
      graphics.drawLine(x, y+3, x + width, y+3);
      graphics.drawLine(x, y + height+1, x + width, y +height+1);

      graphics.setColor(0x0c4268);
      graphics.drawLine(x,y-1, x , y +height-3);
      graphics.drawLine(x+1,y-1, x +1, y +height-3);
      graphics.drawLine(x+width+3,y-1, x +width+3, y +height-3);
      graphics.drawLine(x+width+4,y-1, x +width+4, y +height-3);

      graphics.setColor(0x339b9b);
      graphics.drawLine(x+2,y-1, x +2, y +height-3);
      graphics.drawLine(x+width+2,y-1, x +width+2, y +height-3);

      graphics.setColor(0x2f6a52);
      graphics.drawLine(x+3,y-1, x +3, y +height-3);
      graphics.drawLine(x+width+1,y-1, x +width+1, y +height-3);

    }

  public static void setBlackout(boolean b)
  //<p>开启或关闭黑场效果。</p>
  {
    blackout = b;
  }

  public static void startShake(boolean horizontal, boolean vertical)
  //<p>开启晃屏效果。</p>
  {
    TextUtil.vibrate(500);
    // Resetting the index replays the seven-frame shake from the start on the next rendered
    // frames.
    shakeIndex = 0;
    shakeVertical = vertical;
    shakeHorizontal = horizontal;
  }

  public static void startFlash(int frames, int color)
  //<p>开启闪屏效果。</p>
  {
    flashColor = color;
    // Doubled because renderScene shows the colour only on even remaining counts, so each flash
    // frame alternates with a normal one.
    flashFrames = frames * 2;
  }

    private static void drawConfirmButton(Graphics g)
    {
      // Placed 35 pixels from the right edge and 20 from the bottom.
      TextUtil.drawOutlined(g, "确定", Screen.width - 35, Screen.height-20, 0xffffff, 0x222222, 8);
    }

  public static void showStoryScreen(int imgId, String text, int fx)
    //<p>显示图片过场。</p>
  {
    Graphics g = Game.graphics;
    // 320-pixel-high screens get a 166-pixel picture area, others 122; topMargin is a quarter of
    // the rest, and the text starts below the picture.
    int height = Screen.height == 320 ? 166 : 122;

    int topMargin = (Screen.height - height) / 4;

    Image i = null;
    Image image = Game.loadImage("/ui/cg"+imgId+".png");

    String[] cont = TextUtil.split(text,'|',Screen.width-90);

    int textY = -10, speed = 2, x = 0, y = 0;
    int w = image.getWidth(), h = image.getHeight();
    // fx 0 slides the image in from above, 1 from below, 2 from the left and 3 from the right, at
    // 2 pixels a frame; any other value shows it at once.
    switch(fx)
    {
      case 0:
        y=-h;break;
      case 1:
        y=h;speed=-speed;break;
      case 2:
        x=-w;break;
      case 3:
        x=w;speed=-speed;break;
    }

    while(true)
    {
      g.setColor(0);
      g.fillRect(0,0,Screen.width,Screen.height);
      //<p>图片从 fx 所指的一边滑入，停在屏幕上方正中。</p>
      if(x!=0) x=(x+speed)*x>0?x+speed:0;
      // When the next step would reach or cross 0 the product is not positive, so the value snaps
      // to 0, e.g. x -5 with speed 2 goes -3, -1, then 0.
      if(y!=0) y=(y+speed)*y>0?y+speed:0;
      g.drawImage(image,Screen.width/2+x,y,17);

      // textY starts at -10 and rises by one each frame, so the key wait begins after about 1011
      // frames.
      drawScrollingText(g, textY++, cont, 30, topMargin+height, Screen.width - 60, Screen.height-height, 0xff0000, 0xffffff);
      //<p>文字滚动结束后等待按键。</p>
      if(textY>1000)
      {
        drawConfirmButton(g);
        Screen.pollKeys();
        if(Screen.isConfirmPressed()||Screen.isCancelPressed())
        {
          // break leaves before releaseKeys, and Game.pause(2) then runs after the loop.
          break;
        }
        Screen.releaseKeys();
      }

      renderer.flush();
      Game.repaint();
    }
    Game.pause(2);
  }

    public static void showIntroScene(int storyId, String text)
  //<p>显示图片过场。</p>
  {
    Graphics g = Game.graphics;
    int height = Screen.height == 320 ? 166 : 122;
    int topMargin = (Screen.height - height) / 4;

    Image image=null,image2=null;

    int _x=0,_y=0;

      ScrollBar[] stars = new ScrollBar[10];

    int[] starX = {20,200,170,112,142,156,114,58,80,210};
    int[] starY = {23,44,100,76,168,26,18,60,145,165};

    // Ids 1 to 4 (and below) use cg images, and id 1 loads a second picture too; higher ids use a
    // shenqi image plus ten star animations.
    if(storyId <= 4)
    {
      if(storyId == 1)
      {
        image = Game.loadImage("/ui/cg1_1.png");
        image2 = Game.loadImage("/ui/cg1_2.png");
      }
      else
      {
         image = Game.loadImage("/ui/cg"+storyId+".png");
      }
    }
    else
    {
      image = Game.loadImage("/ui/shenqi_"+storyId+".png");
      for(int m=0;m<10;++m)
      {
        stars[m] =new ScrollBar("shanxingxing_1", 0, true);
        // Starting frames are staggered by m % 3 so the stars do not twinkle in step.
        stars[m].frame = m %3;
      }
    }

    String[] cont = TextUtil.split(text,'|',Screen.width-90);

    int textY = -20;
    while(true)
    {
      g.setColor(0);
      g.fillRect(0,0,Screen.width,Screen.height);
      //<p>绘制图片：编号 1 每 12 帧换一次第二张，编号大于 4 时加上星星。</p>
      g.drawImage(image2 != null && textY % 12 == 0 ? image2 : image, Screen.width/2, 0, 17);
      if(storyId > 4)
        for(int m=0;m<10;++m)
        {
          // Star positions come from the fixed tables and are set again each frame before drawing.
          stars[m].x = starX[m];
          stars[m].y = starY[m];
          stars[m].draw(g,0,0);
          stars[m].nextFrame();
        }

      drawScrollingText(g, textY++, cont, 30, topMargin+height+18, Screen.width - 60, Screen.height-height-2, 0xff0000, 0xffffff);
      //<p>文字滚动结束后等待按键。</p>
      if(textY>300)
      {
        drawConfirmButton(g);
        Screen.pollKeys();
        if(Screen.isConfirmPressed()||Screen.isCancelPressed())
        {
          break;
        }
        Screen.releaseKeys();
      }

      renderer.flush();
      Game.repaint();
    }
    Game.pause(2);
  }

    /**
     * Returns every member's six equipment entries to the inventory and collects each member's
     * type-2 item ids. It then sets state 2, saves record 0, shows the thanks text and restarts
     * the game.
     */
    public static void showThanksScreen(Graphics graphics)
    {
      Item[] items = Game.inventory.filterItems(new int[]{0,4,5},true);
      short[] ids = new short[items.length];
      short[] amounts = new short[items.length];
      for(int i=0;i<items.length;i++)
      {
        ids[i] = items[i].id;
        amounts[i] = items[i].amount;
      }
      //<p>卸下所有成员的装备。</p>
      for(int i=0;i<Game.members.length;i++)
      {
        // Each member's six equipment entries are moved back to the inventory, one of each, and
        // the slots are emptied (-1).
        for(int j=0;j<6;j++)
        {
          Game.inventory.addItem(Game.members[i].equipment[j],1);
          Game.members[i].equipment[j] = -1;
        }
      }
      
      short[][] memberItemIds = new short[Game.members.length][];
      for(int i=0;i<Game.members.length;i++)
      {
        Item[] memberItems = Game.members[i].itemsOfType(new int[]{2});
        memberItemIds[i] = new short[memberItems.length];
        for(int j=0;j<memberItems.length;j++)
        {
          memberItemIds[i][j] = memberItems[j].id;
        }
      }
        Game.setState(2);
      
    // The record is saved after the unequip and the state change, before the text and the restart.
    TextUtil.saveRecord(0,true);
    // holdToEnd is true, so the thanks text stays at full colour until the 60 frames end and the
    // game restarts.
    showFadingText(graphics,"感谢您的支持",0xffff00,true,true);
    Game.restart();
  }
  /**
   * Blocks for 60 frames. Lines are 24 pixels apart and centred vertically, e.g. two lines on a
   * 208-pixel screen start at (208-48)/2 = 80. The fade table has 20 steps from 0 to color.
   */
  private static void showFadingText(Graphics g, String text, int color, boolean center, boolean holdToEnd)
  {
    int lineHeight = 24;
    String[] lines = TextUtil.split(text,'|', Screen.width);
    int top = (Screen.height-lines.length*lineHeight)/2;
    int shade = 0;
    final int fadeLen = 20;
    int[] fadeColors = TextUtil.fadeColors(fadeLen, 0, color);
    for(int i= 0; i < fadeLen * 3; i++)
    {
      g.setColor(0);
      g.fillRect(0,0,Screen.width,Screen.height);
      // There are three phases of fadeLen frames: fade in, hold at full colour, then fade out
      // through the table in reverse. For example, i 40 uses index 19 and i 59 uses index 0. When
      // holdToEnd is true the hold lasts to the end, so the text never fades out.
      if(i<fadeLen)
        shade=fadeColors[i];
      else if(holdToEnd||i<fadeLen*2)
        shade=fadeColors[fadeLen-1];
      else
        shade=fadeColors[fadeLen*3-1-i];
      g.setColor(shade);
      for(int j = 0; j < lines.length; j++)
      {
        // Centred lines use anchor 3 at the screen's middle; the others use anchor 6 at
        // (width-100)/2.
        if(center)
          renderer.drawText(g,lines[j],Screen.width/2,top+lineHeight*j,3);
        else
          renderer.drawText(g,lines[j],(Screen.width-100)/2,top+lineHeight*j,6);
      }
      renderer.flush();
      Game.repaint();
    }
  }


  /**
   * The player stays centred except near an edge, e.g. screen width 240 and map width 640: x 100
   * gives 100, x 300 gives 120, and x 600 (past 520) gives 600-400 = 200.
   */
  public static int getCameraX()
  //<p>主角在屏幕上的横坐标，地图边缘处不再居中。</p>
  {
    int cameraX = Screen.width/2;
    if(Game.map.player.x < Screen.width/2)
      cameraX = Game.map.player.x;
    else if(Game.map.player.x > Game.map.width - Screen.width/2)
      cameraX = Game.map.player.x - (Game.map.width - Screen.width);
    return cameraX;
  }
  /**
   * Same clamping as getCameraX, applied to the height of the screen and the map.
   */
  public static int getCameraY()
  //<p>主角在屏幕上的纵坐标，地图边缘处不再居中。</p>
  {
    int cameraY = Screen.height/2;
    if(Game.map.player.y < Screen.height/2)
      cameraY = Game.map.player.y;
    else if(Game.map.player.y > Game.map.height - Screen.height/2)
      cameraY = Game.map.player.y - (Game.map.height - Screen.height);
    return cameraY;
  }

  public static void drawPlayerMarker()
  {
    // The marker sits 40 pixels above and 1 pixel right of the player's screen position, and
    // advances one animation frame per call.
    dotAnimation.x = getCameraX() + 1;
    dotAnimation.y = getCameraY() - 20 - 20;
    dotAnimation.draw(Game.graphics,0,0);
    dotAnimation.nextFrame();
  }

  /**
   * Returns at once for a null item. The box is 110 high, or 94 when pos is false, and 140 wide at
   * offsetX+18; its top y is passed on to drawRoleStats.
   */
  public static void drawItemTooltip(Item item, boolean pos, int cursorY)
    {
	if(item == null)
            return;

        int h = 0;
        int boxHeight = 110;
        if(!pos)
          boxHeight -= 16;

        int y;
        //<p>游标在上半屏时提示框放在下方，否则放在上方。</p>
        if(cursorY < Screen.height/2)
          y = Screen.offsetY() + Screen.viewHeight()-4-boxHeight;
        else
          y = Screen.offsetY() + 4;

      Game.graphics.setColor(0x9fb16c);
      Game.graphics.fillRect(Screen.offsetX() +18,y,140,boxHeight);
      Game.graphics.setColor(0x2f4e61);
        Game.graphics.drawRect(Screen.offsetX()+18,y,140,boxHeight);

        drawRoleStats(item,y);
  }
}
