/*
 * Declares one callback that receives a ScriptContext.
 */
package unnamed;

public
interface CanvasActionListener {
void onActionComplete(ScriptContext result);
}
