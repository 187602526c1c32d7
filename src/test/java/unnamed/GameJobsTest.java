/*
 * Drives the whole game through MicroEmulator one job at a time, using Phone to start the MIDlet,
 * press keys, and read or set game fields by reflection. Each test then asserts on mainState and
 * on the fields that job changes. Every test begins from Phone.start or toMainMenu, so tests share
 * only the emulator and whatever record store earlier steps left, and toMainMenu deletes record_yy
 * first. Waits go through Phone.await, so a state the game never reaches fails after thirty
 * seconds naming the goal instead of hanging.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Phone.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;

/** One test for each job of the game, played through its keys in MicroEmulator. */
class GameJobsTest {

    /**
     * Reads the state of the Player that SoundManager.init created, to tell playing music
     * (STARTED) from stopped music (PREFETCHED).
     */
    static int playerState() {
        return ((Player) get("SoundManager", "player")).getState();
    }

    /**
     * Soft right is the back key on each screen these tests leave; the next press waits in
     * Phone.hold until the menu takes keys again.
     */
    static void backToMainMenu() {
        press(SOFT_RIGHT);
        await(() -> state() == 2, "the main menu");
    }

    /** From the main menu to entry index, then confirm. */
    static void openMenuEntry(int index, int expectedState) {
        // Steps right rather than computing a count, so it works from whichever entry the menu was
        // left on.
        while (i("GameCanvas", "menuIndex") != index) {
            press(RIGHT);
        }
        press(SELECT);
        // Waiting for takesKeys as well as the state keeps the next press from landing during a
        // fade, where it would be dropped.
        await(() -> state() == expectedState && takesKeys(), "state " + expectedState);
    }

    /** Each move is a key and the value the GameCanvas field should hold after it. */
    static void pressExpecting(String field, int[][] moves) {
        // Phone.press lets exactly one tick take the key, so the field is read after that key
        // alone has moved it.
        for (int[] move : moves) {
            press(move[0]);
            assertEquals(move[1], i("GameCanvas", field));
        }
    }

    /** The key asks the device to open the portal address, and the game ends. */
    static void pressToOpenThePortalAndEnd(int code) {
        // Cleared first so that only a message raised by this key can satisfy the check below.
        messages.clear();
        press(code);
        // MIDlet1.instance becomes null once the game has ended; the platform request for the
        // portal page then shows up among the emulator's messages.
        await(() -> get("torlalix.MIDlet1", "instance") == null, "the game to end");
        assertTrue(messages.stream().anyMatch(m -> m.contains("http://portal.example")), messages.toString());
    }

    /**
     * A fresh start shows the logo, then the sound question, where soft left turns music on, then
     * the "press any key" screen (state 1), and then the main menu (state 2).
     */
    @Test
    void startShowsLogoSoundQuestionAnimationAndMainMenu() throws Exception {
        start();
        assertTrue(b("LogoScreen", "logoShowing"), "the logo comes first");
        await(() -> !b("LogoScreen", "logoShowing"), "the sound question");
        press(SOFT_LEFT);
        assertTrue(b("LogoScreen", "musicOn"));
        await(() -> state() == 1, "press any key");
        // The intro's last tick starts the music at 60, then sets 68 and starts it again.
        await(() -> playerState() == Player.STARTED && i("SoundManager", "volume") == 68, "the music at volume 68");
        press(KEY_5);
        await(() -> state() == 2, "the main menu");
    }

    /**
     * Left from entry 0 wraps to 5 and right wraps back, so the menu has six entries. The states
     * array lists the screen each entry opens, from country select (10) to the exit question (18).
     */
    @Test
    void mainMenuCyclesSixEntriesAndOpensEach() throws Exception {
        toMainMenu(false);
        press(LEFT);
        assertEquals(5, i("GameCanvas", "menuIndex"));
        press(RIGHT);
        assertEquals(0, i("GameCanvas", "menuIndex"));
        int[] states = { 10, 19, 8, 6, 7, 18 };
        for (int entry = 0; entry < states.length; entry++) {
            openMenuEntry(entry, states[entry]);
            backToMainMenu();
        }
    }

    /**
     * The expected values trace a three-by-three grid of nine countries. Up and down move by three
     * and stop at the top and bottom rows (down from 6 stays 6). Left and right step by one
     * through all nine, so 6 goes left to 5, and 0 and 8 wrap into each other.
     */
    @Test
    void countryGridMovesByRowsAndWrapsSideways() throws Exception {
        toMainMenu(false);
        press(SELECT);
        await(() -> state() == 10, "country select");
        pressExpecting("selectedCountry", new int[][] { { UP, 0 }, { DOWN, 3 }, { DOWN, 6 }, { DOWN, 6 }, { LEFT, 5 },
                { UP, 2 }, { RIGHT, 3 }, { UP, 0 }, { LEFT, 8 }, { RIGHT, 0 } });
        // Confirming a country opens event select (16), and soft right there goes back to country
        // select.
        press(SELECT);
        await(() -> state() == 16, "event select");
        press(SOFT_RIGHT);
        await(() -> state() == 10, "country select again");
        backToMainMenu();
    }

    /**
     * Each country has three events: down runs 0, 1, 2 and wraps to 0, and up runs the same way
     * back. The last up returns to event 0, which starts and reaches the loading screen (state 5).
     */
    @Test
    void eventSelectCyclesAndStartsAnUnlockedEvent() throws Exception {
        toMainMenu(false);
        toEventSelect(0);
        pressExpecting("selectedEvent",
                new int[][] { { DOWN, 1 }, { DOWN, 2 }, { DOWN, 0 }, { UP, 2 }, { UP, 1 }, { UP, 0 } });
        press(SOFT_RIGHT);
        await(() -> state() == 10, "back to country select");
        press(SELECT);
        await(() -> state() == 16, "event select again");
        press(SELECT);
        await(() -> state() == 5, "the loading screen");
    }

    /**
     * DrawUtil.reset runs GameCanvas.startGame on its own thread and sets loadDone after it; the
     * test waits for that flag and then for the race (state 3), with loadProgress 236 as the full
     * bar.
     */
    @Test
    void loadingScreenFillsItsBarAndHandsOverToTheRace() throws Exception {
        toMainMenu(false);
        toEventSelect(1);
        press(SELECT);
        await(() -> state() == 5, "the loading screen");
        await(() -> b("DrawUtil", "loadDone"), "the race to load");
        await(() -> state() == 3, "the race");
        assertEquals(236, i("GameCanvas", "loadProgress"), "the bar is full");
        // Country 1 was picked, so the player's swimmer sits at players[1]; the swimming test,
        // with country 0, reads players[0]. Each of opponentOne..opponentThree holds an index into
        // opponents.
        assertNotNull(((Object[]) get("GameCanvas", "players"))[1], "the player's swimmer");
        for (String opponent : new String[] { "opponentOne", "opponentTwo", "opponentThree" }) {
            assertNotNull(((Object[]) get("GameCanvas", "opponents"))[i("GameCanvas", opponent)], opponent);
        }
    }

    /**
     * Once entrantsLeftX reaches 39 the entrants are in place and phase 0 waits for select, which
     * moves to phase 1 with the prompt running (promptTimer up to 100). The # key pushes
     * promptTimer past 100. Holding 5 sets pressed and starts startCountdown below 80.
     */
    @Test
    void raceStartsOnAReleaseUnderTwenty() throws Exception {
        toMainMenu(false);
        toRace(0, 0);
        await(() -> i("GameCanvas", "entrantsLeftX") == 39, "the entrants to slide in");
        assertEquals(0, i("GameCanvas", "phase"));
        press(SELECT);
        assertEquals(1, i("GameCanvas", "phase"));
        assertTrue(i(canvas(), "promptTimer") <= 100, "the prompt runs");
        press(POUND);
        assertTrue(i(canvas(), "promptTimer") > 100, "# skips the prompt");
        hold(KEY_5);
        await(() -> b("GameCanvas", "pressed"), "the held key to count under 80");
        assertTrue(i("GameCanvas", "startCountdown") < 80);
        // The release waits until the gauge is at most 15, inside the clean window under 20; a
        // release from 20 to 79 would be a foul instead.
        await(() -> i("GameCanvas", "startCountdown") <= 15, "the gauge under 16");
        release(KEY_5);
        // The tick that sets phase -1 clears beforeStart just after it; false lets the race clock run.
        await(() -> i("GameCanvas", "phase") == -1 && !b("GameCanvas", "beforeStart"), "the start and the race clock");
    }

    /**
     * stroke(80) releases as the timer reaches 80, a perfect stroke that makes progress 5 and
     * energy 10. stroke(55) is judged good and adds 3, giving 8. Setting energy to 80 lets star
     * start a boost (boostState 1) that empties energy. Holding 5 then carries the swimmer to the
     * far wall, where returning turns true.
     */
    @Test
    void swimmingStrokesBoostTurnOpponentsAndClock() throws Exception {
        toMainMenu(false);
        toRace(0, 0);
        startRace();
        Object swimmer = ((Object[]) get("GameCanvas", "players"))[0];
        Object opponent = ((Object[]) get("GameCanvas", "opponents"))[8];
        assertEquals(5, stroke(80), "a perfect stroke");
        assertEquals(10, i("Player2", "energy"));
        assertEquals(8, stroke(55), "a good stroke");
        await(() -> i(swimmer, "posX") > 185, "the dive");
        set("Player2", "energy", 80);
        press(STAR);
        assertEquals(1, i(swimmer, "boostState"));
        assertEquals(0, i("Player2", "energy"));
        hold(KEY_5);
        await(() -> b(swimmer, "returning"), "the turn at the far wall");
        release(KEY_5);
        // The opponent read from opponents[8] passing 185 shows that opponents move while the
        // player swims.
        assertTrue(i(opponent, "posX") > 185, "the opponents swim");
        assertTrue(i("GameCanvas", "seconds") > 0, "the clock runs");
    }

    /**
     * After all four finish, finishTimes must be ascending. rankingOrder holds racer numbers, and
     * the player's number is the country, so with country 0 a leading 0 means the player won. The
     * first select sets stopped to 1, and the second moves round from the heat (0) to the
     * semi-final (1) and loads that race.
     */
    @Test
    void resultsRankAllFourAndTheTopTwoGoOn() throws Exception {
        toMainMenu(false);
        toRace(0, 0);
        startRace();
        swimToFinish();
        await(() -> i("GameCanvas", "boardLeftX") == 39, "the ranking board");
        int[] times = (int[]) get(canvas(), "finishTimes");
        assertTrue(times[0] <= times[1] && times[1] <= times[2] && times[2] <= times[3], "times in order");
        // Each race tick clears rankingOrder before filling it again.
        await(() -> ((int[]) get("GameCanvas", "rankingOrder"))[0] == 0, "the player to have won the heat");
        press(SELECT);
        assertEquals(1, i("GameCanvas", "stopped"));
        press(SELECT);
        assertEquals(1, i("GameCanvas", "round"), "on to the semi-final");
        await(() -> state() == 3, "the semi-final");
    }

    /**
     * Soft right in the race opens the game menu (13); one down reaches settings (8), and after
     * backing out another down reaches help (6). Two ups return to resume (3). After reopening the
     * menu, one up reaches the quit entry, which asks first (18); soft left then goes to the main
     * menu. Quitting saves record_yy: 108 bytes are 27 four-byte ints, three per country for nine
     * countries.
     */
    @Test
    void gameMenuResumesOpensSettingsAndHelpAndQuitsWithASave() throws Exception {
        toMainMenu(false);
        toRace(0, 0);
        press(SOFT_RIGHT);
        assertEquals(13, state());
        press(DOWN);
        press(SELECT);
        assertEquals(8, state());
        press(SOFT_RIGHT);
        assertEquals(13, state());
        press(DOWN);
        press(SELECT);
        assertEquals(6, state());
        press(SOFT_RIGHT);
        assertEquals(13, state());
        press(UP);
        press(UP);
        press(SELECT);
        assertEquals(3, state(), "resumed");
        press(SOFT_RIGHT);
        press(UP);
        press(SELECT);
        await(() -> state() == 18, "back to main menu?");
        press(SOFT_LEFT);
        assertEquals(2, state());
        assertFalse(b("GameCanvas", "gameMenuOpen"));
        RecordStore store = RecordStore.openRecordStore("record_yy", false);
        assertEquals(108, store.getRecord(1).length, "27 ints saved");
        store.closeRecordStore();
    }

    /**
     * Volume starts at 68 with music on, as the start test shows. Each key moves it by 20, clamped
     * by SoundManager.adjustVolume to 0..100, so the left presses give 48, 28, 8 and then 0 rather
     * than -12. At 0 the player is expected back in PREFETCHED, and one right press (volume 20)
     * starts it again.
     */
    @Test
    void settingsLowerAndRaiseTheMusicVolume() throws Exception {
        toMainMenu(true);
        openMenuEntry(2, 8);
        press(LEFT);
        assertEquals(48, i("SoundManager", "volume"));
        press(RIGHT);
        assertEquals(68, i("SoundManager", "volume"));
        for (int volume : new int[] { 48, 28, 8, 0 }) {
            press(LEFT);
            assertEquals(volume, i("SoundManager", "volume"));
        }
        assertEquals(Player.PREFETCHED, playerState(), "silent music stops");
        press(RIGHT);
        assertEquals(Player.STARTED, playerState(), "and starts again");
        backToMainMenu();
    }

    /**
     * helpLines is shown six to a page, so maxPage is the page count less one, rounded up: 13
     * lines give (13 + 5) / 6 - 1 = 2. Down and up turn one page each.
     */
    @Test
    void helpTurnsPagesAndGoesBack() throws Exception {
        toMainMenu(false);
        openMenuEntry(3, 6);
        int maxPage = i("GameCanvas", "maxPage");
        String[] lines = (String[]) get("GameCanvas", "helpLines");
        assertEquals((lines.length + 5) / 6 - 1, maxPage);
        assertTrue(maxPage > 0, "the help has more than one page");
        press(DOWN);
        assertEquals(1, i("GameCanvas", "pageIndex"));
        press(UP);
        assertEquals(0, i("GameCanvas", "pageIndex"));
        backToMainMenu();
    }

    /**
     * About (state 7) only has to open and go back.
     */
    @Test
    void aboutShowsCreditsAndGoesBack() throws Exception {
        toMainMenu(false);
        openMenuEntry(4, 7);
        backToMainMenu();
    }

    /**
     * More games (entry 1, state 19) can be left with soft right and opened again; soft left there
     * asks for the portal page and ends the game.
     */
    @Test
    void moreGamesOpensThePortalAndEnds() throws Exception {
        toMainMenu(false);
        openMenuEntry(1, 19);
        backToMainMenu();
        openMenuEntry(1, 19);
        pressToOpenThePortalAndEnd(SOFT_LEFT);
    }

    /**
     * At the exit question (18), soft right returns to the main menu. Soft left shows the portal
     * page (showMoreInfo), and select there opens the portal and ends the game.
     */
    @Test
    void exitAsksThenShowsThePortalPage() throws Exception {
        toMainMenu(false);
        openMenuEntry(5, 18);
        press(SOFT_RIGHT);
        await(() -> state() == 2, "no returns to the main menu");
        openMenuEntry(5, 18);
        press(SOFT_LEFT);
        assertTrue(b("GameCanvas", "showMoreInfo"), "the portal page");
        pressToOpenThePortalAndEnd(SELECT);
    }

    /**
     * Making another Displayable current hides the canvas, which pauses the game and stops the
     * music (PREFETCHED). Once the canvas is back, the first key only resumes: paused clears,
     * menuIndex stays 0, and the music plays again.
     */
    @Test
    void hidingTheGamePausesItAndStopsTheMusic() throws Exception {
        toMainMenu(true);
        Display display = Display.getDisplay((javax.microedition.midlet.MIDlet) get("torlalix.MIDlet1", "instance"));
        Displayable game = display.getCurrent();
        display.setCurrent(new Form("call"));
        await(() -> b("GameCanvas", "paused") && playerState() == Player.PREFETCHED, "the pause and the music to stop");
        display.setCurrent(game);
        await(() -> display.getCurrent() == game, "the game shown again");
        press(RIGHT);
        assertFalse(b("GameCanvas", "paused"));
        assertEquals(0, i("GameCanvas", "menuIndex"), "the resuming key does nothing else");
        assertEquals(Player.STARTED, playerState());
    }

    /**
     * Writes a save by hand in the format quitting produces, 27 big-endian ints, and checks that a
     * restart loads it. n % 3 == 0 marks event 0 of every country, and n == 13 adds country 4's
     * event 1, so country 4 should load as {1, 1, 0}.
     */
    @Test
    void savedUnlocksAreLoadedAtStart() throws Exception {
        start();
        int[] saved = new int[27];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int n = 0; n < saved.length; n++) {
            saved[n] = n % 3 == 0 || n == 13 ? 1 : 0;
            out.writeInt(saved[n]);
        }
        // Record 1 is overwritten if the store already has one, otherwise added; Phone.start keeps
        // record stores, so the second start reads this record.
        RecordStore store = RecordStore.openRecordStore("record_yy", true);
        if (store.getNumRecords() == 0) {
            store.addRecord(bytes.toByteArray(), 0, 108);
        } else {
            store.setRecord(1, bytes.toByteArray(), 0, 108);
        }
        store.closeRecordStore();
        start();
        int[] loaded = new int[27];
        // unlocked0 to unlocked8 each hold one country's three events; laid end to end they match
        // the order the ints were written in.
        for (int country = 0; country < 9; country++) {
            System.arraycopy((int[]) get("GameCanvas", "unlocked" + country), 0, loaded, country * 3, 3);
        }
        assertArrayEquals(saved, loaded);
    }
}
