package utilities;

import javafx.stage.Stage;

/** The kiosk's one window, where every page is shown. */
public class WindowProperties
{
    private final Stage stage;

    public WindowProperties(Stage stage)
    {
        this.stage = stage;
    }

    public Stage getStage()
    {
        return stage;
    }
}
