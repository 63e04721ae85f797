/*
 * Runs a card-pairing minigame screen with three stages: an intro that charges an entry fee, a
 * timed preview that shows every face, and play where the player turns cards two at a time.
 * startLevel deals the board and picks either the intro (mode 0) or play (mode above 0). Each
 * frame, update reads keys, tick advances the timers, the scoring and the reveal delay, and render
 * draws the current phase. The methods share cardValues and cardStates, and drawing itself moves
 * each turning card on, so a turned card settles only once render has run. A win adds gold and
 * sets a level bit in game.gamestatus[8], and a loss or a win both go back to the intro.
 */
package unnamed;

public final class MemoryGame implements GameScreen {
    /**
     * Ticks left in the opening preview; render shows it divided by 10, so 100 appears as 10 and
     * 95 as 9.
     */
    private short previewTimer;
    /**
     * Negative half of the grid's pixel width, so that boardX plus this offset is the left edge of
     * a grid centred on boardX.
     */
    private short boardOffsetX;
    private short boardOffsetY;
    /**
     * Cell sizes and the gap between cells, used by both the centring math and the per-cell
     * positions.
     */
    private short cellWidth  = 23;
    private short cellHeight = 28;
    private short cellGap    = 1;
    /**
     * Pixel point that the grid is centred on.
     */
    private short boardX     = 88;
    private short boardY     = 96;
    /**
     * Gold charged in the intro, level*200+200: 200 for level 0 and 800 for level 3.
     */
    private int   entryFee;
    /**
     * Card face per cell, indexed [row][col]. While dealing, 0 means the cell is still free.
     */
    private byte[][] cardValues;
    /**
     * Per-cell state. 0 is face down, 1 is turning face up, 2 is face up, and 3 is turning face
     * down. Drawing a cell in state 1 or 3 moves it on to 2 or 0.
     */
    private byte[][] cardStates;
    /**
     * Set to level*2+4. The board text shows lives-1 as the mistakes still allowed, and it drops
     * to -1 once the loss message is shown.
     */
    private byte   lives = 3;
    /**
     * Pairs still hidden. It is set to -1 once the win reward has been paid, so the reward is paid
     * only once.
     */
    private byte   pairsLeft = 3;
    /**
     * Index into levelSizes.
     */
    private byte   level;
    /**
     * 0 is the intro, 1 waits for the first pick, 2 waits for the second pick, and 3 to 10 count
     * the reveal delay in tick.
     */
    private byte   phase;
    /**
     * Upper bound for the intro cursor, and the base for the box heights in render.
     */
    private byte   headerRows;
    /**
     * Position of the first card picked in a turn, compared with the cursor once the delay ends.
     */
    private byte   firstCol, firstRow;
    private byte   cursorCol, cursorRow;
    /**
     * {rows, cols} for each level. Each product is even (12, 18, 24, 30), so the pairs fill every
     * cell.
     */
    private byte[][] levelSizes = { {3, 4}, {3, 6}, {4, 6}, {5, 6} };
    private GameMenu game;

    public MemoryGame(GameMenu game) { this.game = game; }

    /**
     * Loads the screen texts and allocates fresh arrays sized for newLevel. It then either deals a
     * new board and enters play (mode above 0) or resets to the intro and sets the fee (mode 0 or
     * below).
     */
    public final void startLevel(int mode, int newLevel) {
        this.game.loadTexts(GameMenu.loadString("data/gamec.d"), 137, 0);
        this.level  = (byte) newLevel;
        this.cardValues = null;
        this.cardValues = new byte[levelSizes[this.level][0]][levelSizes[this.level][1]];
        this.cardStates = null;
        this.cardStates = new byte[levelSizes[this.level][0]][levelSizes[this.level][1]];
        this.headerRows = 9;
        MemoryGame self = this;
        this.game.currentScreen = 9;
        self.previewTimer = 100;
        // Level 0 gives 4 lives and level 3 gives 10.
        self.lives = (byte) ((self.level << 1) + 4);
        self.pairsLeft = (byte) (self.levelSizes[self.level][0] * self.levelSizes[self.level][1] / 2);
        if(mode > 0) {
            // The minus applies to the product before the arithmetic shift. For 4 columns, 24*4=96
            // gives -48, so the grid starts at x=40. For 5 rows, 29*5=145 gives -73, because the
            // shift rounds down.
            self.boardOffsetX = (short) (-((self.cellWidth + self.cellGap) * self.levelSizes[self.level][1]) >> 1);
            self.boardOffsetY = (short) (-((self.cellHeight + self.cellGap) * self.levelSizes[self.level][0]) >> 1);
            self.cursorRow = 0;
            self.cursorCol = 0;
            self.phase    = 1;
            byte[] cards = new byte[self.pairsLeft];

            for(byte row = 0; row < self.cardStates.length; ++row) {
                for(byte col = 0; col < self.cardStates[row].length; ++col) {
                    // Every card starts face up for the preview. tick turns them all to state 3
                    // when previewTimer runs out.
                    self.cardStates[row][col] = 2;
                    self.cardValues[row][col] = 0;
                }
            }

            // pick distinct random card values
            byte count = 0;
            while(count < cards.length) {
                GameUtil.getInstance();
                byte value = (byte) (GameUtil.random(35) + 1);

                byte k;
                // Scans cards from its last slot down and stops on a match. k ends at -1 only when
                // the value is new. Unfilled slots still hold 0, so they never match a value that
                // is not zero.
                for(k = (byte) (cards.length - 1); k >= 0 && cards[k] != value; --k);

                if(k == -1) {
                    cards[count] = value;
                    ++count;
                }
            }

            // place each value on two free cells
            for(byte pair = 0; pair < cards.length; ++pair) {
                for(int copy = 0; copy < 2; ++copy) {
                    byte cell;
                    do {
                        GameUtil.getInstance();
                        // cell is a flat index. cell/cols gives the row and cell%cols gives the
                        // column, so in a 3x4 board cell 7 is row 1, col 3. The loop redraws until
                        // it finds a free (zero) cell.
                        cell = (byte) GameUtil.random(self.levelSizes[self.level][0] * self.levelSizes[self.level][1]);
                    } while(self.cardValues[cell / self.levelSizes[self.level][1]][cell % self.levelSizes[self.level][1]] != 0);

                    self.cardValues[cell / self.levelSizes[self.level][1]][cell % self.levelSizes[self.level][1]] = cards[pair];
                }
            }
        } else {
            self.cursorRow = 0;
            self.phase    = 0;
            self.entryFee = self.level * 200 + 200;
        }

    }

    /**
     * Same deal as startLevel in either mode, but it keeps the current arrays and texts. It relies
     * on cardValues and cardStates already having the current level's size.
     */
    private void resetLevel(int mode) {
        game.currentScreen = 9;
        this.previewTimer = 100;
        this.lives        = (byte)((this.level << 1) + 4);
        this.pairsLeft    = (byte)(this.levelSizes[this.level][0] * this.levelSizes[this.level][1] / 2);
        if(mode > 0) {
            this.boardOffsetX = (short)(-((this.cellWidth + this.cellGap) *  this.levelSizes[this.level][1]) >> 1);
            this.boardOffsetY = (short)(-((this.cellHeight + this.cellGap) * this.levelSizes[this.level][0]) >> 1);
            this.cursorRow    = 0;
            this.cursorCol    = 0;
            this.phase        = 1;
            final byte[] cards = new byte[this.pairsLeft];

            byte i, j;
            for (i = 0; i < cardStates.length; ++i) {
                for (j = 0; j < cardStates[i].length; ++j) {
                    cardStates[i][j] = 2;
                    cardValues[i][j] = 0;
                }
            }

            i = 0;
            while(i < cards.length) {
                GameUtil.getInstance();
                j = (byte) (GameUtil.random(35) + 1);

                byte jj;
                for(jj = (byte)(cards.length - 1);
                    jj >= 0 && cards[jj] != j;
                        --jj);

                if(jj == -1) {
                    cards[i] = j;
                    ++i;
                }
            }

            for (i = 0; i < cards.length; ++i) {
                for (j = 0; j < 2; ++j) {
                    byte cell;
                    do {
                        GameUtil.getInstance();
                        cell = (byte) GameUtil.random(this.levelSizes[this.level][0] * this.levelSizes[this.level][1]);
                    } while(this.cardValues[cell / this.levelSizes[this.level][1]][cell % this.levelSizes[this.level][1]] != 0);

                    this.cardValues[cell / this.levelSizes[this.level][1]][cell % this.levelSizes[this.level][1]] = cards[i];
                }
            }

        } else {
            this.cursorRow = 0;
            this.phase     = 0;
            this.entryFee = this.level * 200 + 200;
        }
    }

    /**
     * Drops the board arrays and the level table, the same as the back path in update.
     */
    private void releaseBuffers() {
        this.cardValues = null;
        this.cardStates = null;
        this.levelSizes = null;
    }

    /**
     * Handles one frame of input. It returns true only when Back is pressed on the intro, after
     * the arrays are released, which tells the caller to leave this screen.
     */
    public final boolean update() {
        GameUtil.getInstance();
        if(GameUtil.isLocked()) {
            return false;
        }
        else if (phase == 0) {
            GameUtil.getInstance();
            if(GameUtil.isUpDownPressed()) {
                GameUtil.getInstance();
                // The intro cursor is kept between 0 and headerRows, and any negative result is
                // forced back to 0.
                this.cursorRow = GameUtil.clampIndex(cursorRow, 0, headerRows);
                if(this.cursorRow < 0) {
                    this.cursorRow = 0;
                }
            } else {
                GameUtil.getInstance();
                if(GameUtil.isBack()) {
                    GameUtil.getInstance();
                    GameUtil.clearKeys();
                    cardValues = null;
                    this.cardStates = null;
                    this.levelSizes = null;
                    return true;
                } else {
                    GameUtil.getInstance();
                    if(GameUtil.isFire()) {
                        GameUtil.getInstance();
                        GameUtil.clearKeys();
                        // Play starts only if the fee can be paid. startLevel(1, …) then deals the
                        // board with phase 1 and a full preview.
                        if(this.game.spendGold(this.entryFee, true)) {
                            this.startLevel(1, this.level);
                        }
                    }
                }
            }
        } else if(phase < 3) {
            GameUtil.getInstance();
            if(GameUtil.isUpDownPressed()) {
                GameUtil.getInstance();
                this.cursorRow = GameUtil.clampIndex(cursorRow, 0, cardValues.length - 1);
            } else {
                GameUtil.getInstance();
                if(GameUtil.isLeftOrRightPressed()) {
                    GameUtil.getInstance();
                    this.cursorCol = GameUtil.clampIndex(cursorCol, 0, cardValues[cursorRow].length - 1);
                } else {
                    GameUtil.getInstance();
                    if(GameUtil.isFire()) {
                        GameUtil.getInstance();
                        GameUtil.clearKeys();
                        if(this.phase == 0) {
                            this.startLevel(0, this.level);
                        } else if(this.cardStates[this.cursorRow][this.cursorCol] == 0) {
                            ++this.cardStates[this.cursorRow][this.cursorCol];
                            // The first pick moves the phase to 2, and the second moves it to 3,
                            // which starts the reveal delay in tick.
                            ++this.phase;
                            if(this.phase == 2) {
                                this.firstCol = this.cursorCol;
                                this.firstRow = this.cursorRow;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The intro uses boxes 13*headerRows pixels tall (117), and the board uses 13*(headerRows+3)
     * pixels (156).
     */
    public final void render() {
        if(this.phase == 0) {
            int height = 13 * headerRows;
            int titleBarY = 2 ;
            int margin = 10;
            this.drawIntro(titleBarY, margin, height);
        } else {
            this.drawBoard(10, 2, 13 * (this.headerRows + 3));
        }
    }

    /**
     * Called once per tick. It checks for a loss first, then a win, then the reveal delay, and
     * last the preview countdown, so only one of them advances in any tick.
     */
    public final void tick() {
        if (this.lives <= 0) {
            if (lives == 0) {
                lives = -1;
                // Setting lives to -1 makes the message show once. The next branch waits for
                // game.messageTimer to reach 0 before going back to the intro.
                this.game.showMessage("Tr\u00f2 ch\u01a1i th\u1ea5t b\u1ea1i!!!", -1);
            } else if (lives == -1 && this.game.messageTimer == 0) {
                this.startLevel(0, this.level);
            }
        } else if (this.pairsLeft <= 0) {
            if (this.pairsLeft == 0) {
                this.pairsLeft = -1;
                // The reward is lives*125+100, so winning level 0 with all 4 lives left pays 600
                // gold.
                this.game.gold += this.lives * 125 + 100;
                this.game.showMessage(new StringBuffer("\u0110\u1ea1t \u0111\u01b0\u1ee3c kim ti\u1ec1n: ").append(this.lives * 125 + 100).toString(), -1);
                this.game.gamestatus[8] |= 1 << this.level;
            } else if (this.pairsLeft == -1 && this.game.messageTimer == 0) {
                this.startLevel(0, this.level);
            }
        } else if(this.phase >= 3) {
            // phase goes from 3 to 10 over seven ticks, and the cards are compared at 10. The next
            // tick pushes it past 10 and back to 1 for a new turn. After the last match, the win
            // branch runs before phase can reset.
            if(++this.phase > 10) {
                this.phase = 1;
            } else if (this.phase == 10) {
                if (this.cardValues[this.cursorRow][this.cursorCol] != this.cardValues[this.firstRow][this.firstCol]) {
                    // Both cards on a mismatch are set to state 3, so they turn face down on the
                    // next draw. Matched cards stay in state 2.
                    this.cardStates[this.cursorRow][this.cursorCol] = 3;
                    this.cardStates[this.firstRow][this.firstCol] = 3;
                    --this.lives;
                } else {
                    --this.pairsLeft;
                }
            }
        } else if (previewTimer > 0 && --previewTimer == 0) {
            for (byte i = 0; i < cardStates.length; ++i) {
                for (byte j = 0; j < cardStates[i].length; ++j) {
                    cardStates[i][j] = 3;
                }
            }
        }
    }

    /**
     * Draws the rules screen: a title, two images, a text box 20 pixels down that holds
     * game.text0, a second box below it showing entryFee, and the command bar. The y and x
     * parameters are not read.
     */
    private void drawIntro(int y, int x, int height) {
        Painter.getInstance();
        Painter.clear();
        Painter.getInstance();
        Painter.drawString("Quy t\u1eafc tr\u00f2 ch\u01a1i", 88, 13, 33, 3, 1);
        Painter.getInstance().drawImage(7, 62, 17, 40, 0);
        Painter.getInstance().drawImage(7, 114, 17, 36, 4);
        Painter.getInstance();
        Painter.drawBox(10, 20, 156, height, 4);
        Painter.getInstance();
        Painter.drawBox(10, height + 25, 156, 39, 4);
        Painter.getInstance().drawLines(this.game.text0, 26, 25, 13, 0, 0);
        Painter.getInstance();
        Painter.drawString(new StringBuffer("Ph\u00ed c\u1ea7n \u0111\u1ec3 tham gia: ").append(this.entryFee).append("Kim").toString(), 26, height + 38, 0, 0, 1);
        this.game.drawCommandBar(88, 208, 3, false);
        Painter.getInstance().commit(true, true);
    }

    /**
     * Draws the grid, the cursor highlight, and either the preview countdown or the play header
     * with the mistakes still allowed. Drawing cells in state 1 or 3 changes cardStates.
     */
    private void drawBoard(int titleBarY, int x, int height) {
        Painter.getInstance();
        Painter.clear();
        Painter.getInstance().drawImage(7, 62, 17, 40, 0);
        Painter.getInstance().drawImage(7, 114, 17, 36, 4);
        Painter.getInstance();
        Painter.drawBox(10, 22, 156, height, 4);
        Painter.getInstance();
        Painter.drawBox(10, height + 27, 156, 26, 4);

        for(int r = 0; r < cardValues.length; ++r) {
            for(int c = 0; c < cardValues[r].length; ++c) {
                int cellX = this.boardX + this.boardOffsetX + c * (this.cellWidth + this.cellGap);
                int cellY = this.boardY + this.boardOffsetY + r * (this.cellHeight + this.cellGap);
                // a hidden card (3) is drawn like a turning one
                byte state = this.cardStates[r][c] == 3 ? (byte) 1 : this.cardStates[r][c];

                MemoryGame self = this;

                if(state == 0) {
                    Painter.getInstance();
                    Painter.drawBox(cellX, cellY, self.cellWidth, self.cellHeight, 1);
                    Painter.getInstance().drawImage(25, cellX + (self.cellWidth >> 1), cellY + (self.cellHeight >> 1), 3, 0);
                } else if(state == 1) {
                    Painter.getInstance();
                    Painter.drawBox(cellX + (self.cellWidth >> 1) - 2, cellY - 3, 5, self.cellHeight + 6, 1);
                    ++self.cardStates[r][c];
                    if(self.cardStates[r][c] > 3) {
                        self.cardStates[r][c] = 0;
                    }
                } else {
                    Painter.getInstance();
                    Painter.drawBox(cellX, cellY, self.cellWidth, self.cellHeight, 5);
                    self.game.drawIcon(self.cardValues[r][c], cellX + (self.cellWidth >> 1), cellY + (self.cellHeight >> 1), 3);
                    Painter.getInstance().drawDigits(new StringBuffer().append(self.cardValues[r][c]).toString(), cellX + self.cellWidth, cellY + self.cellHeight, 40, 0);
                }
            }
        }

        // The highlight uses the same cell math as the grid, so it always covers the card under
        // the cursor.
        Painter.getInstance().drawHighlight(15400191, this.boardX + this.boardOffsetX + this.cursorCol * (this.cellWidth + this.cellGap), this.boardY + this.boardOffsetY + this.cursorRow * (this.cellHeight + this.cellGap), this.cellWidth, this.cellHeight, 3);
        if(this.previewTimer > 0) {
            Painter.getInstance().drawDigits(new StringBuffer().append(this.previewTimer / 10).toString(), 98, 18, 36, 2);
        } else {
            Painter.getInstance();
            Painter.drawString("B\u1eaft \u0111\u1ea7u tr\u00f2 ch\u01a1i", 88, 2, 17, 3, 0);
            Painter.getInstance();
            // lives-1 is shown as the number of wrong pairs still allowed. After a loss lives is
            // -1, so 0 is shown instead.
            Painter.drawString(new StringBuffer("S\u1ed1 l\u1ea7n c\u00f3 th\u1ec3 sai: ").append(lives < 0 ? 0 : lives - 1).append("L\u1ea7n").toString(), 88, 189, 17, 0, 0);
        }

    }

    /**
     * Draws one cell at a given pixel position, using the same three cases as the loop in
     * drawBoard. It also advances a turning card's state the same way.
     */
    private void drawCell(int row, int col, int x, int y, int state) {
        if (state == 0) {
            Painter.getInstance();
            Painter.drawBox(x, y, cellWidth, cellHeight, 1);
            Painter.getInstance().drawImage(25, x + (cellWidth >> 1), y + (cellHeight >> 1), 3, 0);
        } else if (state == 1) {
            Painter.getInstance();
            Painter.drawBox(x + (cellWidth >> 1) - 2, y - 3, 5, cellHeight + 6, 1);
            cardStates[row][col]++;
            if (cardStates[row][col] > 3) {
                cardStates[row][col] = 0;
            }

        } else {
            Painter.getInstance();
            Painter.drawBox(x, y, cellWidth, cellHeight, 5);
            game.drawIcon(cardValues[row][col], x + (cellWidth >> 1), y + (cellHeight >> 1), 3);
            Painter.getInstance().drawDigits(new StringBuffer().append(cardValues[row][col]).toString(), x + cellWidth, y + cellHeight, 40, 0);
        }
    }

}
