import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start("en");
    }

    @Test
    public void introShowsTwoPagesThenTitle() throws Exception {
        Phone.waitFor("intro", () -> Phone.game.screenState == 1 && !Phone.game.showSplash);
        assertEquals(0, Phone.game.subPage);
        Phone.press(Phone.FIRE);
        Phone.waitFor("page 17", () -> Phone.game.subPage == 1);
        Phone.press(Phone.FIRE);
        Phone.waitFor("title", () -> Phone.game.screenState == 2 && Menu.itemTexts != null);
    }
}
