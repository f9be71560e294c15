/*
 * Draws and drives the game's menu on a Graphics supplied by the caller. The main menu shows one
 * item at a time, with a slide and colour fade. Detail pages cover help, high scores, the sound
 * setting, contact/about and exit confirmation. Direction keys go to moveSelection and other input
 * to handleFire. Each paint then draws either the main menu or, while inDetail is set, the page
 * for selectedItem. State is shared through GameScreen's static fields: paused decides which items
 * can be reached, soundEnabled is read and written by the sound page, and drawing item 0 or 1
 * changes GameScreen.state. Every animation advances one step per paint call, not by time.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuScreen {
    /**
     * This is passed as the anchor argument to drawString and drawImage.
     */
    private static byte topLeft = Graphics.TOP | Graphics.LEFT;
    private static byte topCenter = Graphics.TOP | Graphics.HCENTER;
    private int width;
    private int height;
    public GameScreen game;
    private Font font;

    private boolean soundOn;
    
    public boolean visible;
    /**
     * Index of the item shown, from 0 to lastItem. moveSelection skips 1 while not paused, 0 while
     * paused, and 3 when lastItem is 5.
     */
    public byte selectedItem;
    private byte lastItem;
    private byte tick;
    /**
     * True while the page for selectedItem is open instead of the main menu.
     */
    public boolean inDetail;
    private int baseY;
    /**
     * Help lines per page, set when the help page opens.
     */
    private byte pageSize;
    private byte textOffsetY;
    /**
     * Colour the selected label fades to; red, green and blue start 140 below it each time
     * animStep resets.
     */
    private int targetRed;
    private int targetGreen;
    private int targetBlue;
    /**
     * Page count and the 1-based current page, shared by the help and score pages and cycled by
     * nextPage.
     */
    private byte pageCount;
    private byte currentPage;
    private byte borderWidth;
    /**
     * Only ever -1 in this class, so the label fades upward from a darker colour.
     */
    private byte colorDirection;
    /**
     * For item 5, chooses the contact page (true) or the about page; for item 6, false means exit
     * was confirmed.
     */
    private boolean firstPage;
    /**
     * Animation frame from 0 to 15, driving both the label slide and the colour fade.
     */
    private byte animStep;
    private byte fontHeight;
    /**
     * Side the label slides in from: -1 after up or left, 1 after down or right.
     */
    private byte direction;
    private int red;
    private int green;
    private int blue;
    /**
     * Upward shift of the soft-key labels, grown by paint and reset by handleFire.
     */
    private byte slideOffset;
    private int usableHeight;
    
    private String[] contactLines = 
    { "", "示例公司", "客服电话:", "010-55500000", "13900000000", 
     "客服邮件: support@", "mail.example"};
    
    private String[] titleTexts = 
    { "一只饥饿的大灰狼正", "小兔逃难记", "1.0"};
    
    private String[] helpTexts = 
    { "一只饥饿的大灰狼正", "盯着一群在草地上玩", "耍的小白兔蠢蠢欲动", "，你能在大灰狼行动", "之前把小白兔安全送",
            "回家吗？这群可爱的", "小白兔的生命就掌握", "在您的手中！", "游戏规则:",
            "移动：玩家操控小兔", "移动时是所有小兔同", "时同向移动的，例如",
            "，当前关有3只小兔", "在地图的不同地方，",
            "玩家按2键向上移动", "时，3只小兔同时都", "向上移动1步，其他", "方向同理。",
            "障碍：地图上会有小", "丘，小树，小河等障", "碍。其中小丘，小树",
            "会阻碍小兔的移动；", "若小兔掉进小河里就", "会淹死，游戏失败。",
            "道具：游戏中会有铁", "锹，锯子，木锤3种", "道具。", "铁锹可铲平挡在小兔",
            "四个方向的小丘；锯", "子可铲平挡在小兔四", "个方向的小树。",
            "木锤可以敲昏追赶小", "兔的大灰狼，增加游", "戏时间。", "失败：任意一只小兔",
            "掉进小河里淹死，则", "游戏失败；",
            "或规定时间里任意一", "只小兔没能逃回兔窝", "，则游戏失败。", "游戏操作:",
            "键2：控制小兔向上", "移动", "键8：控制小兔向下",
            "移动", "键4：控制小兔向左",
            "移动", "键6：控制小兔向右",
            "移动", "键5（确定键）：使", "用道具", "游戏过程中，左软键",
            "返回主菜单和右软键", "暂停游戏" };
    private int titleWidth;

    /**
     * Reads GameScreen.screenWidth and screenHeight here, so those must already hold the screen
     * size. itemCount sets lastItem, and baseY is the top of the main-menu label.
     */
    public MenuScreen(GameScreen game, int itemCount, int targetRed, int targetGreen, int targetBlue, int baseY, boolean flag) {
        this.slideOffset = 0;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.fontHeight = (byte)font.getHeight();
        titleWidth = font.stringWidth(titleTexts[0]);
        this.animStep = 0;
        this.direction = -1;
        this.red = 0;
        this.green = 0;
        this.blue = 0;
        this.game = game;
        this.lastItem = (byte)(itemCount - 1);
        this.targetRed = targetRed;
        this.targetGreen = targetGreen;
        this.targetBlue = targetBlue;
        this.baseY = baseY;
        this.width = GameScreen.screenWidth;
        this.height = GameScreen.screenHeight;
        this.colorDirection = -1;
        this.currentPage = 1;
        this.firstPage = true;
        this.visible = true;
        // Centres the 9-pixel arrow image in a text line; with fontHeight 12 this gives (12 - 9) /
        // 2 = 1.
        this.textOffsetY = (byte)((fontHeight - 9) / 2);
        this.slideOffset = 0;
        this.inDetail = false;
        this.borderWidth = 8;
        // The vertical room left after the frame borders, two text lines and a 20 px gap. With
        // height 208 and fontHeight 12 it is 148, which gives help pages of 148 / 14 = 10 lines.
        this.usableHeight = height - 2 * borderWidth - fontHeight * 2 - 20;
    }

    public void paint(Graphics g) {
        if (inDetail) {
            // The soft-key labels sit at height - (fontHeight - 15) - slideOffset. With fontHeight
            // 12 they start 3 px below the screen and rise 3 px per frame to height - 12 after
            // five paints.
            slideOffset += 3;
            if (slideOffset > 15) {
                slideOffset = 15;
            }
            drawSelectedPage(g);
        }
        else {
            drawMainMenu(g);
        }
    }
    
    /**
     * Only direction keys are handled. On the main menu they move the cursor with wrap-around; on
     * the open sound page any of them toggles the pending soundOn choice.
     */
    public void moveSelection(int key) {
        if (!inDetail) {
            switch (key) {
                case Canvas.UP :
                case Canvas.LEFT :
                    // Skip rules for moving back: with six items, 3 steps to 2; when not paused, 1
                    // steps to 0; when paused, 0 wraps to lastItem; below 0 wraps to lastItem.
                    // Example: not paused, lastItem 5, from 0 the byte goes to -1 and becomes 5.
                    selectedItem--;
                    if (selectedItem == 3 && lastItem == 5) {
                        selectedItem = 2;
                    }
                    else if (!GameScreen.paused && (selectedItem == 1 || selectedItem == 5)) {
                        if (selectedItem == 1) {
                            selectedItem = 0;
                        }
                    }
                    else if (GameScreen.paused && selectedItem == 0) {
                        selectedItem = lastItem;
                    }
                    else if (selectedItem < 0) {
                        selectedItem = lastItem;
                    }
                    // Restarting animStep replays the slide and fade for the newly shown label.
                    direction = -1;
                    animStep = 0;
                    if (!firstPage) {
                        firstPage = true;
                    }
                    break;
                case Canvas.RIGHT :
                case Canvas.DOWN :
                    // Wraps past lastItem to 0 first, so the skip checks below also apply to the
                    // wrapped value. Example: paused at lastItem, down gives 0, which then becomes
                    // 1.
                    selectedItem++;
                    if (selectedItem > lastItem) {
                        selectedItem = 0;
                    }
                    if (GameScreen.paused && selectedItem == 0) {
                        selectedItem = 1;
                    }
                    else if (!GameScreen.paused && (selectedItem == 1 || selectedItem == 5)) {
                        if (selectedItem == 1) {
                            selectedItem = 2;
                        }
                    }
                    else if (selectedItem == 3 && lastItem == 5) {
                        selectedItem = 4;
                    }
                    animStep = 0;
                    direction = 1;
                    if (!firstPage) {
                        firstPage = true;
                    }
                    break;
            }
            // Landing on the sound item loads the stored setting as the pending choice that the
            // sound page edits.
            if (selectedItem == 4) {
                soundOn = GameScreen.soundEnabled;
            }
        }
        else if (selectedItem == 4) {
            switch (key) {
                case Canvas.UP :
                case Canvas.LEFT :
                case Canvas.RIGHT :
                case Canvas.DOWN :
                    soundOn = !soundOn;
                    break;
            }
        }
    }

    /**
     * Opens, acts on or closes the page for selectedItem. Input 21 backs out. Confirmation is
     * input 22 or GameScreen.gameAction equal to FIRE.
     */
    public void handleFire(int input) {
        // Restarts the soft-key slide for whatever page is shown next.
        slideOffset = 0;
        switch (selectedItem) {
            case 0 :
                // Items 0 and 1 only set inDetail here; their real work runs in drawSelectedPage
                // on the next paint.
                if (input != 21) {
                    inDetail = true;
                    GameScreen.paused = false;
                }
                break;
            case 1 :
                if (input != 21) {
                    inDetail = true;
                    GameScreen.paused = false;
                }
                break;
            case 2 :
                // On an open help page, anything but 21 goes to nextPage, which itself only
                // advances on confirm.
                if (inDetail) {
                    if (input == 21) {
                        inDetail = false;
                    }
                    else {
                        if (pageCount > 1) {
                            nextPage(input);
                        }
                    }
                }
                else if (input != 21) {
                    inDetail = true;
                    // Rounds up. With usableHeight 148 and fontHeight 12, pageSize is 148 / 14 =
                    // 10; the 54 help lines give 54 / 10 = 5 pages, and the remainder of 4 adds a
                    // sixth.
                    pageSize = (byte)(usableHeight / (fontHeight + 2));
                    pageCount = (byte)(helpTexts.length / pageSize);
                    if ((helpTexts.length - pageCount * pageSize) % pageSize != 0) {
                        pageCount++;
                    }
                    currentPage = 1;
                }
                break;
            case 3 :
                if (inDetail) {
                    if (input == 21) {
                        inDetail = false;
                    }
                    else {
                        if (pageCount > 1 && inDetail) {
                            nextPage(input);
                        }
                    }
                }
                else if (input != 21) {
                    // Two pages match drawScores, which shows 5 entries a page and stops at entry
                    // 10.
                    inDetail = true;
                    if (width < 130) {
                        pageCount = 2;
                    }
                    else {
                        pageCount = 2;
                    }
                    currentPage = 1;
                }
                break;
            case 4 :
                if (inDetail) {
                    if (input == 22 
                            || GameScreen.gameAction == Canvas.FIRE) {
                        // Confirm writes the pending choice to GameScreen.soundEnabled. Back (21)
                        // discards it by reloading the stored value.
                        if (soundOn) {
                            GameScreen.soundEnabled = true;
                        }
                        else {
                            GameScreen.soundEnabled = false;
                        }
                        inDetail = false;
                    }
                    else if (input == 21) {
                        inDetail = false;
                        soundOn = GameScreen.soundEnabled;
                    }
                }
                else if (input != 21) {
                    // The page shows soundOn as loaded by moveSelection when the cursor reached
                    // item 4.
                    inDetail = true;
                }
                break;
            case 5 :
                // While not paused, item 5 is the contact/about pair. While paused it opens no
                // page: it clears paused and moves the cursor to 0.
                if (!GameScreen.paused) {
                    if (inDetail) {
                        if (input == 22 
                                || GameScreen.gameAction == Canvas.FIRE) {
                            firstPage = !firstPage;
                            if (!firstPage) {
                                // Starting at step 2 makes the about text begin 225 / 9 = 25 px
                                // off centre rather than 225.
                                animStep = 2;
                            }
                        }
                        else if (input == 21) {
                            inDetail = false;
                            firstPage = true;
                        }
                    }
                    else if (input != 21) {
                        inDetail = true;
                    }   
                }
                else {
                    if (input != 21) {
                        GameScreen.paused = false;
                        selectedItem = 0;
                    }
                }
                break;
            case 6 :
                // Confirm here sets firstPage false; drawSelectedPage then stops the game on its
                // next call.
                if (inDetail) {
                    if (input == 22 
                            || GameScreen.gameAction == Canvas.FIRE) {
                        firstPage = false;
                    }
                    else if (input == 21) {
                        inDetail = false;
                    }
                }
                else if (input != 21) {
                    inDetail = true;
                }
                break;
        }
    }
    
    /**
     * Called from paint while inDetail is set. Items 0 and 1 change GameScreen state and close
     * themselves here, so a start or resume takes effect one paint after the confirming key.
     */
    public void drawSelectedPage(Graphics g) {
        g.setFont(font);
    
        switch (selectedItem) {
            case 0 :
                // Starting resets level and score and puts the stage back to initialStage before
                // switching state.
                GameScreen.state = 101;
                GameScreen.level = 0;
                GameScreen.score = 0;
                GameScreen.currentStage = GameScreen.initialStage;
                inDetail = false;
                break;
            case 1 :
                inDetail = false;
                selectedItem = 0;
                // Resuming returns GameScreen to the state it held before the menu, with the
                // cursor back on 0.
                GameScreen.state = GameScreen.previousState;
                break;
            case 2 :
                drawHelp(g);
                break;
            case 3 :
                drawScores(g);
                break;
            case 4 :
                drawSound(g);
                break;
            case 5 :
                if (!GameScreen.paused) {
                    if (firstPage) {
                        drawContact(g);
                    }
                    else {
                        drawAbout(g);
                    }
                }
                break;
            case 6 :
                if (firstPage) {
                    drawThanks(g);
                }
                else {
                    // Reached once confirm on the thanks page has set firstPage to false.
                    game.running = false;
                }
                break;
        }
    }

    /**
     * Cycles through 1..pageCount. With pageCount 6, page 6 is set to 0 and then incremented to 1.
     */
    public void nextPage(int input) {
        if (input == 22 
                || GameScreen.gameAction == Canvas.FIRE) {
            if (currentPage == pageCount) {
                currentPage = 0;
            }
            currentPage++;
        }
    }
    
    /**
     * Paints the shared page background: a black fill and a frame that leaves a strip of
     * fontHeight + borderWidth / 2 at the bottom for the soft-key labels.
     */
    public void drawFrame(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
        g.setColor(255, 196, 18);
        g.setStrokeStyle(Graphics.SOLID);
        // With borderWidth 8, draws four nested rectangles 2 px apart, at insets 0, 2, 4 and 6.
        for (int i = 0; i < borderWidth; i += 2) {
            g.drawRect(i, i, width - 1 - i * 2, height - fontHeight 
                    - borderWidth / 2 - i * 2);
        }
        // Filled borderWidth squares cover the four frame corners; the bottom two end at the
        // frame's lower edge.
        g.fillRect(0, 0, borderWidth, borderWidth);
        g.fillRect(width - borderWidth, 0, borderWidth, borderWidth);
        g.fillRect(width - borderWidth, height - fontHeight - borderWidth 
                - borderWidth / 2, borderWidth, borderWidth);
        g.fillRect(0, height - fontHeight - borderWidth - borderWidth / 2, 
                borderWidth, borderWidth);
        g.drawRect(borderWidth, borderWidth, width - borderWidth * 2 - 1, 
                height - fontHeight - borderWidth - borderWidth 
                - borderWidth / 2 - 1);
        // Outline of the soft-key strip, which moves up with slideOffset together with the labels.
        g.drawRect(0, height - (fontHeight - 15) - slideOffset, width - 1, 
                fontHeight - 1);
    }

    /**
     * Draws the main-menu screen: background, two images, the right soft-key label, two arrows and
     * the label of the selected item sliding in. Each call advances tick and, until 15, animStep.
     */
    public void drawMainMenu(Graphics g) {
        // tick runs from 0 to 10 and pushes each arrow outward by that many pixels, so the arrows
        // pulse.
        tick++;
        if (tick > 10) {
            tick = 0;
        }
        // On the first frame the colour starts 140 below each target, clamped at 0. Example:
        // target 255 starts at 115 and reaches 255 after 14 steps of 10.
        if (animStep == 0) {
            red = targetRed + colorDirection * 14 * 10;
            if (red > 255 && colorDirection > 0) {
                red = 255;
            }
            if (red < 0 && colorDirection < 0) {
                red = 0;
            }
            green = targetGreen + colorDirection * 14 * 10;
            if (green > 255 && colorDirection > 0) {
                green = 255;
            }
            if (green < 0 && colorDirection < 0) {
                green = 0;
            }
            blue = targetBlue + colorDirection * 14 * 10;
            if (blue > 255 && colorDirection > 0) {
                blue = 255;
            }
            if (blue < 0 && colorDirection < 0) {
                blue = 0;
            }
        }
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.setColor(114, 174, 103);
        g.fillRect(0, 0, GameScreen.screenWidth,
                GameScreen.screenHeight);
        g.drawImage(GameScreen.images[13], 31, 32, topLeft); 
        g.drawImage(GameScreen.images[14], 20, 104, topLeft); 
        g.setColor(255, 0, 0);
        // Each clip confines the following draw, so later drawing needs its own setClip.
        g.setClip(width - 5 - font.stringWidth("选择"), GameScreen.screenHeight - 
                fontHeight, font.stringWidth("选择"), fontHeight);
        g.drawString("选择", width - 5 - font.stringWidth("选择"), 
                GameScreen.screenHeight - fontHeight, topLeft);
        // Arrows and the label window are placed relative to the width of the item-0 label,
        // centred with a 5 px extra margin.
        int marginX = (width - font.stringWidth("开始游戏")) / 2 - 5;
        g.setClip(marginX - 7 - tick, baseY + textOffsetY, 7, 9);
        g.drawImage(GameScreen.images[15], marginX - 7 - tick, baseY + textOffsetY, topLeft);
        // This clip starts 7 px right of where the image is drawn, so the right arrow shows
        // columns 7 to 13 of images[15] and the left arrow columns 0 to 6.
        g.setClip(width - marginX + tick, baseY + textOffsetY, 7, 9);
        g.drawImage(GameScreen.images[15], width - marginX - 7 + tick, baseY + textOffsetY, topLeft);
        g.setColor(red, green, blue);
        // Clipping to the window between the arrows hides the label while it is still far off
        // centre.
        g.setClip(marginX, baseY, width - marginX * 2, fontHeight);
        // Offset shrinks with the square of the step: 225, 56, 25, 14, 9, … then 1 at step 14 and
        // 0 at step 15 (225 / 256).
        int multiplier = 225 / ((animStep + 1) * (animStep + 1));
        switch (selectedItem) {
            case 0 :
                g.drawString("开始游戏", width / 2 + direction * multiplier, baseY, topCenter);
                break;
            case 1 :
                g.drawString("继续游戏", width / 2 + direction * multiplier, baseY, topCenter);
                break;
            case 2 :
                g.drawString("游戏帮助", width / 2 + direction * multiplier, baseY, topCenter);
                break;
            case 3 :
                g.drawString("高分记录", width / 2 + direction * multiplier, baseY, topCenter);
                break;
            case 4 :
                g.drawString("游戏设置", width / 2 + direction * multiplier, baseY, topCenter);
                break;
            case 5 :
                // Item 5's label depends on GameScreen.paused, matching its different action in
                // handleFire.
                if (GameScreen.paused) {
                    g.drawString("回主菜单", width / 2 + direction * multiplier, baseY, topCenter);
                }
                else {
                    g.drawString("关于", width / 2 + direction 
                            * multiplier, baseY, topCenter);
                }
                break;
            case 6 :
                g.drawString("退出游戏", width / 2 + direction * multiplier, baseY, topCenter);
                break;
        }
        //menu items animation
        if (animStep < 15) {
            // Each frame moves the colour 10 toward the target and clamps there, so the fade ends
            // exactly on the target colour.
            animStep++;
            red -= colorDirection * 10;
            green -= colorDirection * 10;
            blue -= colorDirection * 10;
            if (red < targetRed && colorDirection > 0) {
                red = targetRed;
            }
            if (red > targetRed && colorDirection < 0) {
                red = targetRed;
            }
            if (green < targetGreen && colorDirection > 0) {
                green = targetGreen;
            }
            if (green > targetGreen && colorDirection < 0) {
                green = targetGreen;
            }
            if (blue < targetBlue && colorDirection > 0) {
                blue = targetBlue;
            }
            if (blue > targetBlue && colorDirection < 0) {
                blue = targetBlue;
            }
        }
    }

    /**
     * Exit confirmation page; its right soft key confirms through handleFire case 6.
     */
    public void drawThanks(Graphics g) {
        drawFrame(g);
        g.setColor(255, 234, 0);
        g.drawString("特别感谢", width / 2, 20, topCenter);
        g.drawString("示例", width / 2, 20 + fontHeight, topCenter);
        g.drawString("公司", width / 2, 20 + fontHeight * 2, topCenter);
        g.drawString("代理游戏出品", width / 2, 20 + fontHeight * 3, topCenter);
        g.drawString("退出游戏?", width / 2, height / 2 + 10, topCenter);
        g.drawString("返回", 5, height - (fontHeight - 15) - slideOffset, topLeft);
        g.drawString("退出", width - 5 - font.stringWidth("退出"), 
                height - (fontHeight - 15) - slideOffset, topLeft);
    }

    /**
     * Draws pageSize lines of the current help page, starting at index (currentPage - 1) *
     * pageSize.
     */
    public void drawHelp(Graphics g) {
        drawFrame(g);
        g.setColor(255, 234, 0);
        g.drawString("游戏帮助", width / 2, borderWidth + 6, topCenter);
        // Indices past the end are skipped. With pageSize 10, page 6 shows only indices 50 to 53.
        for (int i = (currentPage - 1) * pageSize; i < currentPage * pageSize; i++) {
            if (i < helpTexts.length) {
                // Lines share one left edge, which centres a line as wide as titleWidth. Each row
                // is fontHeight + 2 below the previous one.
                g.drawString(helpTexts[i], (width - titleWidth) / 2, 28 
                    + fontHeight + (fontHeight + 2) 
                    * (i - (currentPage - 1) * pageSize), topLeft);
            }
        }
        g.drawString("返回", 5, height - (fontHeight - 15) - slideOffset, topLeft);
        g.drawString("翻页", width - 5 - font.stringWidth("翻页"), 
                height - (fontHeight - 15) - slideOffset, topLeft);
    }

    /**
     * Draws the two sound options and a red marker beside the pending choice. The marker moves
     * only via moveSelection toggling soundOn.
     */
    private void drawSound(Graphics g) {
        drawFrame(g);
        g.setColor(255, 234, 0);
        g.drawString("音效设置", (width - font.stringWidth("音效设置")) / 2, 
                height / 2 - 40, topLeft);
        g.setColor(255, 0, 0);
        // (fontHeight - 5) / 2 centres the 5-pixel marker within the option's text line; the on
        // row is 20 px above the off row.
        if (soundOn) {
            g.fillRect((width - 22) / 2, height / 2 - 20 
               + (fontHeight - 5) / 2, 8, 5);
        }
        else {
            g.fillRect((width - 22) / 2, height / 2 
               + (fontHeight - 5) / 2, 8, 5);
        }
        g.setColor(255, 234, 0);
        g.drawString("开启", width / 2, height / 2 - 20, topLeft);
        g.drawString("关闭", width / 2, height / 2, topLeft);
        g.drawString("选择", 5, height - (fontHeight - 15) - slideOffset, topLeft);
        g.drawString("翻页", width - 5 - font.stringWidth("翻页"), 
                height - (fontHeight - 15) - slideOffset, topLeft);
    }

    /**
     * Lists five ScoreStore entries per page, each with rank, name and right-aligned score.
     */
    public void drawScores(Graphics g) {
        drawFrame(g);
        g.setColor(255, 234, 0);
        g.drawString("高分记录", width / 2, 20, topCenter);
        int pageSpace = 5;
        int offsetY, offsetX;
        // A failure reading ScoreStore is printed and ends the list early, but the soft-key labels
        // below are still drawn.
        try {
            for (int i = (currentPage - 1) * pageSpace; i < currentPage 
                * pageSpace; i++) {
                // Caps the list at ten entries, indices 0 to 9 over two pages.
                if (i == 10) {
                    break;
                }
                String name = ScoreStore.getName(i);
                long score = ScoreStore.getScore(i);
                // Right-aligns the score so that it ends borderWidth + 8 px from the right edge,
                // mirroring the rank's left margin.
                offsetX = font.stringWidth(score + "") + borderWidth + 8;
                offsetY = 45 + (fontHeight + pageSpace) 
                    * (i - (currentPage - 1) * pageSpace);
                g.drawString((i + 1) + ".", borderWidth + 8, offsetY, topLeft);
                // Names start after the width of the widest rank, so they line up for one- and
                // two-digit ranks.
                g.drawString(name, borderWidth + 8 
                    + font.stringWidth("10."), offsetY, topLeft);
                g.drawString(score + "", width - offsetX, offsetY, topLeft);
            }   
        }
        catch (Exception ex) {
            System.out.println("sas " + ex);
        }
        g.drawString("返回", 5, height - (fontHeight - 15) - slideOffset, topLeft);
        g.drawString("翻页", width - 5 - font.stringWidth("翻页"), 
                height - (fontHeight - 15) - slideOffset, topLeft);
    }

    /**
     * Title, then the contact lines centred and 18 px apart from y = 40.
     */
    public void drawContact(Graphics g) {
        drawFrame(g);
        g.setColor(255, 234, 0);
        g.drawString(titleTexts[1], width / 2, 20, topCenter);
        for (int i = 0; i < contactLines.length; i++) {
            g.drawString(contactLines[i], width / 2, 
                    40 + 18 * i, topCenter);
        }
        g.drawString("返回", 5, height - (fontHeight - 15) - slideOffset, topLeft);
        g.drawString("翻页", width - 5 - font.stringWidth("翻页"), 
                height - (fontHeight - 15) - slideOffset, topLeft);
    }

    /**
     * Each call advances animStep, so the about lines slide in over successive paints.
     */
    public void drawAbout(Graphics g) {
        // Keeps nextPage from ever changing pages while this page is shown.
        pageCount = 1;
        drawFrame(g);
        g.setColor(255, 234, 0);
        // Lines use the same 225 / (animStep + 1)^2 offset as the main menu, alternating between
        // the left and right sides so they converge on the centre.
        g.drawString(titleTexts[1], 
                width / 2 - 225 / ((animStep + 1) 
                * (animStep + 1)), 20, topCenter);
        g.drawString("示例开发组", 
                width / 2 - 225 / ((animStep + 1) 
                * (animStep + 1)), 30 + (fontHeight + 8) * 2, topCenter);
        g.drawString(titleTexts[2], 
                width / 2 + 225 / ((animStep + 1) 
                * (animStep + 1)), 30 + (fontHeight + 8) * 4, topCenter);
        g.setColor(46, 96, 36);
        g.drawString("开发商", 
                width / 2 + 225 / ((animStep + 1) 
                * (animStep + 1)), 30 + fontHeight + 8, topCenter);
        g.drawString("版本号", 
                width / 2 - 225 / ((animStep + 1) 
                * (animStep + 1)), 30 + (fontHeight + 8) * 3, topCenter);
        // Holds at 15, where the offset is 0 and the text rests centred.
        if (++animStep > 15) {
            animStep = 15;
        }
        g.setColor(255, 234, 0);
        g.drawString("返回", 5, height - (fontHeight - 15) - slideOffset, topLeft);
        g.drawString("翻页", width - 5 - font.stringWidth("翻页"), 
                height - (fontHeight - 15) - slideOffset, topLeft);
    }

}
