package unnamed;

public
interface CanvasActionListener {
void onActionComplete(ActionResult result);
}
