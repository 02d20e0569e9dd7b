import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VaultTest {

    @Test
    public void reachesTheVault() {
        SportsCanvas canvas = Phone.toMenu();
        Phone.toEvent(4);
        assertEquals(7, canvas.sceneId);
    }
}
