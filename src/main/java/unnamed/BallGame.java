/*
 * Runs a paddle mini-game for GameMenu. A rules screen charges an entry fee; then balls launched
 * from the left edge arc across the screen, and the player slides a paddle to bounce them toward a
 * target rectangle near the lower right. phase holds the current stage (0 rules, 1 play, 2
 * result): update handles keys, tick advances timers and ball motion, and render draws the current
 * stage. startLevel must run first, since it loads the sprites and map that drawing uses and sets
 * the level that indexes the per-level tables. Balls live in a fixed 40-slot ring that spawning,
 * moving, scoring and drawing all share.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class BallGame implements GameScreen
{

    public BallGame(GameMenu game)
    {
        this.game = game;
        // The play logic uses this width for paddle clamping and edge tests, but drawPlay fills a
        // literal 176 by 208 area.
        screenWidth = 176;
    }

    private void releaseResources()
    {
        pointTable = null;
        entryCost = null;
        npcSprites = null;
        footerImage = null;
        ballTypes = null;
    }

    /**
     * i picks the starting stage through setPhase, and j becomes the level; every per-level array
     * has four entries, so j must be 0 to 3.
     */
    public final void startLevel(int i, int j)
    {
        level = (byte)j;
        npcSprites = new Sprite[2];
        npcSprites[0] = GameUtil.getInstance().loadSprite("data/npc2/38", true);
        footerImage = GameUtil.loadImage("data/brow/m0");
        byte data[] = GameUtil.getInstance().readResource("data/gamee.data", -1);
        // The shared GameUtil.offset is zeroed before the three reads below. Java evaluates
        // arguments left to right, so readInt runs before the two readShort calls.
        GameUtil.offset = 0;
        mapSprite = Sprite.create(GameUtil.loadImage("data/map/5"), GameUtil.getInstance().readInt(data, 2), GameUtil.getInstance().readShort(data, 2), GameUtil.getInstance().readShort(data, 2));
        setPhase(i);
    }

    /**
     * Only 0 or below and 1 do anything; any other value leaves the stage unchanged.
     */
    private void setPhase(int i)
    {
        if(i <= 0)
        {
            phase = 0;
            // render multiplies this by 13 to get the height of the rules box: 10 gives 130
            // pixels.
            ruleCount = 10;
            game.loadTexts("Trong một thời gian giới hạn càng nhiều bóng vào hộp càng tốt. Số điểm bóng đạt được sẽ được tính làm căn cứ đổi lấy kim tiền.", 150, 0);
            return;
        }
        if(i == 1)
        {
            phase = 1;
            score = 0;
            nextSlot = 0;
            // The level's ball quota, for example 50 at level 0; tick counts it down once per
            // spawned ball.
            totalBalls = pointTable[1][level];
            resetCounters(true);
            // Marks every slot free (type -1), so balls left over from an earlier round are
            // neither drawn nor moved.
            for(byte slot = 0; slot < balls.length; slot++)
                balls[slot][5] = -1;
        }
    }

    public final boolean update()
    {
        if(phase == 0)
        {
            // Because of short-circuit evaluation, spendGold is only tried when fire is pressed.
            // If the gold check fails, control falls through to the back-key test.
            if(GameUtil.getInstance().isFire() && game.spendGold(entryCost[level], true))
                setPhase(1);
            else
            if(GameUtil.getInstance().isBack())
            {
                // Returning true is the only way this screen tells the caller it is finished.
                releaseResources();
                return true;
            }
        } else
        if(phase == 1)
            if(GameUtil.getInstance().isLeftPressed())
            {
                paddle[0] -= 10;
                if(paddle[0] < 0)
                    paddle[0] = 0;
            } else
            if(GameUtil.getInstance().isRightPressed())
            {
                paddle[0] += 10;
                // Keeps the paddle's right end 20 pixels inside the screen: with width 67, x is
                // capped at 176 - 67 - 20 = 89.
                if(paddle[0] + paddle[2] > screenWidth - 20)
                    paddle[0] = (short)(screenWidth - paddle[2] - 20);
            }
        return false;
    }

    public final void render()
    {
        if(phase == 0)
        {
            // i is the rules box height. The second box starts at i + 25 and the fee line at i +
            // 28, so both follow the first box.
            int i = 13 * ruleCount;
            int j = 2;
            int k = 10;
            Painter.getInstance().clear();
            Painter.getInstance().drawString("Quy tắc trò chơi", 88, 13, 33, 3, 1);
            Painter.getInstance().drawImage(7, 62, 17, 40, 0);
            Painter.getInstance().drawImage(7, 114, 17, 36, 4);
            Painter.getInstance().drawBox(10, 20, 156, i, 4);
            Painter.getInstance().drawBox(10, i + 25, 156, 26, 4);
            Painter.getInstance().drawLines(game.text0, 13, 25, 13, 0, 0);
            // Places the point list two text lines below the last wrapped rules line.
            j += 26 + game.text0.length * 13;
            Painter.getInstance().drawString("Điểm của các chủng loại bóng khác nhau: ", 13, j, 0, 0, 0);
            j += 26;
            // pointTable[0] holds (icon, points) pairs. l steps over the pairs, l % 4 == 2 selects
            // the right column at x 78, and l >> 2 picks the row. The five pairs therefore fill
            // rows 0, 0, 1, 1, 2, each row 18 pixels apart.
            for(int l = 0; l < pointTable[0].length; l += 2)
            {
                game.drawIcon(pointTable[0][l], 26 + (l % 4 != 2 ? 0 : 52), j + (l >> 2) * 18, 0);
                // Only non-negative values get a "+" prefix; the -10 entry already prints its own
                // minus sign.
                Painter.getInstance().drawString((pointTable[0][l + 1] >= 0 ? "+" : "") + pointTable[0][l + 1], (26 + (l % 4 != 2 ? 0 : 52)) + 18, (j + (l >> 2) * 18) - 2, 0, 0, 1);
            }

            Painter.getInstance().drawString("Phí cần để tham gia: " + (int)entryCost[level] + "Kim", 13, i + 28, 0, 0, 1);
            game.drawCommandBar(88, 208, 3, false);
            Painter.getInstance().commit(true, true);
        } else
        {
            drawPlay();
        }
    }

    /**
     * Draws the same rules layout as render, but takes the box height from k and the list position
     * from a fixed 28 plus the text height.
     */
    private void drawRules(int i, int j, int k)
    {
        Painter.getInstance().clear();
        Painter.getInstance().drawString("Quy tắc trò chơi", 88, 13, 33, 3, 1);
        Painter.getInstance().drawImage(7, 62, 17, 40, 0);
        Painter.getInstance().drawImage(7, 114, 17, 36, 4);
        Painter.getInstance().drawBox(10, 20, 156, k, 4);
        Painter.getInstance().drawBox(10, k + 25, 156, 26, 4);
        Painter.getInstance().drawLines(game.text0, 13, 25, 13, 0, 0);
        j = 28 + game.text0.length * 13;
        Painter.getInstance().drawString("Điểm của các chủng loại bóng khác nhau: ", 13, j, 0, 0, 0);
        j += 26;
        for(int l = 0; l < pointTable[0].length; l += 2)
        {
            game.drawIcon(pointTable[0][l], 26 + (l % 4 != 2 ? 0 : 52), j + (l >> 2) * 18, 0);
            Painter.getInstance().drawString((pointTable[0][l + 1] >= 0 ? "+" : "") + pointTable[0][l + 1], (26 + (l % 4 != 2 ? 0 : 52)) + 18, (j + (l >> 2) * 18) - 2, 0, 0, 1);
        }

        Painter.getInstance().drawString("Phí cần để tham gia: " + (int)entryCost[level] + "Kim", 13, k + 28, 0, 0, 1);
        game.drawCommandBar(88, 208, 3, false);
        Painter.getInstance().commit(true, true);
    }

    private void drawPlay()
    {
        Painter.getInstance().fillRect(0x52c0ff, 0, 0, 176, 208);
        Painter.getInstance().drawSprite(mapSprite, 0, screenWidth / 2, 104, 0);
        Painter.getInstance().drawString("Điểm: " + (int)score, 0, 0, 20, 3, 1);
        Painter.getInstance().drawString("Tổng số bóng: " + (int)totalBalls, screenWidth, 0, 24, 3, 1);
        Painter.getInstance().drawImage(footerImage, screenWidth, 193, 40);
        // A ball's icon is the first number of the (icon, points) pair chosen by its point kind in
        // column 6.
        for(byte ballIndex = 0; ballIndex < balls.length; ballIndex++)
            if(balls[ballIndex][5] != -1)
                game.drawIcon(pointTable[0][balls[ballIndex][6] << 1], balls[ballIndex][0], balls[ballIndex][1], 0);

        // Draws the paddle as two sprite frames 30 pixels apart. It uses frame 4 while paddle[4]
        // holds the hit flash set in tick, and frame 3 otherwise.
        for(byte part = 0; part < 2; part++)
            Painter.getInstance().drawSprite(npcSprites[0], paddle[4] != 0 ? 4 : 3, (paddle[0] + part * 30) + 20, paddle[1] + 25, 0);

    }

    /**
     * Fills the ring slot at nextSlot, as tick does inline. The ring wraps after 40 slots and
     * overwrites that slot even if its ball is still flying.
     */
    private void spawnBall(int i)
    {
        balls[nextSlot][0] = -20;
        balls[nextSlot][1] = ballTypes[i][4];
        // Horizontal speed is distance over rise time: type 0 gives 20 / 10 = 2 pixels per tick.
        balls[nextSlot][2] = (short)(ballTypes[i][1] / ballTypes[i][0]);
        balls[nextSlot][4] = ballTypes[i][0];
        balls[nextSlot][5] = (short)i;
        balls[nextSlot][3] = ballTypes[i][3];
        balls[nextSlot][6] = (short)GameUtil.getInstance().random(pointTable[0].length >> 1);
        if(++nextSlot >= balls.length)
            nextSlot = 0;
    }

    /**
     * The first wave waits 10 ticks; later waves wait pointTable[2][level], for example 60 at
     * level 0. Wave size is random(pointTable[3][2 * level]) plus pointTable[3][2 * level + 1], so
     * level 0 uses random(8) + 6.
     */
    private void resetCounters(boolean initial)
    {
        delayTimer = initial ? 10 : pointTable[2][level];
        spawnTimer = spawnIntervals[level];
        spawnRemaining = (short)(GameUtil.getInstance().random(pointTable[3][level << 1]) + pointTable[3][(level << 1) + 1]);
    }

    /**
     * Same vertical-speed rule as the inline step in tick. While the timer is positive, the upward
     * step shrinks to 1; at timer 0 it becomes 0; after that it grows downward until it reaches
     * the type's launch speed, negated.
     */
    private void decelerateBall(int i)
    {
        if(balls[i][4] > 0 && balls[i][3] > 1)
            balls[i][3]--;
        else
        if(balls[i][4] == 0)
            balls[i][3] = 0;
        else
        if(balls[i][4] < 0 && balls[i][3] > -ballTypes[balls[i][5]][3])
            balls[i][3]--;
    }

    /**
     * A ball ends once it drops below y 218. It scores, and also ends, when its 16 by 16 box meets
     * the 20 by 10 target at (screenWidth - 10, 168), or when it leaves the right edge above the
     * paddle's line. Scoring adds the second number of its pair, which can be -10.
     */
    private boolean checkBallEnd(int i)
    {
        boolean finished = balls[i][1] > 218;
        if(GameUtil.getInstance().intersects(screenWidth - 10, 168, 20, 10, balls[i][0], balls[i][1], 16, 16) || balls[i][0] > screenWidth && balls[i][1] < paddle[1])
        {
            finished = true;
            score += pointTable[0][(balls[i][6] << 1) + 1];
        }
        return finished;
    }

    private boolean hitsPaddle(int i)
    {
        return GameUtil.getInstance().intersects(paddle[0], paddle[1], paddle[2], paddle[3], balls[i][0], balls[i][1], 16, 16);
    }

    public final void tick()
    {
        if(phase == 1)
        {
            // Spawning runs in this order: wave delay, per-ball interval, spawn while the wave
            // lasts, then a new wave. It stops once the level quota totalBalls is used up.
            if(totalBalls > 0)
                if(delayTimer > 0)
                    delayTimer--;
                else
                if(spawnTimer > 0)
                    spawnTimer--;
                else
                if(spawnRemaining > 0)
                {
                    spawnTimer = spawnIntervals[level];
                    int i = GameUtil.getInstance().random(ballTypes.length);
                    balls[nextSlot][0] = -20;
                    balls[nextSlot][1] = ballTypes[i][4];
                    balls[nextSlot][2] = (short)(ballTypes[i][1] / ballTypes[i][0]);
                    balls[nextSlot][4] = ballTypes[i][0];
                    balls[nextSlot][5] = (short)i;
                    balls[nextSlot][3] = ballTypes[i][3];
                    balls[nextSlot][6] = (short)GameUtil.getInstance().random(pointTable[0].length >> 1);
                    if(++nextSlot >= balls.length)
                        nextSlot = 0;
                    spawnRemaining--;
                    totalBalls--;
                } else
                if(spawnRemaining == 0)
                    resetCounters(false);
            if(paddle[4] > 0)
                paddle[4]--;
            // This is set to false if any slot is active at the start of this pass, even one that
            // finishes during it. The end of the round is therefore noticed one tick after the
            // last ball leaves.
            boolean noActiveBalls = true;
            for(byte slot = 0; slot < balls.length; slot++)
                if(balls[slot][5] != -1)
                {
                    noActiveBalls = false;
                    balls[slot][0] += balls[slot][2];
                    // y falls as the step grows, so positive steps move the ball up. Type 0 climbs
                    // 8, 7, down to 1 pixel per tick, stalls when the timer hits 0, then falls 1,
                    // 2, up to 8.
                    balls[slot][1] -= balls[slot][3];
                    byte decelIndex = slot;
                    if(balls[decelIndex][4] > 0 && balls[decelIndex][3] > 1)
                        balls[decelIndex][3]--;
                    else
                    if(balls[decelIndex][4] == 0)
                        balls[decelIndex][3] = 0;
                    else
                    if(balls[decelIndex][4] < 0 && balls[decelIndex][3] > -ballTypes[balls[decelIndex][5]][3])
                        balls[decelIndex][3]--;
                    balls[slot][4]--;
                    byte endIndex = slot;
                    boolean finished = balls[endIndex][1] > 218;
                    if(GameUtil.getInstance().intersects(screenWidth - 10, 168, 20, 10, balls[endIndex][0], balls[endIndex][1], 16, 16) || balls[endIndex][0] > screenWidth && balls[endIndex][1] < paddle[1])
                    {
                        finished = true;
                        score += pointTable[0][(balls[endIndex][6] << 1) + 1];
                    }
                    if(finished)
                    {
                        balls[slot][5] = -1;
                    } else
                    {
                        byte hitIndex = slot;
                        // A ball that ended this tick is not tested against the paddle.
                        if(GameUtil.getInstance().intersects(paddle[0], paddle[1], paddle[2], paddle[3], balls[hitIndex][0], balls[hitIndex][1], 16, 16))
                        {
                            // A paddle hit restores the launch timer and upward speed, so the ball
                            // rises again from where it is and keeps its horizontal step.
                            balls[slot][4] = ballTypes[balls[slot][5]][0];
                            paddle[4] = 1;
                            balls[slot][3] = ballTypes[balls[slot][5]][3];
                        }
                    }
                }

            if(totalBalls <= 0 && noActiveBalls)
            {
                // The total pays out at 1.5 times in integer math: 37 gives 555 / 10 = 55. A
                // negative total lowers gold but does not set the level's completion bit.
                score = (short)((score * 15) / 10);
                game.gold += score;
                game.showMessage("Đạt được: " + (int)score + "Kim", 0);
                if(score > 0)
                    game.gamestatus[6] |= 1 << level;
                phase = 2;
            }
        } else
        if(phase == 2 && game.messageTimer == 0)
            setPhase(0);
    }

    private GameMenu game;
    private byte phase;
    private byte ruleCount;
    private byte nextSlot;
    private byte level;
    private short totalBalls;
    private short spawnRemaining;
    private short delayTimer;
    private short spawnTimer;
    private short screenWidth;
    /**
     * Row 0 holds (icon, points) pairs. Row 1 is the ball quota per level. Row 2 is the delay
     * between waves per level. Row 3 holds (random range, minimum) pairs for the wave size of each
     * level.
     */
    private short pointTable[][] = {
        {
            9, 1, 10, 2, 11, 4, 27, 8, 2, -10
        }, {
            50, 100, 150, 200
        }, {
            60, 40, 30, 10
        }, {
            8, 6, 13, 3, 20, 5, 30, 10
        }
    };
    /**
     * Per type: rise ticks, horizontal distance, a third value, launch upward speed, and start y.
     */
    private short ballTypes[][] = {
        {
            10, 20, 30, 8, 128
        }, {
            13, 30, 40, 12, 78
        }, {
            10, 40, 60, 12, 28
        }
    };
    private short entryCost[] = {
        150, 200, 300, 450
    };
    // per ball: x, y, x step, y step, timer, type (-1 = unused), point kind
    private short balls[][] = new short[40][7];
    /**
     * x, y, width, height, and hit-flash ticks; tick resets the flash to 1 on a hit and counts it
     * down.
     */
    private short paddle[] = {
        0, 163, 67, 10, 0
    };
    private short score;
    private Sprite npcSprites[];
    private Image footerImage;
    private Sprite mapSprite;
    /**
     * Ticks between single spawns within a wave; higher levels spawn faster.
     */
    private byte spawnIntervals[] = {
        20, 15, 10, 5
    };


}
