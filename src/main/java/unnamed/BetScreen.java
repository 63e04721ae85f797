/*
 * A betting minigame: the player picks a stake, then one of four pets, then an item, and then
 * watches a race whose winner decides the payout. update handles input in states 0 to 2 and moves
 * forward through enterState. tick runs the race in state 3 and settles the bet in state 4. render
 * picks a draw method by state. choices records each pick, and tick and the draw methods share
 * positions, the speeds in petParams, scrollY and clouds. startLevel loads the sprites and must
 * run before render.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class BetScreen implements GameScreen
{
	private GameMenu canvas;
	// per pet drawing parameters, index 2 holds the current speed
	private byte[][] petParams;
	// [0] chosen bet, [1] chosen pet, [2] chosen item, [3] winning pet or -1
	private byte[]	choices;
	/**
	 * Highlighted option index; each new state resets it to 0, and clampIndex bounds it by
	 * optionCount.
	 */
	private byte cursor;
	/**
	 * 0 is bet choice, 1 is pet choice, 2 is item choice, 3 is the race running, 4 is settling the
	 * result.
	 */
	private byte	state;
	private byte	optionCount;
	/**
	 * Countdown in ticks: it starts at 70 before the race and at 5 when settling.
	 */
	private byte	timer;
	private byte	raceIndex;
	private byte	stage;
	private Sprite[]		sprites;
	private Image			cloudImage;
	/**
	 * Camera offset subtracted from world y when drawing; it starts at 242 and only shrinks, never
	 * below 0.
	 */
	private short scrollY;
	/**
	 * Each row holds x, world y and leftward drift per frame.
	 */
	private short clouds[][];
	/**
	 * World y of each pet; pets start at 450 and move up by lowering it.
	 */
	private short positions[];
	// pairs of stake and prize
	private short betValues[];
	// position threshold, base speed and random spread of each race stage
	private short	speedStages[][];
	
	public BetScreen(GameMenu canvas) {
		// Thresholds fall from 450 to 210 because pets advance by decreasing y.
		speedStages = new short[][] { {450, 3, 8}, {390, 4, 9}, {270, 7, 6}, {210, 6, 10} };
		clouds = new short[10][3];
		positions = new short[4];
		betValues = new short[] { 100, 120, 300, 350, 1000, 1200 };
		petParams = new byte[4][3];
		this.choices = new byte[] { 0, 0, 0, -1 };
		this.canvas = canvas;
	}

	/**
	 * Drops every loaded resource just before update reports the screen finished.
	 */
	private void release() {
		sprites = null;
		choices = null;
		betValues = null;
		petParams = null;
		positions = null;
		cloudImage = null;
		clouds = null;
		speedStages = null;
	}

	/**
	 * Cursor x is 27 + cursor * 49, so option 2 sits at 125, and each label comes from
	 * canvas.text1.
	 */
	private void drawBetSelection(final int x, final int y, final int spacing, final int padding) {
		Painter.getInstance();
		Painter.clear();
		Painter.getInstance();
		Painter.drawString("Quy tắc trò chơi", 88, 13, 33, 3, 1);
		Painter.getInstance().drawImage(7, 62, 18, 40, 0);
		Painter.getInstance().drawImage(7, 114, 18, 36, 4);
		Painter.getInstance();
		Painter.drawBox(2, 21, 170, 126, 4);
		Painter.getInstance();
		Painter.drawBox(2, 149, 170, 42, 4);
		Painter.getInstance().drawLines(this.canvas.text0, 8, 22, 13, 0, 0);
		Painter.getInstance();
		Painter.drawString("Xin mời lựa chọn giá trị cược: ", 13, 151, 0, 0, 0);
		for (byte i = 0; i < this.optionCount; ++i) {
			Painter.getInstance();
			Painter.drawBox(27 + i * 49, 172, 26, 17, 1);
			Painter.getInstance();
			Painter.drawString(this.canvas.text1[i].toString(), 29 + i * 49, 172, 0, 3, 0);
		}
		Painter.getInstance();
		Painter.drawCursor(27 + this.cursor * 49, 172, 26, 17);
		Painter.getInstance().drawArrows(88, 177, 80, true, true);
		this.canvas.drawCommandBar(88, 208, 3, false);
		Painter.getInstance().commit(true, true);
	}

	/**
	 * The pet row is always shown; the cursor and arrows appear only for the row being chosen,
	 * pets in state 1 and items in state 2.
	 */
	private void drawPetSelection(final int boxHeight, final int top, final int left) {
		Painter.getInstance();
		Painter.clear();
		Painter.getInstance();
		Painter.drawBox(10, 2, 156, 191, 4);
		Painter.getInstance();
		Painter.drawString("Xin mời lựa chọn Sủng Vật đặt cược: ", 13, 3, 0, 0, 0);
		for (byte i = 0; i < this.optionCount; ++i) {
			Painter.getInstance();
			Painter.drawBox(13 + i * 38, 20, 35, 65, 1);
			Painter.getInstance().drawPet(this.sprites[0], 0, 13 + i * 38 + 20, 88, this.petParams[i], 0, (this.state == 1) ? (this.cursor == i) : false);
			Painter.getInstance().drawDigits(new StringBuffer().append(i + 1).toString(), 13 + i * 38 + 27, 40, 20, 2);
		}
		if (this.state == 1) {
			Painter.getInstance();
			Painter.drawCursor(13 + this.cursor * 38, 20, 38, 66);
			Painter.getInstance().drawArrows(88, 64, 86, true, true);
		}
		Painter.getInstance();
		Painter.drawString("Độ hưng phấn: ", 13, 93, 0, 0, 0);
		GameMenu.drawMeter(6, 2, 65, 99);
		Painter.getInstance().drawLines(this.canvas.text0, 13, 112, 13, 0, 0);
		// The item row follows the wrapped text: with 3 lines linesBottom is 162 and itemY is 178.
		final int linesBottom = 123 + this.canvas.text0.length * 13;
		Painter.getInstance();
		Painter.drawString("Xin mời chọn đạo cụ: ", 13, linesBottom + 2, 0, 0, 0);
		final int itemY = linesBottom + 13 + 3;
		for (byte i = 0; i < this.optionCount; ++i) {
			Painter.getInstance();
			Painter.drawBox(13 + i * 38, itemY + 2, 36, 23, 1);
			this.canvas.drawIcon(12, 13 + i * 38 + 5, itemY + 2 + 5, 0);
			Painter.getInstance();
			Painter.drawString(new StringBuffer("x").append(i).toString(), 13 + i * 38 + 21, itemY + 2 + 3, 0, 3, 1);
		}
		if (this.state == 2) {
			Painter.getInstance();
			Painter.drawCursor(13 + this.cursor * 38, itemY + 2, 36, 23);
			Painter.getInstance().drawArrows(88, itemY + 2 + 14, 86, true, true);
		}
		this.canvas.drawCommandBar(88, 208, 3, false);
		Painter.getInstance().commit(true, this.state != 1);
	}

	/**
	 * Fills the sky, moves and draws clouds, draws the track, then each pet at its position minus
	 * scrollY.
	 */
	private void drawRace() {
		Painter.getInstance();
		Painter.fillRect(5423359, 0, 0, 176, 208);
		this.drawClouds();
		this.drawTrack();
		for (byte i = 0; i < this.optionCount; ++i) {
			Painter.getInstance().drawDigits(new StringBuffer().append(i + 1).toString(), 13 + i * 38 + 22, 20 - this.scrollY, 1, 2);
			Painter.getInstance().drawPet(this.sprites[0], 1, 13 + i * 38 + 20, this.positions[i] - this.scrollY, this.petParams[i], 0, true);
		}
		if (this.state == 3) {
			if (this.timer != 0) {
				// Shows timer / 20, so 60 to 69 shows 3, 40 to 59 shows 2, 20 to 39 shows 1 and 1
				// to 19 shows 0.
				Painter.getInstance().drawDigits(new StringBuffer().append(this.timer / 20).toString(), 88 - 5, 104, 0, 2);
				return;
			}
		}
	}

	// raises all pet speeds once any pet passes the current stage threshold
	private void updateStage() {
		// After all four stages have fired, speeds stay fixed.
		if (this.stage >= this.speedStages.length) {
			return;
		}
		byte i;
		// i stops at the first pet at or above the threshold; only if all four are still below it
		// does i reach 4. Pets start exactly at 450, so stage 0 fires on the first race tick and
		// gives the starting speeds.
		for (i = 0; i < 4 && this.positions[i] > this.speedStages[this.stage][0]; ++i) {
		}
		if (i >= 4) {
			return;
		}
		for (byte pet = 0; pet < 4; ++pet) {
			final byte[] params = this.petParams[pet];
			GameUtil.getInstance();
			// A stage's base speed plus a random part below its spread, so for {390, 4, 9} every pet
			// gets 4 plus random(9).
			params[2] = (byte)(GameUtil.random(this.speedStages[this.stage][2]) + this.speedStages[this.stage][1]);
		}
		// Each stage fires at most once, in order.
		++this.stage;
	}

	/**
	 * mode goes straight to enterState, so 0 or less opens bet choice; raceIndex is the bit set in
	 * gamestatus[4] on a win.
	 */
	public final void startLevel(final int mode, final int raceIndex) {
		this.raceIndex = (byte)raceIndex;
		(this.sprites = new Sprite[3])[0] = GameUtil.getInstance().loadSprite("data/npc0/67", true);
		this.sprites[1] = GameUtil.getInstance().loadSprite("data/brow/m1", true);
		GameUtil.getInstance();
		this.cloudImage = GameUtil.loadImage("data/cloud");
		this.enterState(mode);
	}

	/**
	 * Returns true only when Back is pressed during bet choice, after release; it does nothing
	 * while GameUtil is locked.
	 */
	public final boolean update() {
		GameUtil.getInstance();
		if (GameUtil.isLocked()) {
			return false;
		}
		if (this.state == 0) {
			GameUtil.getInstance();
			if (GameUtil.isLeftOrRightPressed()) {
				GameUtil.getInstance();
				this.cursor = GameUtil.clampIndex(this.cursor, 0, this.optionCount - 1);
			}
			else {
				GameUtil.getInstance();
				// The stake is betValues[cursor * 2], for example cursor 1 costs 300; the screen
				// moves on only if spendGold succeeds.
				if (GameUtil.isFire() && this.canvas.spendGold(this.betValues[this.cursor << 1], true)) {
					this.enterState(1);
				}
				else {
					GameUtil.getInstance();
					if (GameUtil.isBack()) {
						this.release();
						return true;
					}
				}
			}
		}
		else if (this.state == 1) {
			GameUtil.getInstance();
			if (GameUtil.isLeftOrRightPressed()) {
				GameUtil.getInstance();
				this.cursor = GameUtil.clampIndex(this.cursor, 0, this.optionCount - 1);
			}
			else {
				GameUtil.getInstance();
				if (GameUtil.isFire()) {
					this.enterState(2);
				}
			}
		}
		else if (this.state == 2) {
			GameUtil.getInstance();
			if (GameUtil.isLeftOrRightPressed()) {
				GameUtil.getInstance();
				this.cursor = GameUtil.clampIndex(this.cursor, 0, this.optionCount - 1);
			}
			else {
				GameUtil.getInstance();
				// Item i costs i * 10 gold, so item 0 is free.
				if (GameUtil.isFire() && this.canvas.spendGold(this.cursor * 10, true)) {
					this.enterState(3);
				}
				else {
					GameUtil.getInstance();
					if (GameUtil.isBack()) {
						// Sets the state directly instead of calling enterState, so the pet texts
						// stay loaded and the cursor returns to the chosen pet.
						this.cursor = this.choices[1];
						this.state = 1;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Each forward step stores the cursor into the choices slot of the stage just left before
	 * resetting it.
	 */
	private void enterState(final int newState) {
		if (newState <= 0) {
			this.cursor = 0;
			this.state = 0;
			this.optionCount = 3;
			this.canvas.loadTexts("Việc lựa chọn của bạn sẽ giúp bạn có cơ hội có được Sủng Vật mạnh cùng giá trị cược. Càng nhiều chiến thắng về sau phần thưởng càng nhiều!#nChú thích 1: Đầu tư 100 kim, sau chiến thắng sẽ được 120 kim.#nChú thích 2: Đầu tư 300 kim, sau chiến thắng sẽ được 350 kim.#nChú thích 3: Đầu tư 1000 kim, sau chiến thắng sẽ được 1200 kim.", 150, 0);
			this.canvas.loadTexts("Lưu ý 1#nLưu ý2#nLưu ý 3", 150, 1);
		}
		else if (newState == 1) {
			this.choices[0] = this.cursor;
			this.cursor = 0;
			this.state = 1;
			this.optionCount = 4;
			this.canvas.loadTexts("Mỗi một lần cung cấp hưng phấn mất 10 kim, là một cách để gia tăng độ hưng phấn.", 150, 0);
		}
		else if (newState == 2) {
			this.choices[1] = this.cursor;
			this.cursor = 0;
			this.state = 2;
		}
		else if (newState == 3) {
			this.choices[2] = this.cursor;
			this.cursor = 0;
			this.state = 3;
			// 450 - 242 = 208, so pets start on the bottom edge of the 208-pixel-high screen.
			this.scrollY = 228 + 14 * 1;
			this.stage = 0;
			this.choices[3] = -1;
			this.timer = 70;
			for (byte i = 0; i < this.optionCount; ++i) {
				this.positions[i] = 450;
			}
			for (byte i = 0; i < this.clouds.length; ++i) {
				this.resetCloud(i);
			}
		}
	}

	/**
	 * x is 176 to 263, just right of the screen; world y spaces clouds by index times 55 to 79
	 * from 80 above the camera; speed is 2 to 6.
	 */
	private void resetCloud(final int index) {
		final short[] cloud = this.clouds[index];
		GameUtil.getInstance();
		cloud[0] = (short)(176 + GameUtil.random(88));
		final short[] cloud2 = this.clouds[index];
		final int top = this.scrollY - 80;
		GameUtil.getInstance();
		cloud2[1] = (short)(top + index * (GameUtil.random(25) + 55));
		final short[] cloud3 = this.clouds[index];
		GameUtil.getInstance();
		cloud3[2] = (short)(GameUtil.random(5) + 2);
	}

	/**
	 * Drawing also advances the clouds: each drifts left by its speed, or respawns once off
	 * screen.
	 */
	private void drawClouds() {
		for (byte i = 0; i < this.clouds.length; ++i) {
			Painter.getInstance();
			Painter.drawImage(this.cloudImage, this.clouds[i][0], this.clouds[i][1] - this.scrollY, 0);
		}
		for (byte i = 0; i < this.clouds.length; ++i) {
			if (this.isCloudOffscreen(this.clouds[i][0], this.clouds[i][1])) {
				this.resetCloud(i);
			}
			else {
				final short[] cloud = this.clouds[i];
				cloud[0] -= this.clouds[i][2];
			}
		}
	}

	private boolean isCloudOffscreen(final int x, final int y) {
		// Off screen means past 40 pixels left of the edge or more than 228 below the camera top.
		return x < -40 || y - this.scrollY > 228;
	}

	private void drawTrack() {
		Painter.getInstance().drawSprite(this.sprites[1], 0, 0, 40 - this.scrollY, 0);
		for (byte i = 0; i < 4; ++i) {
			Painter.getInstance().drawSprite(this.sprites[1], 1, 35 + i * 35, 44 - this.scrollY, 0);
		}
		Painter.getInstance().drawSprite(this.sprites[1], 0, 176, 40 - this.scrollY, 1);
	}

	public final void render() {
		if (this.state == 0) {
			this.drawBetSelection(13, 130, 5, 10);
		}
		else if (this.state == 1 || this.state == 2) {
			this.drawPetSelection(65, 2, 10);
		}
		else {
			this.drawRace();
		}
	}

	/**
	 * In state 3 the countdown runs first; then each tick updates speeds, moves pets and records a
	 * winner, and the tick after a winner appears switches to state 4.
	 */
	public final void tick() {
		if (this.state != 3) {
			if (this.state == 4) {
				// The result is shown once, at timer 3, two ticks into settling.
				if (this.timer == 3) {
					if (this.choices[3] == this.choices[1]) {
						// The prize is the second value of the chosen pair, so stake index 2 adds
						// 1200 gold.
						this.canvas.gold += this.betValues[(this.choices[0] << 1) + 1];
						this.canvas.showMessage(new StringBuffer("Đạt được: ").append(this.betValues[(this.choices[0] << 1) + 1]).append("Kim").toString(), 0);
						this.canvas.gamestatus[4] |= 1 << this.raceIndex;
					}
					else {
						this.canvas.showMessage("Rất tiếc, không đúng.", 0);
					}
				}
				if (this.timer > 0) {
					--this.timer;
				}
				else if (this.timer == 0 && this.canvas.messageTimer == 0) {
					this.enterState(0);
				}
			}
			return;
		}
		if (this.timer != 0) {
			--this.timer;
			return;
		}
		this.updateStage();
		if (this.choices[3] != -1) {
			this.timer = 5;
			this.state = 4;
			return;
		}
		byte leader = -1;
		for (byte pet = 0; pet < 4; ++pet) {
			this.positions[pet] -= this.petParams[pet][2];
			// leader ends as the highest-index pet in the upper half of the screen (screen y below
			// 104), and the camera follows it.
			if (this.positions[pet] - this.scrollY < 104) {
				leader = pet;
			}
			// The winner is the first pet, in index order, to pass y 70; on a tie the lower index
			// wins.
			if (this.positions[pet] < 60 + 10 && this.choices[3] == -1) {
				this.choices[3] = pet;
			}
		}
		if (leader != -1) {
			// Scrolling by the leader's own speed keeps it at a steady screen height.
			this.scrollY -= this.petParams[leader][2];
		}
		if (this.scrollY < 0) {
			this.scrollY = 0;
		}
	}
}
