package kiosklogic;

import javafx.scene.Node;
import javafx.scene.effect.DropShadow;

/** Shared look of the kiosk's controls. */
public class ElementLogic
{
    public Node addShadow(Node node)
    {
        node.setEffect(new DropShadow());
        return node;
    }
}
