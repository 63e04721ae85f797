package unnamed;

/** A mini-game that GameMenu runs on the gameplay screen. */
public interface GameScreen {

    /** Mode 0 shows the rules screen of the level; mode 1 starts play. */
    void startLevel(int mode, int level);

    /** Handles the pending key; true when the player leaves the mini-game. */
    boolean update();

    void render();

    /** Advances the mini-game by one frame. */
    void tick();
}
