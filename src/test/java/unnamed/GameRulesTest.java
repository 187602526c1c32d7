/*
 * Checks the rules behind the jobs by reaching into the running game. Some tests set fields such
 * as round, energy or finishTicks and call computeRanking or handleAction directly through Phone;
 * others play keys up to one decisive moment and then set board fields to skip the race. Values
 * written with set stay in force in the game's classes for the rest of that test, and the game's
 * own ticks may read them too.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: ranking, stroke timing, boost, fouls, unlocking and saving, menus' ends. */
class GameRulesTest {

    /** A player's swimmer as the race makes it, outside any race. */
    static Object newSwimmer() throws Exception {
        // Built with its byte constructor and argument 0, so the tests can call handleAction
        // themselves instead of through race ticks.
        return type("Player2").getConstructor(byte.class).newInstance((byte) 0);
    }

    /**
     * Soft right at the sound question closes the logo's player, leaves volume at 0, and never
     * starts the music player.
     */
    @Test
    void soundQuestionBackLeavesTheMusicOff() throws Exception {
        Player logoTune = (Player) toMainMenu(false);
        assertEquals(Player.CLOSED, logoTune.getState(), "the logo's unplayed tune is closed with the logo");
        assertFalse(b("LogoScreen", "musicOn"));
        assertEquals(0, i("SoundManager", "volume"));
        assertTrue(((Player) get("SoundManager", "player")).getState() != Player.STARTED);
    }

    /**
     * selectedCountry 4 and the three opponent indices make the racers 4, 1, 2 and 3.
     * ActorAnimation.finishTicks holds the opponents' finish counts and Player2.finishTicks holds
     * the player's. In the first case the player's 220 is lowest, then 230, 240 and 250, so
     * rankingOrder is {4, 2, 3, 1}. Once all four have finished, raceState becomes -1.
     */
    @Test
    void rankingOrdersByTimeOnceAllFourHaveFinished() throws Exception {
        start();
        set("GameCanvas", "selectedCountry", 4);
        set("GameCanvas", "opponentOne", 1);
        set("GameCanvas", "opponentTwo", 2);
        set("GameCanvas", "opponentThree", 3);
        // opponent one, two, three, player -> expected racer order and sorted times
        int[][][] cases = {
                { { 250, 230, 240, 220 }, { 4, 2, 3, 1 }, { 220, 230, 240, 250 } },
                { { 200, 260, 210, 300 }, { 1, 3, 2, 4 }, { 200, 210, 260, 300 } },
                { { 240, 200, 230, 210 }, { 2, 4, 3, 1 }, { 200, 210, 230, 240 } },
                { { 210, 230, 290, 250 }, { 1, 2, 4, 3 }, { 210, 230, 250, 290 } },
                { { 220, 300, 210, 230 }, { 3, 1, 4, 2 }, { 210, 220, 230, 300 } },
        };
        // get returns the game's live array, so writing into counts changes the finish counts
        // computeRanking reads.
        int[] counts = (int[]) get("ActorAnimation", "finishTicks");
        for (int[][] c : cases) {
            counts[1] = c[0][0];
            counts[2] = c[0][1];
            counts[3] = c[0][2];
            set("Player2", "finishTicks", c[0][3]);
            call(canvas(), "computeRanking");
            assertArrayEquals(c[1], (int[]) get("GameCanvas", "rankingOrder"));
            assertArrayEquals(c[2], (int[]) get(canvas(), "finishTimes"));
            assertEquals(-1, i("GameCanvas", "raceState"));
        }
        set("GameCanvas", "raceState", 0);
        set("Player2", "finishTicks", 0);
        // A player finishTicks of 0 means still swimming, so nobody is ranked and raceState keeps
        // the 0 set above.
        call(canvas(), "computeRanking");
        assertArrayEquals(new int[] { -1, -1, -1, -1 }, (int[]) get("GameCanvas", "rankingOrder"), "the player is still swimming");
        assertEquals(0, i("GameCanvas", "raceState"));
    }

    /**
     * Each held call (second argument 10) adds 5 to timer, so sixteen calls reach 80, and a
     * release call (0, 0) judges it. A perfect 80 gives progress 5 and energy 10, and moves the
     * window 10 earlier (bonus 10). A second 80 is then only good: +3 in a heat, bringing bonus to
     * 5. After the heat (round 1), good adds 2.
     */
    @Test
    void strokeTimingWindowsJudgePerfectGoodAndMiss() throws Exception {
        start();
        Object swimmer = newSwimmer();
        for (int n = 0; n < 16; n++) {
            call(swimmer, "handleAction", 0, 10);
        }
        assertEquals(80, i("Player2", "timer"), "a held key adds 5 a tick");
        call(swimmer, "handleAction", 0, 0);
        assertEquals(1, i("GameCanvas", "flashType"), "perfect at 80");
        assertEquals(5, i("Player2", "progress"));
        assertEquals(10, i("Player2", "energy"));
        assertEquals(10, i("Player2", "bonus"), "the window moves 10 earlier");
        set("Player2", "timer", 80);
        call(swimmer, "handleAction", 0, 0);
        assertEquals(0, i("GameCanvas", "flashType"), "80 is good once the window moved");
        assertEquals(8, i("Player2", "progress"), "good adds 3 in a heat");
        assertEquals(5, i("Player2", "bonus"));
        set("GameCanvas", "round", 1);
        set("Player2", "timer", 55);
        call(swimmer, "handleAction", 0, 0);
        assertEquals(10, i("Player2", "progress"), "good adds 2 after the heat");
        set("Player2", "timer", 40);
        set("GameCanvas", "flashType", -1);
        call(swimmer, "handleAction", 0, 0);
        assertEquals(-1, i("GameCanvas", "flashType"), "a miss");
        assertEquals(10, i("Player2", "progress"));
        set(swimmer, "posX", 200);
        call(swimmer, "handleAction", 0, 0);
        call(swimmer, "handleAction", 0, 0);
        assertEquals(7, i("Player2", "progress"), "the third miss past the dive costs 3 after the heat");
        for (int n = 0; n < 19; n++) {
            call(swimmer, "handleAction", 0, 10);
        }
        assertEquals(0, i("Player2", "timer"), "past 90 the timer resets");
        call(swimmer, "handleAction", 0, 10);
        assertEquals(0, i("Player2", "timer"), "and halts until the next release");
    }

    /**
     * With posX 300 (past the dive) and energy 70, handleAction(12, 12) starts no boost; at 80 it
     * starts one (boostState 1) and spends all energy. nextState stays 13 through 19 more calls,
     * and the twentieth ends the boost (boostState -1).
     */
    @Test
    void boostNeedsFullEnergyAndLastsTwentyCalls() throws Exception {
        start();
        Object swimmer = newSwimmer();
        set(swimmer, "posX", 300);
        set("Player2", "energy", 70);
        call(swimmer, "handleAction", 12, 12);
        assertEquals(0, i(swimmer, "boostState"), "armed past the dive, but no boost under 80");
        set("Player2", "energy", 80);
        call(swimmer, "handleAction", 12, 12);
        assertEquals(1, i(swimmer, "boostState"));
        assertEquals(0, i("Player2", "energy"));
        for (int n = 0; n < 19; n++) {
            call(swimmer, "handleAction", 0, 10);
            assertEquals(13, ((Number) get(swimmer, "nextState")).intValue(), "boosting");
        }
        call(swimmer, "handleAction", 0, 10);
        assertEquals(-1, i(swimmer, "boostState"), "over after 20 calls");
    }

    /** The results are on the board and the player's place decided: confirm goes on from there. */
    static void boardShows(boolean qualified, int stopState) {
        set("GameCanvas", "qualified", qualified);
        set("GameCanvas", "stopState", stopState);
        set("GameCanvas", "boardLeftX", 39);
        set("GameCanvas", "matchTimer", 11);
        set("GameCanvas", "raceState", -1);
    }

    /** From the entrants' list, a release of 5 at 20..79: a foul. */
    static void foulOnRelease() {
        await(() -> i("GameCanvas", "entrantsLeftX") == 39, "the entrants");
        press(SELECT);
        press(POUND);
        hold(KEY_5);
        // Released once the gauge is under 70, well above the clean window under 20, so the
        // release is a foul.
        await(() -> i("GameCanvas", "startCountdown") < 70, "the gauge under 70");
        release(KEY_5);
        assertTrue(b("GameCanvas", "fouled"), "a release at 20..79 is a foul");
    }

    /**
     * The first foul shows a banner and reloads the race (state 5); awaitRace lets setState's
     * resets finish before the next keys. Letting the gauge run out to 0 without a release is a
     * foul too, and a second foul in the same race returns to event select (16).
     */
    @Test
    void aFoulReloadsTheRaceAndASecondEndsIt() throws Exception {
        toMainMenu(false);
        toRace(0, 0);
        foulOnRelease();
        assertTrue(b("GameCanvas", "bannerShown"));
        await(() -> state() == 5, "the race to reload");
        awaitRace();
        await(() -> i("GameCanvas", "entrantsLeftX") == 39, "the entrants");
        press(SELECT);
        press(POUND);
        await(() -> i("GameCanvas", "startCountdown") == 0, "the gauge to run out");
        // One more tick gives the tick that sees the gauge at 0 time to set fouled.
        awaitTick();
        assertTrue(b("GameCanvas", "fouled"), "waiting to 0 is a foul too");
        await(() -> state() == 16, "the second foul returns to event select");
    }

    /**
     * A foul, then a clean start and a qualifying board (stopState 1), lead to the semi-final. A
     * foul there reloads it rather than ending it, so the foul from the heat does not count.
     */
    @Test
    void aFoulBeforeACleanStartDoesNotCountInTheNextRace() throws Exception {
        toMainMenu(false);
        toRace(0, 0);
        foulOnRelease();
        await(() -> state() == 5, "the race to reload");
        awaitRace();
        startRace();
        boardShows(true, 1);
        press(SELECT);
        await(() -> state() == 5, "the semi-final to load");
        awaitRace();
        foulOnRelease();
        await(() -> state() != 3, "the foul's banner");
        assertEquals(5, state(), "the semi-final's first foul reloads it");
    }

    /**
     * round 2 is the final. Winning it (rankingOrder[0] is 0, the player's country) and confirming
     * sets finalWon and unlocks country 0's event 1, giving {1, 1, 0}. The next select returns to
     * event select with round back at 0. Since toMainMenu deleted record_yy, the restart can only
     * load these values from the save the win wrote, and country 1 keeps just event 0.
     */
    @Test
    void winningTheFinalUnlocksTheNextEventAndSavesIt() throws Exception {
        toMainMenu(false);
        set("GameCanvas", "round", 2);
        toRace(0, 0);
        startRace();
        swimToFinish();
        await(() -> i("GameCanvas", "boardLeftX") == 39, "the ranking board");
        // Each race tick clears rankingOrder before filling it again, and sets finalWon before the unlock.
        await(() -> ((int[]) get("GameCanvas", "rankingOrder"))[0] == 0, "the player to have won the final");
        press(SELECT);
        await(() -> b("GameCanvas", "finalWon") && ((int[]) get("GameCanvas", "unlocked0"))[1] == 1, "the win to count");
        assertArrayEquals(new int[] { 1, 1, 0 }, (int[]) get("GameCanvas", "unlocked0"));
        press(SELECT);
        await(() -> state() == 16, "event select");
        assertEquals(0, i("GameCanvas", "round"), "the next event starts at the heat");
        start();
        assertArrayEquals(new int[] { 1, 1, 0 }, (int[]) get("GameCanvas", "unlocked0"), "loaded from record_yy");
        assertArrayEquals(new int[] { 1, 0, 0 }, (int[]) get("GameCanvas", "unlocked1"));
    }

    /**
     * A board where the player did not qualify sends the race back to the heat: round 1 becomes 0
     * and the race reloads (5).
     */
    @Test
    void outsideTheTopTwoTheRaceStartsAgainAtTheHeat() throws Exception {
        toMainMenu(false);
        toRace(0, 0);
        set("GameCanvas", "round", 1);
        boardShows(false, 0);
        press(SELECT);
        assertEquals(0, i("GameCanvas", "round"));
        assertEquals(5, state());
    }

    /**
     * With no save, country 0's event 1 is locked, so select leaves event select (16) as it is.
     */
    @Test
    void aLockedEventDoesNotStart() throws Exception {
        toMainMenu(false);
        toEventSelect(0);
        press(DOWN);
        press(SELECT);
        assertEquals(16, state());
    }

    /**
     * Opening the game menu and resuming, then a finished board with stopState 2, returns to event
     * select. After backing out to the main menu and opening help, soft right must go to the main
     * menu (2), not to the game menu (13) of the race that ended.
     */
    @Test
    void helpAfterAResumedRaceGoesBackToTheMainMenu() throws Exception {
        toMainMenu(false);
        toRace(0, 0);
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        assertEquals(3, state(), "resumed");
        boardShows(true, 2);
        press(SELECT);
        await(() -> state() == 16 && takesKeys(), "event select");
        press(SOFT_RIGHT);
        await(() -> state() == 10 && takesKeys(), "country select");
        press(SOFT_RIGHT);
        await(() -> state() == 2 && takesKeys(), "the main menu");
        GameJobsTest.openMenuEntry(3, 6);
        press(SOFT_RIGHT);
        assertEquals(2, state(), "not the game menu of the race that ended");
    }

    /**
     * Left three times from entry 0 goes 5, 4, 3, which is help. Up on page 0 stays at 0, and
     * right pressed maxPage + 1 times stops at maxPage.
     */
    @Test
    void helpPagesStopAtBothEnds() throws Exception {
        toMainMenu(false);
        press(LEFT);
        press(LEFT);
        press(LEFT);
        press(SELECT);
        await(() -> state() == 6, "help");
        press(UP);
        assertEquals(0, i("GameCanvas", "pageIndex"));
        int maxPage = i("GameCanvas", "maxPage");
        for (int n = 0; n <= maxPage; n++) {
            press(RIGHT);
        }
        assertEquals(maxPage, i("GameCanvas", "pageIndex"));
    }
}
